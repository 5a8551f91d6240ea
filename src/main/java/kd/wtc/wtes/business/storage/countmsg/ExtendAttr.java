/*
 * Holds the position, job, managing scope, company, admin org and affiliated admin org version ids
 * cached per attendance file version. Values are set only through the constructor and read through
 * getters, as when makeData fills a message record's version columns from the map built during
 * grouping.
 */
package kd.wtc.wtes.business.storage.countmsg;

public class ExtendAttr {
    private Long positionvid;
    private Long jobvid;
    private Long managingscopevid;
    private Long companyvid;
    private Long adminorgvid;
    private Long affiliateadminorgvid;


    public ExtendAttr(Long positionvid, Long jobvid, Long managingscopevid, Long companyvid, Long adminorgvid, Long affiliateadminorgvid) {
        this.positionvid = positionvid;
        this.jobvid = jobvid;
        this.managingscopevid = managingscopevid;
        this.companyvid = companyvid;
        this.adminorgvid = adminorgvid;
        this.affiliateadminorgvid = affiliateadminorgvid;
    }

    public Long getPositionvid() {
        return positionvid;
    }
    public Long getJobvid() {
        return jobvid;
    }
    public Long getManagingscopevid() {
        return managingscopevid;
    }
    public Long getCompanyvid() {
        return companyvid;
    }
    public Long getAdminorgvid() {
        return adminorgvid;
    }
    public Long getAffiliateadminorgvid() {
        return affiliateadminorgvid;
    }
}

/*
 * Identity of a scheme: its id, bo id, number, and nationality id and number. Values are set only
 * through the two constructors and read back through getters.
 */
package kd.wtc.wtes.business.core.scheme;

/**
 * description: 方案身份标志
 *
 * 方案标识
 *
 */
public class TieSchemeIdentity {

    /**
     * 方案id
     */
    private long id;

    /**
     * bo的id
     */
    private long boId;
    /**
     * 方案编码
     */
    private String number;

    /**
     * 国家id
     */
    private long nationalityId;

    /**
     * 国家编码
     */
    private String nationalityNumber;

    /**
     * This constructor leaves boId at 0, so getBoId returns 0 for identities built this way.
     */
    public TieSchemeIdentity(long id, String number, long nationalityId, String nationalityNumber) {
        this.id = id;
        this.number = number;
        this.nationalityId = nationalityId;
        this.nationalityNumber = nationalityNumber;
    }

    /**
     * This constructor sets every field, including boId.
     */
    public TieSchemeIdentity(long id, long boId, String number, long nationalityId, String nationalityNumber) {
        this.id = id;
        this.boId = boId;
        this.number = number;
        this.nationalityId = nationalityId;
        this.nationalityNumber = nationalityNumber;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public long getNationalityId() {
        return nationalityId;
    }

    public String getNationalityNumber() {
        return nationalityNumber;
    }

    public long getBoId() {
        return boId;
    }
}

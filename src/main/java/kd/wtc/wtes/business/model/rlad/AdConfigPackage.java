/*
 * Mutable IEntity holding a card-replacement count setting: an id, a number, and a limit type that
 * chooses between one detail package for limiting by count and a list of detail packages for
 * limiting by reason. Each setter stores its part independently, so whoever fills this object must
 * keep the detail fields consistent with limitType.
 */
package kd.wtc.wtes.business.model.rlad;

import java.util.List;

import kd.wtc.wtbs.business.IEntity;

/**
 * @Description 补卡次数设置
 */
public class AdConfigPackage implements IEntity {

    private long id;

    private String number;

    /**
     * 限制方式：A 按补卡次数，其他按补卡原因
     */
    private String limitType;

    /**
     * 按补卡次数的设置
     */
    private AdConfigDetailPackage adConfigByCardPackage;

    /**
     * 按补卡原因的设置
     */
    private List<AdConfigDetailPackage> adConfigByReasonPackageList;

    /**
     * Satisfies IEntity.getId from the primitive field, which reads 0 until setId is called.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLimitType() {
        return limitType;
    }

    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    public AdConfigDetailPackage getAdConfigByCardPackage() {
        return adConfigByCardPackage;
    }

    public void setAdConfigByCardPackage(AdConfigDetailPackage adConfigByCardPackage) {
        this.adConfigByCardPackage = adConfigByCardPackage;
    }

    public List<AdConfigDetailPackage> getAdConfigByReasonPackageList() {
        return adConfigByReasonPackageList;
    }

    public void setAdConfigByReasonPackageList(List<AdConfigDetailPackage> adConfigByReasonPackageList) {
        this.adConfigByReasonPackageList = adConfigByReasonPackageList;
    }
}

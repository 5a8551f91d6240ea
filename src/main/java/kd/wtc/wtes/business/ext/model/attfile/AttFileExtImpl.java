/*
 * Exposes a held AttFileModel through the AttFileExt extension interface by forwarding each getter
 * to that model. Nothing is cached: every call reads the model again. The constructor hands the
 * model's extension attributes and time sequence info to the superclass, so the model must be
 * non-null. The three date-based lookups convert internal types for callers: the attendance mode
 * enum becomes its code string, and a TimeZone is wrapped in a new TimeZoneExtImpl. A null result
 * from the model stays null.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.TimeZoneExt;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtes.business.ext.common.AbstractDataAttributeExtEnableTimeSeqVersionExt;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.TimeZone;

/**
 * <p>
 * <strong>Description</strong>: 考勤对象实现
 */
public class AttFileExtImpl extends AbstractDataAttributeExtEnableTimeSeqVersionExt implements AttFileExt {

    /**
     * Backing model read by every getter; changes made to it after construction show through this
     * view.
     */
    private AttFileModel attFileModel;

    public AttFileExtImpl(AttFileModel attFileModel){
        // Calls getExtAttribute on the argument before the field is set, so a null model fails
        // with NullPointerException here.
        super(attFileModel.getExtAttribute(), attFileModel.getTimeSeqInfo());
        this.attFileModel = attFileModel;
    }

    @Override
    public long getAttPersonId() {
        return attFileModel.getAttPersonId();
    }

    @Override
    public LocalDate getStartDate() {
        return attFileModel.getStartDate();
    }

    @Override
    public LocalDate getEndDate() {
        return attFileModel.getEndDate();
    }

    @Override
    public String getDependency() {
        return attFileModel.getDependency();
    }

    @Override
    public boolean isManaged() {
        return attFileModel.isManaged();
    }

    @Override
    public Long getAttTagId() {
        return attFileModel.getAttTagId();
    }

    @Override
    public Long getDependencyId() {
        return attFileModel.getDependencyId();
    }

    @Override
    public Long getOrgId() {
        return attFileModel.getOrgId();
    }

    @Override
    public Long getAdminOrgId() {
        return attFileModel.getAdminOrgId();
    }

    @Override
    public Long getCompanyId() {
        return attFileModel.getCompanyId();
    }

    @Override
    public Long getCmpEmpId() {
        // The interface's getCmpEmpId maps onto the model's differently cased getCmpempId;
        // likewise getEmpPosOrgRelId below maps onto getEmpposorgrelId.
        return attFileModel.getCmpempId();
    }

    @Override
    public Long getEmpPosOrgRelId() {
        return attFileModel.getEmpposorgrelId();
    }

    @Override
    public Long getJobId() {
        return attFileModel.getJobId();
    }

    @Override
    public Long getPositionId() {
        return attFileModel.getPositionId();
    }

    @Override
    public Long getAffiliateAdminOrgBid() {
        return attFileModel.getAffiliateAdminOrgBid();
    }

    @Override
    public List<Map<String,Object>> getAffiliateAdminOrgVid(){
        return attFileModel.getAffiliateAdminOrgVid();
    }

    @Override
    public Long getEmpGroup() {
        return attFileModel.getEmpGroup();
    }

    @Override
    public Long getDependencyType(){
        return attFileModel.getDependencyType();
    }

    @Override
    public Long getWorkplace(){
        return attFileModel.getWorkplace();
    }

    @Override
    public Long getTimeResolveId() {
        return attFileModel.getTimeResolveId();
    }


    @Override
    public String getAttMode(LocalDate inDate) {
        // Converts the enum to its code so callers only see a string; when the model has no mode
        // for the date, the null is returned instead of calling getCode on it.
        AttModeEnum attMode = attFileModel.getAttMode(inDate);
        if (null == attMode){
            return null;
        }
        return attMode.getCode();
    }

    @Override
    public String getAttCard(LocalDate inDate) {
        return attFileModel.getAttCard(inDate);
    }

    @Override
    public TimeZoneExt getTimeZone(LocalDate inDate) {
        // When the model has no time zone for the date, null is returned rather than an empty
        // wrapper. Each call that finds one builds a new TimeZoneExtImpl, so two calls for the
        // same date give distinct but equivalent objects.
        TimeZone timeZone = attFileModel.getTimeZone(inDate);
        if (null == timeZone){
            return null;
        }
        return new TimeZoneExtImpl(timeZone);
    }


}

/*
 * Adapts an AttStateInfoBO to the AttStateExt interface by passing each getter straight through to
 * the wrapped object. Nothing is copied, converted or cached, so every value reflects the object's
 * state at the moment of the call.
 */
package kd.wtc.wtes.business.ext.model.attstate;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attfile.AttStateExt;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 *
 * 考勤状态扩展实现：根据考勤状态BO，组装考勤状态扩展信息
 *
 */
public class AttStateExtImpl implements AttStateExt {
    /**
     * Stored as given. The constructor does no null check, so a null argument only fails when a
     * getter is first called.
     */
    private AttStateInfoBO attStateInfoBo;

    public AttStateExtImpl(AttStateInfoBO attStateInfoBO) {
        this.attStateInfoBo = attStateInfoBO;
    }

    @Override
    public Long getId() {
        return this.attStateInfoBo.getId();
    }

    @Override
    public Long getFileBoId() {
        return this.attStateInfoBo.getFileBoid();
    }

    @Override
    public Long getPersonId() {
        return this.attStateInfoBo.getPersonId();
    }

    @Override
    public Date getAccountTo() {
        return this.attStateInfoBo.getAccountTo();
    }

    @Override
    public Date getLockTo() {
        return this.attStateInfoBo.getLockTo();
    }

    @Override
    public Date getStorageTo() {
        return this.attStateInfoBo.getStorageTo();
    }

    @Override
    public Date getAllowReAccountTime() {
        return this.attStateInfoBo.getAllowReaccountTime();
    }

    @Override
    public Date getFrozenStartDate() {
        return this.attStateInfoBo.getFrozenStartDate();
    }

    @Override
    public Date getFrozenEnDate() {
        return this.attStateInfoBo.getFronzenEnDate();
    }

    /**
     * The exception state comes from the BO's getInfoExc flag. It pairs with the exception start
     * and end dates returned below.
     */
    @Override
    public Boolean isExState() {
        return this.attStateInfoBo.getInfoExc();
    }

    @Override
    public Date getExcStartDate() {
        return attStateInfoBo.getExcStartDate();
    }

    @Override
    public Date getExcEndDate() {
        return attStateInfoBo.getExcEndDate();
    }
}

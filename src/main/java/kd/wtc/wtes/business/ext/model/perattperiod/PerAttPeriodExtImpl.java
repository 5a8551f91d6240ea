/*
 * Adapts a PerAttPeriod to the PerAttPeriodExt interface so extension code can read a person's
 * attendance period without touching the internal model. Every getter delegates to the wrapped
 * period when it is called, so values reflect that object's current state rather than a snapshot.
 * Extended attributes go to the AbstractDataAttributeExtendable base through the constructor, so
 * attribute lookups and plain getters are served by the same object.
 */
package kd.wtc.wtes.business.ext.model.perattperiod;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.ext.common.AbstractDataAttributeExtendable;

public class PerAttPeriodExtImpl extends AbstractDataAttributeExtendable implements PerAttPeriodExt {

    private PerAttPeriod perAttPeriod;

    /**
     * The super call dereferences the period before anything is stored, so a null period fails
     * here rather than on a later getter call.
     */
    public PerAttPeriodExtImpl(PerAttPeriod perAttPeriod) {
        super(perAttPeriod.getExtAttribute());
        this.perAttPeriod = perAttPeriod;
    }

    @Override
    public String getId() {
        return perAttPeriod.getId();
    }

    @Override
    public Long getPersonId() {
        return perAttPeriod.getPersonId();
    }

    @Override
    public Date getPerAttBeginDate() {
        return perAttPeriod.getPerAttBeginDate();
    }

    @Override
    public Date getPerAttEndDate() {
        return perAttPeriod.getPerAttEndDate();
    }

    @Override
    public Long getMhsa() {
        return perAttPeriod.getMhsa();
    }

    @Override
    public Long getAttPeriodId() {
        return perAttPeriod.getAttPeriodId();
    }

    /**
     * The extension names add an Att prefix here and in getAttFileBoId, while the model calls
     * these getFileId and getFileBoId. Keep that mapping when renaming either side.
     */
    @Override
    public Long getAttFileId() {
        return perAttPeriod.getFileId();
    }

    @Override
    public Long getAttFileBoId() {
        return perAttPeriod.getFileBoId();
    }

    @Override
    public Date getAttPeriodStartDate() {
        return perAttPeriod.getAttPeriodStartDate();
    }

    @Override
    public Date getAttPeriodEndDate() {
        return perAttPeriod.getAttPeriodEndDate();
    }

    @Override
    public Long getPeriodId() {
        return perAttPeriod.getPeriodId();
    }

    @Override
    public boolean isLastStorage() {
        return perAttPeriod.isLastStorage();
    }

    @Override
    public boolean isFirstNotStorage() {
        return perAttPeriod.isFirstNotStorage();
    }

    @Override
    public String getNumber() {
        return perAttPeriod.getNumber();
    }

    @Override
    public Long getPrimaryId() {
        return perAttPeriod.getPrimaryId();
    }

    @Override
    public String getAscriptionYearMonth() {
        return perAttPeriod.getAscriptionYearMonth();
    }

    @Override
    public String getPerAttPeriodName() {
        return perAttPeriod.getPerAttPeriodName();
    }

    @Override
    public String getPeriodName() {
        return perAttPeriod.getPeriodName();
    }

}

/*
 * Prepares quota line details for regeneration and collects the ids of detail records that become
 * obsolete. rememberOldReferAndClearNoGenValue stores a snapshot of the line's item references as
 * an extension attribute and then clears the non-generated values. pourAllOldReferId reads that
 * snapshot later, so it adds nothing for a line that was not remembered first. pourDeductItem
 * gathers the ids of zero-valued deduction slots and resets them.
 */
package kd.wtc.wtes.business.quota.util;

import java.util.Set;
import java.util.function.Function;

import kd.wtc.wtes.business.quota.model.QTLineDetailItemRefer;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public final class QuotaDetailClearUtils {

    /**
     * This is the extension-attribute name shared by the remember and pour methods.
     */
    private final static String key_itemRefer = "key_itemRefer";

    public static void rememberOldReferAndClearNoGenValue(QTLineDetail line){
        QTLineDetailItemRefer refer = new QTLineDetailItemRefer(line);
        // The snapshot must be taken before clearNoGenValue runs, so the references from before
        // clearing are the ones kept.
        line.setExtAttribute(key_itemRefer, refer);
        line.clearNoGenValue();
    }

    public static void pourAllOldReferId(QTLineDetail line,Set<Long> coll) {
        QTLineDetailItemRefer refer = (QTLineDetailItemRefer)line.getExtAttribute(key_itemRefer);
        if (refer != null) {
            refer.pourAllReferId(coll);
        }
    }

    public static void addOldReferId(Set<Long> coll,Function<QTLineDetail, Long> referIdGetter,QTLineDetail line) {
        Long referId = referIdGetter.apply(line);
        // Null and 0 are skipped because 0 marks a slot with no record, as pourDeductItem writes
        // below.
        if (referId != null && referId != 0L) {
            coll.add(referId);
        }
    }

    /**
     * Each of the five value and id pairs (freeze, used, invalid, canBeOd, useOd) is handled the
     * same way. When the value is zero, its id is collected and then set to 0. The id is added
     * even when it is already 0.
     */
    public static void pourDeductItem(QTLineDetail line,Set<Long> needDelQuotaDetailId) {
        if(CheckUtils.isZero(line.getFreezeValue())) {
            needDelQuotaDetailId.add(line.getFreezeValueId());
            line.setFreezeValueId(0L);
        }
        if(CheckUtils.isZero(line.getUsedValue())) {
            needDelQuotaDetailId.add(line.getUsedValueId());
            line.setUsedValueId(0L);
        }
        if(CheckUtils.isZero(line.getInvalidValue())) {
            needDelQuotaDetailId.add(line.getInvalidValueId());
            line.setInvalidValueId(0L);
        }
        if(CheckUtils.isZero(line.getCanBeOdValue())) {
            needDelQuotaDetailId.add(line.getCanBeOdValueId());
            line.setCanBeOdValueId(0L);
        }
        if(CheckUtils.isZero(line.getUseOdValue())) {
            needDelQuotaDetailId.add(line.getUseOdValueId());
            line.setUseOdValueId(0L);
        }
    }
}

/*
 * Converts between internal calculation models and SDK extension types. Most methods build an Impl
 * wrapper around an internal object. covertAttItemValue and convertAttBillTimeBucketExt go the
 * other way, rebuilding internal objects from extension data, and convertToAttItemInstanceMap
 * turns a map of calculated values into extension instances. The two plugin lookups read a map
 * stored under the EXT_PLUGIN init parameter of a day or period context.
 */
package kd.wtc.wtes.business.ext.utils;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.ext.core.chain.TieContextExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.card.LogicCardExtImpl;
import kd.wtc.wtes.business.ext.model.roster.ShiftSessionExtImpl;
import kd.wtc.wtes.business.ext.model.timebucket.AttBillTimeBucketExtImpl;
import kd.wtc.wtes.business.ext.model.timebucket.TimeBucketExtImpl;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.enums.BillTimeBucketType;

public final class ContextExtUtil {


    private ContextExtUtil() {

    }

    public static TieContextExt getTieContextExt(TieContextStd tieContext) {
        return new TieContextExtImpl(tieContext);
    }

    public static TimeBucketExt covertTimeBucketExt(TimeBucketStd timeBucket) {
        return new TimeBucketExtImpl(timeBucket);
    }

    public static AttItemValue covertAttItemValue(AttItemInstanceExt attItemInstanceExt) {
        BigDecimal seconds = attItemInstanceExt.getSecondDecimal();
        BigDecimal day = attItemInstanceExt.getDay();
        BigDecimal itemValue = attItemInstanceExt.getItemValue();
        // Casts getInstance back to the internal AttItemSpec, so the spec Ext must wrap an
        // internal AttItemSpec or a ClassCastException is thrown.
        AttItemSpec attItemSpec = (AttItemSpec) attItemInstanceExt.getAttItemSpecExt().getInstance();
        // 补充属性
        AttItemInstance attItemInstance = new AttItemInstance(attItemSpec, itemValue, day, seconds, null);
        // The result starts with an empty LinkedList of parent data nodes.
        AttItemValue attItemValue = AttItemValue.builder().parentDataNodes(Lists.newLinkedList()).attItemInstance(attItemInstance).build();
        return attItemValue;
    }

    public static AttBillTimeBucketExt covertBillTimeBucketExt(AttBillTimeBucket billTimeBucket) {
        return new AttBillTimeBucketExtImpl(billTimeBucket);
    }

    public static LogicCardExt covertLogicCardExt(LogicCard logicCard) {
        return new LogicCardExtImpl(logicCard);
    }

    public static ShiftSessionExt covertShiftSessionExt(ShiftSession shiftSession) {
        return new ShiftSessionExtImpl(shiftSession);
    }


    /**
     * The cast is unchecked: T comes from the caller's assignment, so a stored plugin of another
     * type fails with ClassCastException at the caller. If getInitParam returns null for
     * EXT_PLUGIN, the get call throws NullPointerException; an unknown name returns null.
     */
    public static <T> T getExtPlugin(TieContext tieContext, String name) {
        Map<String, T> extPluginMap = (Map<String, T>) tieContext.getInitParam("EXT_PLUGIN");
        return extPluginMap.get(name);
    }
    /**
     * Same lookup for a period context, reaching the map through getInitParams.
     */
    public static <T> T getPeriodExtPlugin(TieAttPeriodContext tieContext, String name) {
        Map<String, T> extPluginMap = (Map<String, T>) tieContext.getInitParams().get("EXT_PLUGIN");
        return extPluginMap.get(name);
    }


    /**
     * Entries with a null value are skipped, so {1: v, 2: null} yields only key 1. The map is
     * sized from the input.
     */
    public static Map<Long, AttItemInstanceExt> convertToAttItemInstanceMap(Map<Long, AttItemValue> attItemValueMap) {
        Map<Long, AttItemInstanceExt> parsedAttItemInstanceExtMap = Maps.newHashMapWithExpectedSize(attItemValueMap.size());
        for (Map.Entry<Long, AttItemValue> entryValue : attItemValueMap.entrySet()) {
            AttItemValue value = entryValue.getValue();
            if (value == null) {
                continue;
            }
            AttItemInstance attItemInstance = value.getAttItemInstance();
            AttItemSpec attItemSpec = attItemInstance.getAttItemSpec();
            // Each entry gets its own new AttItemSpecExtImpl, even when entries share a spec.
            AttItemInstanceExt instanceExt = new AttItemInstanceExt(new AttItemSpecExtImpl(attItemSpec),
                    attItemInstance.getItemValue(), attItemInstance.getDay(),
                    attItemInstance.getSecondDecimal());
            parsedAttItemInstanceExtMap.put(entryValue.getKey(), instanceExt);
        }
        return parsedAttItemInstanceExtMap;
    }

    public static AttBillTimeBucket convertAttBillTimeBucketExt(AttBillTimeBucketExt timeBucketExt, Map<Long, DynamicObject> vaDyMap) {

        // A bill id absent from vaDyMap gives null, which is still set as vaBillDyn.
        DynamicObject dynamicObject = vaDyMap.get(timeBucketExt.getBillId());
        // Only billNonPlan and type are converted, through BillNonPlanEnum.from and
        // BillTimeBucketType.from; the rest pass unchanged.
        AttBillTimeBucket.Builder builder = AttBillTimeBucket.with()
                .id(timeBucketExt.getId())
                .number(timeBucketExt.getNumber())
                .attPersonId(timeBucketExt.getAttPersonId())
                .billId(timeBucketExt.getBillId())
                .billTypeBig(timeBucketExt.getBillTypeBig())
                .billType(timeBucketExt.getBillType())
                .billNonPlanEnum(BillNonPlanEnum.from(timeBucketExt.getBillNonPlan()))
                .compenType(timeBucketExt.getCompenType())
                .compenTypeId(timeBucketExt.getCompenTypeId())
                .rosterDate(timeBucketExt.getRosterDate())
                .startTime(timeBucketExt.getStartTime())
                .endTime(timeBucketExt.getEndTime())
                .entryRowDy(timeBucketExt.getEntryRowDy())
                .type(BillTimeBucketType.from(timeBucketExt.getType()))
                .vaBillDyn(dynamicObject);
        Long duration = timeBucketExt.getDuration();
        // A null duration is not passed on, leaving the builder's own default in place.
        if (duration != null) {
            builder.duration(duration);
        }
        AttBillTimeBucket attBillTimeBucket = builder.build();
        return attBillTimeBucket;
    }



}

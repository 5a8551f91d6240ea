/*
 * Assigns attendance items and labels to each time bucket of a tie context. attendItemCalStd first
 * copies standard buckets and links each copy to its source, then attendItemCal handles each
 * bucket in turn. For each bucket it derives a punch-card tag and an attendance status list
 * through the bucket's builder, then builds a date-type key. With that key it looks up
 * label-config strings of the form "items|label" and turns them into AttItemInstance objects
 * carrying the bucket's durations. All config lookups are keyed by versions from ConfigMix plus
 * the chain date, and a bucket with no matching config gets the OTHER item and label.
 */
package kd.wtc.wtes.business.executor.rlra.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigData;
import kd.wtc.wtes.business.model.rlra.AttStatusConfigData;
import kd.wtc.wtes.business.model.rlra.PunchCardTagData;
import kd.wtc.wtes.business.model.rlra.TimeBucketLabelEnum;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * <p>原始考勤项目工具类</p>
 *
 */
public class AttendItemUtils {

    /**
     * Appended after the colon of the date-type key for off shifts; OFF_FLAG_FALSE covers non-off
     * shifts and buckets without a shift spec.
     */
    private static final char OFF_FLAG_TRUE = '1';
    private static final char OFF_FLAG_FALSE = '2';
    /**
     * Escaped because String.split takes a regex; a bare "|" would match the empty string and
     * split between every character.
     */
    private static final String SPLIT_VERTICAL = "\\|";
    private static final char COLON = ':';

    /**
     * 标准时间桶计算 by tie
     *
     * @param context           上下文
     * @param timeBucketStdList 标准时间桶
     * @return List<TimeBucket> tie内时间桶
     */
    public static List<TimeBucket> attendItemCalStd(TieContextStd context, List<TimeBucketStd> timeBucketStdList) {
        List<TimeBucket> timeBucketList = new ArrayList<>(timeBucketStdList.size());
        for (TimeBucketStd timeBucket : timeBucketStdList) {
            // The copy records the standard bucket as its parent data node, so each output bucket
            // stays traceable to its source.
            TimeBucket copy = timeBucket.unwrapAndCopy().toBuilder().appendParentDataNode(timeBucket).build();
            timeBucketList.add(copy);
        }
        return attendItemCal(context, timeBucketList);
    }

    /**
     * 时间桶计算 by tie
     *
     * @param context        上下文
     * @param timeBucketList 时间桶
     * @return List<TimeBucket> 时间桶
     */
    public static List<TimeBucket> attendItemCal(TieContextStd context, List<TimeBucket> timeBucketList) {
        AttItemLabelConfigData attItemLabelConfigData = ContextUtil.getAttItemLabelConfigData(context);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        ConfigMix configMix = ContextUtil.getConfigMix(context);
        LocalDate chainDate = context.getChainDate();
        Long configVersion = configMix.getAttitemmap();
        for (TimeBucket timeBucket : timeBucketList) {
            // Runs before the label lookup below, which reads the bucket's attendance statuses and
            // time bucket property.
            dealMappingByRawTimeBucket(timeBucket, context);
            // Date-type key: a date attribute code "1" with an off shift gives "1:1", and with a
            // non-off or missing shift spec gives "1:2"; a null date attribute leaves the key
            // empty.
            StringBuilder dateTypeSb = new StringBuilder();
            if (null != timeBucket.getDateAttribute()) {
                dateTypeSb.append(timeBucket.getDateAttribute().code);
                dateTypeSb.append(COLON);
                if (null != timeBucket.getShiftSpec() && timeBucket.getShiftSpec().isOff()) {
                    dateTypeSb.append(OFF_FLAG_TRUE);
                } else {
                    dateTypeSb.append(OFF_FLAG_FALSE);
                }
            }

            List<String> attItemLableList = attItemLabelConfigData.getAttItemLabelListByParam(configVersion, chainDate,
                    timeBucket.getAttendanceStatuses(), timeBucket.getShiftTimeBucketProperty().code,
                    dateTypeSb.toString());
            dealTimeBucketAttItemMapping(attItemLableList, chainDate, timeBucket, attItemSpecData);

        }
        return timeBucketList;
    }

    /**
     * 时间桶与考勤项目映射
     *
     * @param attItemLableList 考勤项目标签list
     * @param chainDate        工作日期
     * @param timeBucket       时间桶
     * @param attItemSpecData  考勤项目数据集合
     */
    private static void dealTimeBucketAttItemMapping(List<String> attItemLableList, LocalDate chainDate,
                                                     TimeBucket timeBucket, AttItemSpecData attItemSpecData) {
        List<AttItemInstance> attItemInstances = new ArrayList<>(10);
        List<String> labelList = new ArrayList<>(10);
        if (null != attItemLableList && !attItemLableList.isEmpty()) {
            // The sets deduplicate across all config entries. For example, "I1,I2|L1" and
            // "I2,I3|L1" yield items I1, I2 and I3 once each and the single label L1.
            Set<String> attItemSet = new HashSet<>();
            Set<String> labelSet = new HashSet<>();
            for (String attItemLabel : attItemLableList) {
                //item1,item2|label
                String[] parts = attItemLabel.split(SPLIT_VERTICAL);
                // Entries without exactly one pipe, such as "I1" or "I1|L1|x", are skipped along
                // with their items and label.
                if (parts.length == 2) {
                    String[] itemNumbers = parts[0].split(",");
                    for (String itemNumber : itemNumbers) {
                        if (attItemSet.add(itemNumber)) {
                            // The item is looked up by number and chain date, falling back to the
                            // OTHER item when no spec exists; day duration and seconds (as
                            // BigDecimal) come from the bucket.
                            attItemInstances.add(new AttItemInstance(null != attItemSpecData.getByNumberAndDate(itemNumber, chainDate) ?
                                    attItemSpecData.getByNumberAndDate(itemNumber, chainDate) : attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OTHER.getBid(), chainDate)
                                    , null, timeBucket.getDurationOfDay(), BigDecimal.valueOf(timeBucket.getDurationOfSecond()), null));
                        }
                    }
                    labelSet.add(parts[1]);
                }
            }
            // Label order follows HashSet iteration, not config order.
            labelList.addAll(labelSet);
        } else {
            //无考勤考勤项目其他
            attItemInstances.add(
                    new AttItemInstance(attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OTHER.getBid(), chainDate)
                            , null, timeBucket.getDurationOfDay(), BigDecimal.valueOf(timeBucket.getDurationOfSecond()), null));
            // A null or empty label list maps the whole bucket to the OTHER item and OTHER label.
            labelList.add(TimeBucketLabelEnum.OTHER.getNumber());
        }
        timeBucket.toBuilder().timeBucketLabelList(labelList).attItemInstances(attItemInstances).build();
    }

    /**
     * The tag is derived from the punch-card relation, bucket property and card exception codes
     * under the tbpcrelcnf version. The status list then comes from that tag plus the bill tag
     * numbers under the attstsmap version.
     */
    private static void dealMappingByRawTimeBucket(TimeBucket timeBucket, TieContextStd context) {
        ConfigMix configMix = ContextUtil.getConfigMix(context);
        //1.打卡点标签映射
        PunchCardTagData punchCardTagData = ContextUtil.getPunchCardTagData(context);
        String punchCardTag = punchCardTagData.getPunchCardTagByParam(configMix.getTbpcrelcnf(), context.getChainDate(),
                timeBucket.getTimeBucketPunchCardRelation().code, timeBucket.getShiftTimeBucketProperty().code, timeBucket.getCardExceptionType().code);
        timeBucket.toBuilder().punchCardTag(punchCardTag);
        //2.考勤状态映射
        AttStatusConfigData attStatusConfigData = ContextUtil.getAttStatusConfigData(context);
        timeBucket.toBuilder().attendanceStatusList(attStatusConfigData.getAttStatusListByTags(configMix.getAttstsmap(), context.getChainDate(),
                punchCardTag, timeBucket.getAttendanceBillTag().toNumberList()));
    }
}

/*
 * Computes raw time buckets for a tie context over a three-day window of shift dates centred on
 * the chain date. The window is kept in a line-scoped deque context variable, one bucket list per
 * day. On the first day of a consecutive run it computes the day before, the day itself and the
 * day after. On each later day it drops the oldest list and computes only the next day, so calls
 * must advance one day at a time for the window to stay aligned. Callers get all three lists
 * flattened in date order. Continuity checks and a bill type name lookup are also offered.
 */
package kd.wtc.wtes.business.executor.rlra.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.executor.rlra.pairtime.core.RawTimeBucketService;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;

/**
 * 原始时间桶工具类
 *
 */
public class RawTimeUtils {

    private static final Log logger = LogFactory.getLog(RawTimeUtils.class);

    /**
     * A single service instance shared by every call.
     */
    private static final RawTimeBucketService RAW_TIME_BUCKET_CALCULATOR = new RawTimeBucketService();

    private static final int DUTY_DATE_RADIUS = 1;
    /**
     * With a radius of 1 the window holds 3 days: D-1, D and D+1.
     */
    private static final int SHIFT_DATES = 2 * DUTY_DATE_RADIUS + 1;
    private static final String CONTEXT_SHIFT_TIME_BUCKETS = "contextShiftTimeBuckets";

    /**
     * 原始时间桶计算
     *
     * @param context 上下文
     * @return List<TimeBucket> 时间桶
     */
    public static List<TimeBucket> rawTimeCal(TieContextStd context) {
        List<TimeBucket> timeBucketList;
        if (isBeginDate(context)) {
            timeBucketList = calculateRawTimeBucketMulti(context);
        } else {
            timeBucketList = calculateNextRawTimeBucket(context);
        }
        return timeBucketList;
    }

    /**
     * 后序日计算
     *
     * @param context 上下文
     * @return List<TimeBucket> 时间桶
     */
    private static List<TimeBucket> calculateNextRawTimeBucket(TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        // Only D+1 is new. The previous call, for D-1, already left D-2, D-1 and D in the deque.
        LocalDate shiftDate = chainDate.plusDays(DUTY_DATE_RADIUS);
        List<TimeBucket> timeBucketList = RAW_TIME_BUCKET_CALCULATOR.calculate(context, shiftDate);
        printOut(timeBucketList);
        Deque<List<TimeBucket>> contextShiftTimeBuckets = getContextShiftTimeBuckets(context);
        // Needs the window filled by an earlier call on the same line; on an empty LinkedList
        // removeFirst throws NoSuchElementException.
        contextShiftTimeBuckets.removeFirst();
        // After this the deque holds D-1, D and D+1 in order, matching the first-day layout.
        contextShiftTimeBuckets.addLast(timeBucketList);

        List<TimeBucket> allTimeBuckets = new ArrayList<>(16);
        // Flattening keeps day order, so buckets run from D-1 through D+1.
        contextShiftTimeBuckets.forEach(allTimeBuckets::addAll);

        return allTimeBuckets;
    }

    /**
     * 首日计算
     *
     * @param context 上下文
     * @return List<TimeBucket> 时间桶
     */
    private static List<TimeBucket> calculateRawTimeBucketMulti(TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        // The window starts one day before the chain date and advances one day per iteration.
        LocalDate shiftDate = chainDate.plusDays(-DUTY_DATE_RADIUS);
        Deque<List<TimeBucket>> contextShiftTimeBuckets = getContextShiftTimeBuckets(context);
        // Clearing drops any window left from an earlier run, so days on either side of a gap are
        // never mixed.
        contextShiftTimeBuckets.clear();

        for (int i = 0; i < SHIFT_DATES; i++) {
            List<TimeBucket> timeBucketList = RAW_TIME_BUCKET_CALCULATOR.calculate(context, shiftDate);
            contextShiftTimeBuckets.addLast(timeBucketList);
            printOut(timeBucketList);
            shiftDate = shiftDate.plusDays(1);
        }
        List<TimeBucket> allTimeBuckets = new ArrayList<>(16);
        contextShiftTimeBuckets.forEach(allTimeBuckets::addAll);

        return allTimeBuckets;
    }

    /**
     * Creates and stores the deque on first access, so later calls on the same line reuse and
     * mutate the same instance.
     */
    private static Deque<List<TimeBucket>> getContextShiftTimeBuckets(TieContextStd context) {
        @SuppressWarnings("unchecked") Deque<List<TimeBucket>> contextShiftTimeBuckets =
                (Deque<List<TimeBucket>>) context.getVariable(CONTEXT_SHIFT_TIME_BUCKETS, VScope.LINE);
        if (contextShiftTimeBuckets == null) {
            contextShiftTimeBuckets = new LinkedList<>();
            context.setVariable(CONTEXT_SHIFT_TIME_BUCKETS, contextShiftTimeBuckets, VScope.LINE);
        }
        return contextShiftTimeBuckets;
    }

    /**
     * 是否前一天不连续
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isBeginDate(TieContextStd context) {
        AttSubject.AttSubjectEntry attSubjectEntry = context.getAttSubjectEntry();
        AttSubject.AttSubjectEntry preEntry = attSubjectEntry.getPreEntry();
        // Example: current day D with previous entry D-1 gives false (continuous); previous entry
        // D-3 or no previous entry gives true.
        return preEntry == null || !attSubjectEntry.getCurrentDate().plusDays(-1L).equals(preEntry.getCurrentDate());
    }

    /**
     * 是否后一天不连续
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isEndDate(TieContextStd context) {
        AttSubject.AttSubjectEntry attSubjectEntry = context.getAttSubjectEntry();
        AttSubject.AttSubjectEntry nextEntry = attSubjectEntry.getNextEntry();
        // Mirror of isBeginDate: true when there is no next entry or the next entry is not exactly
        // one day later.
        return nextEntry == null || !attSubjectEntry.getCurrentDate().plusDays(1L).equals(nextEntry.getCurrentDate());
    }

    /**
     * Logs one debug line per bucket between start and end markers.
     */
    private static void printOut(List<TimeBucket> timeBucketList) {
        logger.debug("----------------start----------------");
        timeBucketList.forEach(timeBucket ->
                logger.debug("{} ---> {} | 时点来源(s):{} | 时点来源(e):{} | 时段属性:{} | 时段位置:{} | 时段卡点(位置)关系:{} | 单据状态:{} | 时段序号id:{} | 时长:{}秒 | 打卡异常状态:{}",
                        timeBucket.getStartTime(), timeBucket.getEndTime(), timeBucket.getStartTimePointSource().getName(), timeBucket.getEndTimePointSource().getName()
                        , timeBucket.getShiftTimeBucketProperty().name, timeBucket.getTimeBucketPosition().name
                        , timeBucket.getTimeBucketPunchCardRelation().name
                        , timeBucket.getAttendanceBillTag().getStatus(), timeBucket.getShiftTimeBucketSeqId()
                        , timeBucket.getDurationOfSecond(), timeBucket.getCardExceptionType().name));
        logger.debug("-----------------end-----------------");
    }

    /**
     * 获取业务单据类型名称
     *
     * @param billTypeBig 单据大类
     * @return String
     */
    public static String getBillTypeName(String billTypeBig) {
        String name;
        // Literal-first comparisons let a null code fall through to "nonType".
        if ("OT".equals(billTypeBig)) {
            name = ResManager.loadKDString("加班单", "RawTimeUtils_0", "wtc-wtes-business");
        } else if ("VA".equals(billTypeBig)) {
            name = ResManager.loadKDString("休假单", "RawTimeUtils_1", "wtc-wtes-business");
        } else if ("BT".equals(billTypeBig)) {
            // The "{0}" placeholder is filled with the evection bill's name from BillTypeEnum.
            name = ResManager.loadKDString("{0}单", "RawTimeUtils_2", "wtc-wtes-business",BillTypeEnum.EVECTIONBILL.getBillName());
        } else {
            name = "nonType";
        }
        return name;
    }

}

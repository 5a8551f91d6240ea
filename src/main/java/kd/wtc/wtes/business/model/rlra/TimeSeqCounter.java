/*
 * Tracks which shift period of each type a walk over card points has reached, so a time bucket can
 * be mapped to its period's id. The constructor reads the work, core-work, rest, overtime and
 * no-off-plan period lists from the context once. switchTimeSeqIndex then advances the counter
 * that matches each start-type card point. getTimeSeqId reads the period at that counter's current
 * position, so a counter must be advanced before it is read.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.List;

import kd.wtc.wtbs.common.predata.wtbd.PreDataPunchCardPair;
import kd.wtc.wtes.business.model.base.ShiftPeriod;
import kd.wtc.wtes.business.model.base.ShiftTypeEnum;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

/**
 * 时段序号计数器 (辅助工具类)
 */
public class TimeSeqCounter {

    private List<ShiftPeriod> attList;
    private List<ShiftPeriod> coreList;
    private List<ShiftPeriod> restList;
    private List<ShiftPeriod> otList ;
    private List<ShiftPeriod> nonPlanTimeList ;
    /**
     * Counters start at -1 so that the first advance gives index 0. For example, after two on-duty
     * card points attSeq is 1, and ATTENDANCE resolves to attList.get(1).
     */
    private int coreAttSeq = -1;
    private int attSeq = -1;
    private int restSeq = -1;
    private int otSeq = -1;
    private static final TimeSeqEnum NON_TIME_SEQ = TimeSeqEnum.UNKNOWN;
    public static final Long NON_TIME_SEQ_ID = PreDataPunchCardPair.PD_NON_TIME_SEQ_ID;

    public TimeSeqCounter(TieContextStd context) {
        this.attList  = ContextUtil.getShiftPeriodByType(context,ShiftTypeEnum.WORK);
        this.coreList = ContextUtil.getShiftPeriodByType(context,ShiftTypeEnum.CORE_WORK);
        this.restList = ContextUtil.getShiftPeriodByType(context,ShiftTypeEnum.REST);
        this.otList = ContextUtil.getShiftPeriodByType(context,ShiftTypeEnum.OVER_WORK);
        this.nonPlanTimeList = ContextUtil.getShiftPeriodByType(context,ShiftTypeEnum.NO_OFF_PLAN);
    }

    public void attSeqAdd(){
        attSeq++ ;
    }

    public void coreAttSeqAdd(){
        coreAttSeq ++;
    }

    public void restSeqAdd(){
        restSeq ++ ;
    }

    public void otSeqAdd(){
        otSeq ++ ;
    }

    /**
     * 根据卡点类型使对应的时段序号自增
     */
    public void switchTimeSeqIndex(AbstractCardPoint cardPoint){
        // Point types other than these four leave every counter unchanged.
        switch (cardPoint.getPointType()){
            case 49://上班打卡点
                this.attSeqAdd();
                break;
            case 43://加班开始时间
                this.otSeqAdd();
                break;
            case 14://休息开始时间
                this.restSeqAdd();
                break;
            case 17://核心工作开始时间
                this.coreAttSeqAdd();
                break;
            default:
                break;
        }
    }

    /**
     * Reading a list-backed property before its counter has advanced, or after the counter passes
     * the list's size, makes get throw IndexOutOfBoundsException. A null argument makes the switch
     * throw NullPointerException.
     */
    public Long getTimeSeqId(ShiftTimeBucketPropertyEnum shiftTimeBucketProperty){
        //时段序号
        Long seqId = NON_TIME_SEQ_ID;
        switch (shiftTimeBucketProperty){
            case ATTENDANCE:
                seqId = attList.get(attSeq).getId();
                break;
            case REST:
                seqId = restList.get(restSeq).getId();
                break;
            case ATT_OT:
                seqId = otList.get(otSeq).getId();
                break;
            case CORE_ATT:
                seqId = coreList.get(coreAttSeq).getId();
                break;
            case BEFORE_SHIFT:
            case AFTER_SHIFT:
                seqId = NON_TIME_SEQ_ID;
                break;
            // Leaves the initial NON_TIME_SEQ_ID, the same result BEFORE_SHIFT and AFTER_SHIFT
            // give.
            case TEMP:
            case UNKNOWN:
                break;
            case NON_PLAN_TIME:
                // No counter is kept for no-off-plan time, so the first period is always used; an
                // empty list makes get throw.
                seqId = nonPlanTimeList.get(0).getId();
                break;
            default:
                seqId = NON_TIME_SEQ_ID;
        }
        return seqId;
    }

}

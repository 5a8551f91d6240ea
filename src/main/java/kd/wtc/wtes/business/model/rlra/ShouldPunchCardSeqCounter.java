/*
 * Tracks an on-duty status and the current index into the context's punch-card pairs while card
 * points are fed in time order, so each bucket can be tagged with that pair's id. The counter is
 * built from a context, switchShouldPunchCardSeqIndex is called once per card point, and
 * getShouldPunchCardSeqId is read between points.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.List;

import kd.wtc.wtes.business.model.base.PunchCardPair;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

/**
 * <p> ClassDesc: 应打卡段计数器，根据卡点类型跟踪上班状态及当前应打卡段序号</p>
 */
public class ShouldPunchCardSeqCounter {
    //非考勤时段均无效
    //onDutyStatus=1（上班中）
    //onDutyStatus=2（已下班）
    int onDutyStatus;
    /**
     * Stays at -1 until the first point of an index-setting type arrives.
     */
    private int index;
    private List<PunchCardPair> punchCardPairs;

    public ShouldPunchCardSeqCounter(TieContextStd context) {
        init(context);
    }

    private void init(TieContextStd context) {
        index = -1;
        onDutyStatus = 0;
        punchCardPairs = ContextUtil.getPunchCardPairs(context);
    }

    /**
     * Only six point types move the index: from status 0 they reset it to 0, and from any other
     * status they advance it. For example, types 2, 10, 2 give index 0, then status 2, then index
     * 1. Type 14 turns status 2 into 3; the other listed types set status 1 or 2 without touching
     * the index.
     */
    public void switchShouldPunchCardSeqIndex(AbstractCardPoint cardPoint) {
        int statusNew = onDutyStatus;
        int pointType = cardPoint.getPointType();
        switch (pointType) {
            case 2:
            case 3:
            case 19:
            case 21:
            case 22:
            case 25:
                statusNew = 1;
                if (onDutyStatus == 0) {
                    index = 0;
                } else {
                    index++;
                }
                break;
            case 10:
            case 11:
            case 20:
            case 23:
            case 24:
            case 26:
                statusNew = 2;
                break;
            case 14:
                if (onDutyStatus == 2) {
                    statusNew = 3;
                }
                break;
            case 15:
            case 17:
            case 18:
            case 43:
            case 44:
                statusNew = 1;
                break;
            default:
        }
        onDutyStatus = statusNew;
    }


    /**
     * Returns 0 for positions other than IN_SHIFT and IN_REST, and whenever the status is not 1.
     */
    public long getShouldPunchCardSeqId(TimeBucketPositionEnum timeBucketPosition) {
        long ShouldPunchCardSeqId = 0L;
        if (timeBucketPosition == TimeBucketPositionEnum.IN_SHIFT || timeBucketPosition == TimeBucketPositionEnum.IN_REST) {
            if (onDutyStatus == 1) {
                ShouldPunchCardSeqId = punchCardPairs.get(index).getId();
            }
        }
        return ShouldPunchCardSeqId;
    }
}

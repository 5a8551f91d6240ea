/*
 * Picks the split-time-bucket strategy for a shift type, an attendance mode and an off-day flag,
 * and returns one shared instance per strategy class. Each strategy lives in its own nested holder
 * class, so it is created on first use and then handed to every later caller. Off days are
 * resolved by mode alone. Working days check multi-punch mode with shift types A, B and C first,
 * then single-punch, punch-free and mode "4". Any other combination is logged and rejected with a
 * KDBizException.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.AttModeEnum;

/**
 *
 * 策略工厂类
 *
 */
public class SplitStrategyFactory {

    private static final Log logger = LogFactory.getLog(SplitStrategyFactory.class);

    // 用于管理单例对象的内部静态类
    private static class SingletonOffShift {
        private static final OffShift OFF_SHIFT_INSTANCE = new OffShift();
    }
    private static class SingletonNonFlexAndNormalPunchCard {
        private static final NonFlexAndNormalPunchCard NON_FLEX_AND_NORMAL_PUNCH_CARD_INSTANCE = new NonFlexAndNormalPunchCard();
    }
    private static class SingletonFlexAndNonCoreTime {
        private static final FlexAndNonCoreTime FLEX_AND_NON_CORE_TIME_INSTANCE = new FlexAndNonCoreTime();
    }
    private static class SingletonFlexAndCoreTime {
        private static final FlexAndCoreTime FLEX_AND_CORE_TIME_INSTANCE = new FlexAndCoreTime();
    }
    private static class SingletonPunchCardOnce {
        private static final PunchCardOnce PUNCH_CARD_ONCE_INSTANCE = new PunchCardOnce();
    }
    private static class SingletonPunchCardOnceAndOffShift {
        private static final PunchCardOnceAndOffShift PUNCH_CARD_ONCE_AND_OFF_SHIFT_INSTANCE = new PunchCardOnceAndOffShift();
    }
    private static class SingletonPunchCardFreeAndOffShift {
        private static final PunchCardFreeAndOffShift PUNCH_CARD_FREE_AND_OFF_SHIFT_INSTANCE = new PunchCardFreeAndOffShift();
    }
    private static class SingletonPunchCardFree {
        private static final PunchCardFree PUNCH_CARD_FREE_INSTANCE = new PunchCardFree();
    }
    private static class SingletonShiftSplitTrial {
        private static final ShiftSplitTrial SHIFT_SPLIT_TRIAL_INSTANCE = new ShiftSplitTrial();
    }

    /**
     * 获取拆分策略
     * <pre>
     * 1，非休
     *    | 打卡方式 | 排班类型 | 对应方案类                 |
     *    | -       | -       | -                         |
     *    | 多次打卡 | A       | NonFlexAndNormalPunchCard |
     *    | 多次打卡 | B       | FlexAndNonCoreTime        |
     *    | 多次打卡 | C       | FlexAndCoreTime           |
     *    | 单次打卡 | -       | PunchCardOnce             |
     *    | 免打卡   | -       | PunchCardFree             |
     *    | 4       | -       | ShiftSplitTrial           |
     * 2，休息
     *    | 打卡方式   | 对应方案类                 |
     *    | -         | -                         |
     *    | 单次打卡   | PunchCardOnceAndOffShift  |
     *    | 免打卡     | PunchCardFreeAndOffShift  |
     *    | 其他       | OffShift                  |
     * </pre>
     * @param shiftType      排班类型
     * @param mode          考勤模式
     * @param isOff         休息日休息班次标识
     * @return SplitStrategy 策略返回
     */
    public static AbstractSplitTimeBucket getSplitStrategy(String shiftType, String mode, boolean isOff) {
        // The off-day check runs first, so for off days shiftType is ignored entirely.
        if (isOff) {
            if (AttModeEnum.ONES_CARD.getCode().equals(mode)) {
                return SingletonPunchCardOnceAndOffShift.PUNCH_CARD_ONCE_AND_OFF_SHIFT_INSTANCE;
            } else if (AttModeEnum.NO_CARD.getCode().equals(mode)) {
                return SingletonPunchCardFreeAndOffShift.PUNCH_CARD_FREE_AND_OFF_SHIFT_INSTANCE;
            }
            else{
                // Any mode other than single-punch or punch-free lands here, including
                // multi-punch, "4" and null.
                return SingletonOffShift.OFF_SHIFT_INSTANCE;
            }
        }
        // A multi-punch mode with a shift type other than A, B or C leaves this branch without
        // returning and goes straight to the exception; the other modes are not tried.
        if (AttModeEnum.MANY_CARD.getCode().equals(mode)){
        // The literal-first equals means a null shiftType simply fails to match instead of
        // throwing.
        if ("A".equals(shiftType)) {
            return SingletonNonFlexAndNormalPunchCard.NON_FLEX_AND_NORMAL_PUNCH_CARD_INSTANCE;
        } else if ("B".equals(shiftType)) {
            return SingletonFlexAndNonCoreTime.FLEX_AND_NON_CORE_TIME_INSTANCE;
        } else if ("C".equals(shiftType)) {
            return SingletonFlexAndCoreTime.FLEX_AND_CORE_TIME_INSTANCE;
        }}
        else {
            if (AttModeEnum.ONES_CARD.getCode().equals(mode)) {
                return SingletonPunchCardOnce.PUNCH_CARD_ONCE_INSTANCE;
            } else if (AttModeEnum.NO_CARD.getCode().equals(mode)) {
                return SingletonPunchCardFree.PUNCH_CARD_FREE_INSTANCE;
            } else if ("4".equals(mode)) {
                return SingletonShiftSplitTrial.SHIFT_SPLIT_TRIAL_INSTANCE;
            }
        }
        // Example: a working day with multi-punch mode and shiftType "D", or with a null mode,
        // logs this warning and then throws.
        logger.warn("wrong scene , shiftType:{},mode:{}",shiftType, mode);
        throw new KDBizException("wrong scene ");
    }

}

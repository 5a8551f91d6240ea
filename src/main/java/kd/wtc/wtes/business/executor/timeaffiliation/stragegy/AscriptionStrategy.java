package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

import java.time.LocalDate;

/**
 * <h1> 日期归属策略接口 </h1>
 *
 *
 */
public interface AscriptionStrategy {

    /**
     * @param date 日期
     * @return 两个日期之间的归属策略切分线
     */
    SplitLine getSplitLineBetweenDateAndNextDate(LocalDate date);

}

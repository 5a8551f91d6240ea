/*
 * Shared constants for overtime compensation: four compensation-mode codes and four
 * overtime-position indexes, plus six four-entry arrays of field keys.
 */
package kd.wtc.wtes.business.model.rlotcal;

/**
 * 加班补偿参数
 */
public interface OtCompensateConstance {

    /**
     * Mode codes are the strings "1" to "4", not numbers.
     */
    String NOCOMPENSATION = "1";// 无补偿
    String OVERTIMEPAY = "2";// 加班费
    String COMPENSATORYLEAVE = "3";// 调休
    String OPTIONAL = "4";// 可选调休或加班工资

    /**
     * The values 0 to 3 match the four positions of each array below, so OTPAY[BEFORE] yields
     * "otbeforeattend" and NOCOMPEN[AFTER] yields "nocompensation".
     */
    int AFTER = 0;//加班后
    int BEFORE = 1;//加班前
    int BREAK = 2;//加班中间
    int INNER = 3;//加班

    /**
     * Each array keeps the order after, before, break, inner; adding a position means extending
     * every array in step.
     */
    String[] OTCOMPEN = {"bfotcompen", "otbeforemakeup", "otbreakmakeup", "otinnermakeup"};
    String[] NOCOMPEN = {"nocompensation", "nocompensationbefore", "nocompensationbreak", "nocompensationinner"};
    String[] OTPAY = {"otattend", "otbeforeattend", "otbreakattend", "otinnerattend"};
    String[] COMPENSATORY = {"compensatory", "compensatorybefore", "compensatorybreak", "compensatoryinner"};
    String[] OPTIONAL_SIGN = {"optional", "optionalbefore", "optionalbreak", "optionalinner"};
    String[] DATASOURCES = {"datasources", "datasources_before", "datasources_break", "datasources_inner"};

}

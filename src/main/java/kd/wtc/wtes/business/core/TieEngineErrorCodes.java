/*
 * Builds the localized ErrorCode values raised by the tie engine, with one factory method per
 * code. Each getter loads its message pattern through ResManager at call time and passes the code
 * and pattern to of, so every call returns a new ErrorCode in the current language. All codes
 * starting with B carry a {0} placeholder for the failure detail. Among the C codes, C01103 to
 * C01105 have one and C01100 to C01102 do not.
 */
package kd.wtc.wtes.business.core;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * the class of error code defination for tie engine
 **/
public class TieEngineErrorCodes {


    /**
     * This getter is package-private, unlike the others, so only classes in
     * kd.wtc.wtes.business.core can obtain this code.
     */
    static ErrorCode getEngineErr() {
        return of("B01001", ResManager.loadKDString("引擎运行出错：{0}", "TieEngineErrorCodes_0", "wtc-wtes-business"));
    }

    public static ErrorCode getParamInitErr() {
        return of("B01002", ResManager.loadKDString("参数初始化出错：{0}", "TieEngineErrorCodes_1", "wtc-wtes-business"));
    }

    public static ErrorCode getChainExecutorErr() {
        return of("B01003", ResManager.loadKDString("核算链执行出错：{0}", "TieEngineErrorCodes_2", "wtc-wtes-business"));
    }

    public static ErrorCode getLineRunnerErr() {
            return of("B01004", ResManager.loadKDString("计算流水线运行出错：{0}", "TieEngineErrorCodes_3", "wtc-wtes-business"));
    }

    public static ErrorCode getDrouterErr() {
            return of("B01005", ResManager.loadKDString("数据包路由出错：{0}", "TieEngineErrorCodes_4", "wtc-wtes-business"));
    }

    public static ErrorCode getExporterErr() {
            return of("B01006", ResManager.loadKDString("状态上报出错：{0}", "TieEngineErrorCodes_5", "wtc-wtes-business"));
    }

    public static ErrorCode getExporterLineErr() {
            return of("B01007", ResManager.loadKDString("流水线状态上报出错：{0}", "TieEngineErrorCodes_6", "wtc-wtes-business"));
    }

    /**
     * Both TieInterruptingException constructors use this code, and its pattern has no
     * placeholder, so it needs no arguments.
     */
    public static ErrorCode getEngineTerminated() {
            return of("C01100", ResManager.loadKDString("用户终止计算", "TieEngineErrorCodes_7", "wtc-wtes-business"));
    }

    public static ErrorCode getNonPersonNeedToTie() {
            return of("C01101", ResManager.loadKDString("没有需要核算的考勤人", "TieEngineErrorCodes_8", "wtc-wtes-business"));
    }

    public static ErrorCode getNonParamInitializer() {
            return of("C01102", ResManager.loadKDString("没有配置参数初始化器，跳过参数初始化过程", "TieEngineErrorCodes_9", "wtc-wtes-business"));
    }

    /**
     * Unlike the other patterns, {0} comes first here, so the argument leads the message text.
     */
    public static ErrorCode getLineBreak() {
            return of("C01103", ResManager.loadKDString("{0}计算出错，流水线退出。", "TieEngineErrorCodes_10", "wtc-wtes-business"));
    }

    public static ErrorCode getParamValidateErr() {
            return of("C01104", ResManager.loadKDString("参数校验出错：{0}", "TieEngineErrorCodes_11", "wtc-wtes-business"));
    }

    public static ErrorCode getLineValidateErr() {
            return of("C01105", ResManager.loadKDString("流水线校验出错：{0}", "TieEngineErrorCodes_12", "wtc-wtes-business"));
    }


    /**
     * The resource key given to ErrorCode.of is derived from the code, so B01001 becomes
     * TieEngineErrorCodes_B01001. That key differs from the numbered key used to load the pattern,
     * and the pattern that was already loaded is passed as the description.
     */
    public static ErrorCode of(String errorNumber, String descriptionPattern) {
            return ErrorCode.of(errorNumber, "TieEngineErrorCodes_" + errorNumber, "wtc-wtes-business", descriptionPattern);
    }



}

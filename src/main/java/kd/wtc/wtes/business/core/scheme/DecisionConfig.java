/*
 * Scheme-internal decision entry made of a prefix, the status of the referenced scheme and the
 * TiePointer where enhancement applies. All three are set only by the constructor and read back
 * through getters, with no validation, so any of them may be null.
 */
package kd.wtc.wtes.business.core.scheme;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;

/**
 * 方案内部的配置,主要是决策方式
 *
 */
public class DecisionConfig {

    /**
     * 前缀
     */
    private String prefix;

    /**
     * 引用方案的状态
     */
    private TieStatus status;

    /**
     * aop增强的点
     */
    private TiePointer tp;


    public DecisionConfig(String prefix, TieStatus status, TiePointer tp) {
        this.prefix = prefix;
        this.status = status;
        this.tp = tp;
    }

    public String getPrefix() {
        return prefix;
    }


    public TieStatus getStatus() {
        return status;
    }


    public TiePointer getTp() {
        return tp;
    }

    /**
     * The label written here is DecisionProperties, not the class name, which matters when
     * searching logs.
     */
    @Override
    public String toString() {
        return "DecisionProperties{" +
                "prefix='" + prefix + '\'' +
                ", status=" + status +
                ", tp=" + tp +
                '}';
    }
}

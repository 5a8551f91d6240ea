package kd.wtc.wtes.business.core.chain;

public enum TiePointer {

    /**
     * 链条继续
     */
    NEXT,
    /**
     * 步骤继续
     */
    CONTINUE,
    /**
     * 链条终止
     */
    BREAK,
    /**
     * 步骤终止
     */
    TERMINATE,
    /**
     * 链条异常
     */
    ERROR
}

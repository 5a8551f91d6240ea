/*
 * Keeps poison-pill flags as bits of one int, with default methods that set, clear and test flags
 * through the implementor's getter and setter.
 */
package kd.wtc.wtes.business.quota.datanode;

/**
 * 配额数据单元 毒药标记
 * 配额数据单元可通过位掩码标记为毒药，存在任一标记即视为毒药
 */
public interface QuotaPoisonPillObj {
    int getBitMap();
    void setBitMap(int bitMap);

    default boolean isPoisonPill(){
        return getBitMap() != 0;
    }

    default void mark(int mask){
        setBitMap(getBitMap() | mask);
    }

    /**
     * Clearing mask 0b0100 from 0b0110 leaves 0b0010, still a poison pill.
     */
    default void unMark(int mask){
        setBitMap(getBitMap() & ~mask);
    }

    default boolean hasMark(int mask){
        return (getBitMap() & mask) != 0;
    }

}

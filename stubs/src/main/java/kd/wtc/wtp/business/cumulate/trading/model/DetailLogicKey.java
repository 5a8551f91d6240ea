// Stand-in for the sibling module wtp's quota line logic key (kd.wtc.wtp.business.cumulate.trading.model): file BO + quota type + cycle + period.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.Objects;

public class DetailLogicKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private long attFileBoId;
    private long qtTypeId;
    private long cycleId;
    private long periodNum;

    public DetailLogicKey() {
    }

    public DetailLogicKey(long attFileBoId, long qtTypeId, long cycleId, long periodNum) {
        this.attFileBoId = attFileBoId;
        this.qtTypeId = qtTypeId;
        this.cycleId = cycleId;
        this.periodNum = periodNum;
    }

    public DetailLogicKey(QTLineDetail line) {
        this(line.getAttFileBoId(), line.getQtTypeId(), line.getpCycleId(), line.getPeriodNum());
    }

    public static String getIndexKey(long attFileBoId, long qtTypeId, long cycleId, long periodNum) {
        return attFileBoId + "_" + qtTypeId + "_" + cycleId + "_" + periodNum;
    }

    public String getIndexKey() {
        return getIndexKey(attFileBoId, qtTypeId, cycleId, periodNum);
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public long getCycleId() {
        return cycleId;
    }

    public long getPeriodNum() {
        return periodNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DetailLogicKey)) {
            return false;
        }
        DetailLogicKey that = (DetailLogicKey) o;
        return attFileBoId == that.attFileBoId && qtTypeId == that.qtTypeId && cycleId == that.cycleId && periodNum == that.periodNum;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, qtTypeId, cycleId, periodNum);
    }

    @Override
    public String toString() {
        return getIndexKey();
    }
}

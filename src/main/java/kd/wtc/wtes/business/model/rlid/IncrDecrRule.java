/*
 * Models a time-sequence version, identified by id and number and optionally tied to time-sequence
 * info, that holds an ordered list of Tuple wrappers around TimeSeqBo<IncrDecrConf> objects.
 * Instances are made only through withTimeSeq or withUnTimeSeq, filled with Builder.addTuple and
 * handed out by Builder.build.
 */
package kd.wtc.wtes.business.model.rlid;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * 自动增减班规则
 */
public class IncrDecrRule extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = -3583525726010817856L;

    /**
     * Null when the rule was created through withUnTimeSeq, so getTimeSeqInfo may return null.
     */
    private TimeSeqInfo timeSeqEntity;

    /**
     * Filled only by Builder.addTuple, keeping the order of the calls.
     */
    private List<Tuple> entities;

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqEntity;
    }

    protected IncrDecrRule(long id, String number, TimeSeqInfoImpl timeSeqEntity) {
        super(id, number);
        this.timeSeqEntity = timeSeqEntity;
        entities = new LinkedList<>();
    }

    public static Builder withTimeSeq(long id, String number, TimeSeqInfoImpl timeSeqEntity){
        return new Builder(new IncrDecrRule(id, number, timeSeqEntity));
    }

    /**
     * Passes null as the time-sequence info.
     */
    public static Builder withUnTimeSeq(long id, String number){
        return new Builder(new IncrDecrRule(id, number, null));
    }

    public static class Builder {
        private IncrDecrRule incrDecrRule;

        protected Builder(IncrDecrRule incrDecrRule) {
            this.incrDecrRule = incrDecrRule;
        }

        /**
         * Clearing the field hands the rule over once: a second build returns null, and addTuple
         * after build throws NullPointerException.
         */
        public IncrDecrRule build() {
            IncrDecrRule tmp = incrDecrRule;
            incrDecrRule = null;

            return tmp;
        }

        public Builder addTuple(TimeSeqBo<IncrDecrConf> incrDecrConfBo) {
            incrDecrRule.entities.add(new Tuple(incrDecrConfBo));
            return this;
        }
    }

    public static class Tuple implements Serializable {

        TimeSeqBo<IncrDecrConf> incrDecrConfBo;
        protected Tuple(TimeSeqBo<IncrDecrConf> incrDecrConfBo) {
            this.incrDecrConfBo = incrDecrConfBo;
        }

        public TimeSeqBo<IncrDecrConf> getIncrDecrConfBo() {
            return incrDecrConfBo;
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers change this rule.
     */
    public List<Tuple> getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return "IncrDecrRule{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", entities=" + entities +
                '}';
    }
}

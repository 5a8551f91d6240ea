/*
 * Combines an extensible attribute map with time-sequence version data, so one object answers
 * attribute lookups through its parent class and version queries as a TimeSeqVersionExt. The
 * constructor hands the attributes to the parent and wraps the given TimeSeqInfo in a nested
 * TimeSeqVersionExtImplInner. Every version getter here then forwards to that single instance.
 */
package kd.wtc.wtes.business.ext.common;

import java.util.Map;

import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqInfoExt;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

/**
 * 通用扩展方法支持
 */
public abstract class AbstractDataAttributeExtEnableTimeSeqVersionExt extends AbstractDataAttributeExtendable
        implements TimeSeqVersionExt {

    /**
     * Created once in the constructor and never reassigned in this class, so all version getters
     * read from the same TimeSeqInfo.
     */
    private TimeSeqVersionExtImplInner timeSeqVersion;

    protected AbstractDataAttributeExtEnableTimeSeqVersionExt(Map<String, Object> attributes, TimeSeqInfo timeSeqInfo) {
        super(attributes);
        this.timeSeqVersion = new TimeSeqVersionExtImplInner(timeSeqInfo);
    }

    @Override
    public long getId() {
        return timeSeqVersion.getId();
    }

    @Override
    public String getNumber() {
        return timeSeqVersion.getNumber();
    }

    @Override
    public TimeSeqInfoExt getTimeSeqInfo() {
        return timeSeqVersion.getTimeSeqInfo();
    }

    @Override
    public long getBid() {
        return timeSeqVersion.getBid();
    }

    @Override
    public boolean hasTimeSeqInfo() {
        return timeSeqVersion.hasTimeSeqInfo();
    }

    /**
     * A concrete subclass of AbstractTimeSeqVersionExt, so the outer class can instantiate it.
     * Each override only calls the inherited implementation, and getTimeSeqInfo is inherited
     * unchanged.
     */
    public static class TimeSeqVersionExtImplInner extends AbstractTimeSeqVersionExt {

        public TimeSeqVersionExtImplInner(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        @Override
        public long getId() {
            return super.getId();
        }

        @Override
        public String getNumber() {
            return super.getNumber();
        }

        @Override
        public long getBid() {
            return super.getBid();
        }

        @Override
        public boolean hasTimeSeqInfo() {
            return super.hasTimeSeqInfo();
        }
    }
}

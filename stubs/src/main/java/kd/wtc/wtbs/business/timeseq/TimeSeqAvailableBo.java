// Stand-in for the WTC history-model business object built from the available (enabled) versions only (kd.wtc.wtbs.business.timeseq).
package kd.wtc.wtbs.business.timeseq;

import java.util.Collection;

public class TimeSeqAvailableBo<T extends TimeSeqVersion> extends TimeSeqBo<T> {

    private static final long serialVersionUID = 1L;

    public TimeSeqAvailableBo() {
        super();
    }

    public TimeSeqAvailableBo(Collection<? extends T> versions) {
        super(versions, false);
    }

    /** A business object with the one version. */
    public TimeSeqAvailableBo(T version) {
        super(version == null ? java.util.Collections.<T>emptyList() : java.util.Collections.singletonList(version), false);
    }

    public static <T extends TimeSeqVersion> TimeSeqAvailableBo<T> ofMultiTimeSeq(Collection<? extends T> versions) {
        return new TimeSeqAvailableBo<>(versions);
    }
}

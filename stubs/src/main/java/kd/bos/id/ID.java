// Stand-in for the Cosmic platform's id generator (kd.bos.id): unique, increasing long ids (time-based, thread-safe).
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    /** 2020-01-01T00:00:00Z; ids are (millis since then) << 22 plus a sequence, so they grow with time. */
    private static final long EPOCH = 1577836800000L;
    private static final int SEQ_BITS = 22;
    private static final AtomicLong LAST = new AtomicLong();

    public static long genLongId() {
        while (true) {
            long last = LAST.get();
            long base = (System.currentTimeMillis() - EPOCH) << SEQ_BITS;
            long next = Math.max(base, last + 1);
            if (LAST.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static long[] genLongIds(int count) {
        if (count <= 0) {
            return new long[0];
        }
        while (true) {
            long last = LAST.get();
            long base = (System.currentTimeMillis() - EPOCH) << SEQ_BITS;
            long first = Math.max(base, last + 1);
            long end = first + count - 1;
            if (LAST.compareAndSet(last, end)) {
                long[] ids = new long[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = first + i;
                }
                return ids;
            }
        }
    }

    private ID() {
    }
}

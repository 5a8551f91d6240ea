// Stand-in for the Cosmic platform's "large IN list via temp table" hint (kd.bos.xdb): a thread-bound setting with no effect in memory.
package kd.bos.xdb.temptable.pk;

public class PKTempTableHint implements AutoCloseable {
    private static final ThreadLocal<PKTempTableHint> CURRENT = new ThreadLocal<>();

    private PKTempTableHint(int threshold) {
    }

    /** Sets the hint for the current thread and returns it. */
    public static PKTempTableHint threshold(int threshold) {
        PKTempTableHint h = new PKTempTableHint(threshold);
        CURRENT.set(h);
        return h;
    }

    public static PKTempTableHint get() {
        return CURRENT.get();
    }

    @Override
    public void close() {
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }
}

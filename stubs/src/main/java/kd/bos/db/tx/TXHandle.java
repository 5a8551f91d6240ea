// Stand-in for the Cosmic platform's transaction handle (kd.bos.db.tx): scope of writes to the in-memory store, undone on rollback.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction scope of the current thread. Writes to the in-memory store made while it is open are logged; when the
 * outermost scope closes after markRollback() (on it or on a joined inner scope) they are undone in reverse order.
 */
public class TXHandle implements AutoCloseable {
    private final TXHandle joined; // outer scope this one takes part in (required inside required), or null
    private final List<Runnable> undo;
    private volatile boolean rollback;
    private boolean closed;

    TXHandle(TXHandle joined) {
        this.joined = joined;
        this.undo = joined == null ? new ArrayList<Runnable>() : null;
    }

    private TXHandle owner() {
        return joined == null ? this : joined.owner();
    }

    /** Records how to undo one write (the store calls this). */
    public void addUndo(Runnable action) {
        owner().undo.add(action);
    }

    public void markRollback() {
        rollback = true;
        owner().rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        if (joined == null && rollback) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                try {
                    undo.get(i).run();
                } catch (RuntimeException e) {
                    // keep undoing the rest
                }
            }
            undo.clear();
        }
    }
}

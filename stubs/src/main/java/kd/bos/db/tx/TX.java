// Stand-in for the Cosmic platform's transaction entry points (kd.bos.db.tx): thread-bound scopes over the in-memory store.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = new ThreadLocal<Deque<TXHandle>>() {
        @Override
        protected Deque<TXHandle> initialValue() {
            return new ArrayDeque<>();
        }
    };

    /** Joins the current scope of this thread, or opens a new one. */
    public static TXHandle required() {
        Deque<TXHandle> st = STACK.get();
        TXHandle h = new TXHandle(st.peek());
        st.push(h);
        return h;
    }

    /** The innermost open scope of this thread, or null. */
    public static TXHandle current() {
        return STACK.get().peek();
    }

    static void pop(TXHandle h) {
        Deque<TXHandle> st = STACK.get();
        st.remove(h);
    }
}

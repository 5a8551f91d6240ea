// Stand-in for the WTC base module's task tracer (kd.wtc.wtbs.business.task.trace): a per-thread tree of spans for one task, carried into pool threads by wrap().
package kd.wtc.wtbs.business.task.trace;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;

public class TaskTracer implements AutoCloseable {

    private static final ThreadLocal<TaskTracer> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<Deque<Span>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private final TaskDesc taskDesc;
    private final TaskTracer previous;
    private final Deque<Span> previousStack;
    private volatile Span rootSpan;

    private TaskTracer(TaskDesc taskDesc, TaskTracer previous, Deque<Span> previousStack) {
        this.taskDesc = taskDesc;
        this.previous = previous;
        this.previousStack = previousStack;
    }

    static boolean isDebugEnabled() {
        return Boolean.getBoolean("wtc.trace.debug");
    }

    /** Starts tracing the task on the current thread; close() ends it. */
    public static TaskTracer makeTracer(TaskDesc taskDesc) {
        TaskTracer tracer = new TaskTracer(taskDesc, CURRENT.get(), STACK.get());
        CURRENT.set(tracer);
        STACK.set(new ArrayDeque<>());
        return tracer;
    }

    /** The root span of the current task (named after the task), made the current span of this thread. */
    public static Span newRootSpan() {
        TaskTracer tracer = CURRENT.get();
        String name = tracer == null || tracer.taskDesc == null ? "root" : tracer.taskDesc.toString();
        Span root = new Span(name, null, tracer);
        if (tracer != null) {
            tracer.rootSpan = root;
        }
        STACK.get().push(root);
        return root;
    }

    /** A child of the current span of this thread, made the current span until closed. */
    public static Span newSpan(String name) {
        Deque<Span> stack = STACK.get();
        Span parent = stack.peek();
        TaskTracer tracer = CURRENT.get();
        if (parent == null && tracer != null) {
            parent = tracer.rootSpan;
        }
        Span span = new Span(name, parent, tracer);
        stack.push(span);
        return span;
    }

    static void onClose(Span span) {
        Deque<Span> stack = STACK.get();
        if (stack.peek() == span) {
            stack.pop();
        } else {
            stack.remove(span);
        }
    }

    /** Runs the callable, on whatever thread, inside the task and span that are current here. */
    public static <V> Callable<V> wrap(Callable<V> callable) {
        final TaskTracer tracer = CURRENT.get();
        final Span parent = STACK.get().peek();
        return () -> {
            TaskTracer savedTracer = CURRENT.get();
            Deque<Span> savedStack = STACK.get();
            Deque<Span> stack = new ArrayDeque<>();
            if (parent != null) {
                stack.push(parent);
            }
            CURRENT.set(tracer);
            STACK.set(stack);
            try {
                return callable.call();
            } finally {
                if (savedTracer == null) {
                    CURRENT.remove();
                } else {
                    CURRENT.set(savedTracer);
                }
                STACK.set(savedStack);
            }
        };
    }

    /** Like wrap(callable); while it runs, the pool thread's name carries the task name. */
    public static <V> Callable<V> wrap(Callable<V> callable, String taskName) {
        final Callable<V> inner = wrap(callable);
        if (taskName == null || taskName.isEmpty()) {
            return inner;
        }
        return () -> {
            Thread thread = Thread.currentThread();
            String original = thread.getName();
            thread.setName(original + "|" + taskName);
            try {
                return inner.call();
            } finally {
                thread.setName(original);
            }
        };
    }

    @Override
    public void close() {
        Span root = rootSpan;
        if (root != null && !root.isClosed()) {
            root.close();
        }
        if (CURRENT.get() == this) {
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
            STACK.set(previousStack == null ? new ArrayDeque<>() : previousStack);
        }
    }
}

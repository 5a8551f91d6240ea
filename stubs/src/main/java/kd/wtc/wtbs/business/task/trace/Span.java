// Stand-in for the WTC base module's trace span (kd.wtc.wtbs.business.task.trace): a named, timed step with leveled tags and child spans.
package kd.wtc.wtbs.business.task.trace;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class Span implements AutoCloseable {

    /** One tag of a span: level (DEBUG/INFO/WARN/ERROR), key and value text. */
    public static final class Tag {
        private final String level;
        private final String key;
        private final String value;

        Tag(String level, String key, String value) {
            this.level = level;
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return level + " " + key + "=" + value;
        }
    }

    private final String name;
    private final List<Span> children = Collections.synchronizedList(new ArrayList<>());
    private final List<Tag> tags = Collections.synchronizedList(new ArrayList<>());
    private volatile LocalDateTime startTime;
    private volatile LocalDateTime endTime;
    private volatile Long durationMillis;
    private volatile boolean closed;

    Span(String name, Span parent, TaskTracer tracer) {
        this.name = name;
        this.startTime = LocalDateTime.now();
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public Span info(String key, Object value) {
        return tag("INFO", key, value);
    }

    public Span info(String key, Supplier<?> value) {
        return tag("INFO", key, value == null ? null : value.get());
    }

    /** The supplier is evaluated only when debug tags are kept (system property wtc.trace.debug=true). */
    public Span debug(String key, Supplier<?> value) {
        return TaskTracer.isDebugEnabled() ? tag("DEBUG", key, value == null ? null : value.get()) : this;
    }

    public Span warn(String key, Object value) {
        return tag("WARN", key, value);
    }

    public Span error(String key, Object value) {
        return tag("ERROR", key, value);
    }

    private Span tag(String level, String key, Object value) {
        tags.add(new Tag(level, key, value == null ? null : String.valueOf(value)));
        return this;
    }

    /** Sets the start of the step when it began before the span was opened. */
    public Span startTime(LocalDateTime start) {
        if (start != null) {
            this.startTime = start;
        }
        return this;
    }

    /** Sets the duration measured by the caller (otherwise the time from start to close). */
    public Span durationInMills(long millis) {
        this.durationMillis = millis;
        return this;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        endTime = LocalDateTime.now();
        TaskTracer.onClose(this);
    }

    public boolean isClosed() {
        return closed;
    }

    public long getDurationInMills() {
        if (durationMillis != null) {
            return durationMillis;
        }
        LocalDateTime end = endTime != null ? endTime : LocalDateTime.now();
        return Duration.between(startTime, end).toMillis();
    }

    @Override
    public String toString() {
        return name + "(" + getDurationInMills() + "ms)";
    }
}

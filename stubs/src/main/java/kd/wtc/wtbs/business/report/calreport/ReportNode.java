// Stand-in for the WTC base module's calculation-report node (kd.wtc.wtbs.business.report.calreport): one step of the report with its timing, tags and children.
package kd.wtc.wtbs.business.report.calreport;

import kd.wtc.wtbs.business.task.trace.Span;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportNode {

    private String name;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private long durationInMills;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<ReportNode> children = new ArrayList<>();

    public ReportNode() {
    }

    public ReportNode(String name) {
        this.name = name;
    }

    /** Copies a span tree into report nodes. */
    public static ReportNode of(Span span) {
        ReportNode node = new ReportNode(span.getName());
        node.startTime = span.getStartTime();
        node.endTime = span.getEndTime();
        node.durationInMills = span.getDurationInMills();
        for (Span.Tag tag : span.getTags()) {
            node.attributes.put(tag.getKey(), tag.getValue());
        }
        for (Span child : span.getChildren()) {
            node.children.add(of(child));
        }
        return node;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public long getDurationInMills() {
        return durationInMills;
    }

    public void setDurationInMills(long durationInMills) {
        this.durationInMills = durationInMills;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public List<ReportNode> getChildren() {
        return children;
    }

    public void addChild(ReportNode child) {
        children.add(child);
    }
}

// Stand-in for the result of matching data rows against a condition (kd.wtc.wtbs.business.personfilter.utils): the ids of the matched rows.
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.ArrayList;
import java.util.List;

public class JudgeResult {

    private final List<Long> allMatched;

    public JudgeResult() {
        this.allMatched = new ArrayList<>();
    }

    public JudgeResult(List<Long> allMatched) {
        this.allMatched = allMatched == null ? new ArrayList<>() : new ArrayList<>(allMatched);
    }

    /** Ids of the rows that satisfy the condition. */
    public List<Long> getAllMatched() {
        return allMatched;
    }

    /** True when at least one row matched. */
    public boolean isMatched() {
        return !allMatched.isEmpty();
    }

    @Override
    public String toString() {
        return "JudgeResult{allMatched=" + allMatched + "}";
    }
}

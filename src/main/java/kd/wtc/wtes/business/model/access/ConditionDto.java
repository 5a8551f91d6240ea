/*
 * Adds to the base-service condition row a way to read its value as a list.
 */
package kd.wtc.wtes.business.model.access;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 条件信息数据值（规则条件的一行），字段同考勤基础服务的条件
 */
public class ConditionDto extends kd.wtc.wtbs.business.daterange.access.ConditionDto {

    private static final long serialVersionUID = -2409513318395047765L;

    /**
     * in / not_in 时的值列表，值以逗号分隔
     */
    public List<String> getValueList() {
        // A null value gives an empty list; otherwise the value is split on commas without
        // trimming, so "a, b" yields "a" and " b", in a new modifiable list on each call.
        if (getValue() == null) {
            return new ArrayList<>(0);
        }
        return new ArrayList<>(Arrays.asList(getValue().split(",")));
    }
}

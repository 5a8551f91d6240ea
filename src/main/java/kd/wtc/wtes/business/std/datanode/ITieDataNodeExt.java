/*
 * Extension contract for data nodes. Implementers supply the evaluation rule, item instances,
 * category, label set and matched rule, and the default methods build membership checks on top of
 * them. Item checks compare either whole AttItemSpec objects with equals or spec numbers with
 * String.equals; label checks go to the LabelSet. The any and all variants loop over the given
 * collection and stop at the first element that decides the answer, so an empty collection gives
 * false for any and true for all.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.Collection;
import java.util.List;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.ITieTraceable;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * @description 数据节点的标准扩展接口
 */
public interface ITieDataNodeExt<T extends ITieDataNode<T>> extends ITieTraceable<T> {

    /**
     * 获取当前数据节点匹配的评估规则
     */
    EvaluationRuleModel getEvaluationRule();

    /**
     * 获取当前数据节点包含的考勤项目实例
     */
    List<AttItemInstance> getAttItemInstances();

    /**
     * 获取当前数据节点的主分类
     */
    String getDataNodeCategory();

    /**
     * 获取当前数据节点的标签集合
     */
    LabelSet<ILabel> getLabelSet();

    /**
     * 获取当前数据节点的匹配规则
     */
    IEntity getMatchedRule();

    /**
     * 获取当前数据节点的匹配规则
     * @param matchedRuleClazz 匹配规则的class类型
     */
    default <R extends IEntity> R getMatchedRule(Class<R> matchedRuleClazz) {
        // Class.cast returns null for a null rule and throws ClassCastException when the rule is
        // of another type.
        return matchedRuleClazz.cast(getMatchedRule());
    }

    /**
     * Keeps the order of parentDataNodes(), so the id at each index matches the parent at that
     * index.
     */
    default long[] getParentIds(){
        return parentDataNodes().stream().mapToLong(ITieDataNode::getId).toArray();
    }

    /**
     * @description 判断当前数据节点是否包含某个考勤项目
     * @param attItemSpec 特定的个性化考勤项目对象
     */
    default boolean containsAttItem(AttItemSpec attItemSpec) {
        // A null spec gives false without scanning the instances.
        if(attItemSpec == null) {
            return false;
        }
        // Calls equals on each instance's spec, so an instance whose spec is null ends the check
        // with a NullPointerException.
        return getAttItemInstances().stream().anyMatch(attItemInstance->attItemInstance.getAttItemSpec().equals(attItemSpec));
    }

    /**
     * @description 判断当前数据节点是否包含任何一个考勤项目
     * @param attItemSpecs 特定的个性化考勤项目对象集合
     */
    default boolean containsAnyAttItem(Collection<? extends AttItemSpec> attItemSpecs) {
        for (AttItemSpec attItemSpec : attItemSpecs) {
            if (containsAttItem(attItemSpec)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @description 判断当前数据节点是否包含所有的考勤项目
     * @param attItemSpecs 特定的个性化考勤项目对象集合
     */
    default boolean containsAllAttItems(Collection<? extends AttItemSpec> attItemSpecs) {
        // Example: with instances for specs A and B, [A, C] passes A and then fails on C, so the
        // result is false.
        for (AttItemSpec attItemSpec : attItemSpecs) {
            if (!containsAttItem(attItemSpec)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @description 判断包含考勤项目是否同编码
     * @param attItemNumber 考勤项目编码
     */
    default boolean containsAttItemNumber(String attItemNumber) {
        // A null number gives false; otherwise the match is an exact, case-sensitive String.equals
        // on each spec's number.
        if(attItemNumber == null) {
            return false;
        }
        return getAttItemInstances().stream().anyMatch(attItemInstance->attItemInstance.getAttItemSpec().getNumber().equals(attItemNumber));
    }

    /**
     * @description 判断当前数据节点是否包含任何一个考勤项目编码
     * @param attItemNumbers 考勤项目编码集合
     */
    default boolean containsAnyAttItemNumber(Collection<String> attItemNumbers) {
        for (String attItemNumber : attItemNumbers) {
            if (containsAttItemNumber(attItemNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @description 判断当前数据节点是否包含所有考勤项目编码
     * @param attItemNumbers 考勤项目编码集合
     */
    default boolean containsAllAttItemNumbers(Collection<String> attItemNumbers) {
        // Example: with instances numbered "A" and "B", ["A","B"] is true, while ["A","X"] stops
        // at "X" and gives false.
        for (String attItemNumber : attItemNumbers) {
            if (!containsAttItemNumber(attItemNumber)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @description 判断当前数据节点是否包含标签
     * @param label 标签对象
     */
    default boolean containsLabel(ILabel label){
        // Scans the whole label set with equals instead of a set lookup, so a match depends only
        // on the label's equals method.
        return getLabelSet().stream().anyMatch(lb -> lb.equals(label));
    }

    /**
     * @description 判断当前数据节点是否包含所有标签
     * @param labels 标签对象集合
     */
    default boolean containsAllLabels(Collection<? extends ILabel> labels){
        // Delegated to LabelSet, so what happens on an empty or null collection is whatever
        // LabelSet does.
        return getLabelSet().containsAll(labels);
    }

    /**
     * @description 判断当前数据节点是否包含任意标签
     * @param labels 标签对象集合
     */
    default boolean containsAnyLabel(Collection<? extends ILabel> labels){
        return getLabelSet().containsAny(labels);
    }
}

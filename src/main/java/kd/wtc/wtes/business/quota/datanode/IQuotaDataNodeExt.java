/*
 * Adds the data that rules work on to a traceable quota node: evaluation rules, attendance item
 * instances, a category string, labels and the matched rule. The default methods build every query
 * from these abstract getters, so an implementation supplies only the getters. Item tests compare
 * either whole item specs by equals or only their numbers. Label tests go through the label set.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.Collection;
import java.util.List;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 额度数据节点扩展类
 */
public interface IQuotaDataNodeExt<T extends IQuotaDataNode<T>> extends IQuotaTraceable<T> {

    List<EvaluationRuleModel> getEvaluationRule();

    List<QuotaAttItemInstance> getAttItemInstances();

    String getDataNodeCategory();

    LabelSet<ILabel> getLabelSet();

    IEntity getMatchedRule();

    /**
     * Casts the stored rule to the requested type. A rule of another type throws
     * ClassCastException, and a null rule comes back as null.
     */
    default <R extends IEntity> R getMatchedRule(Class<R> matchedRuleClazz) {
        return matchedRuleClazz.cast(getMatchedRule());
    }

    /**
     * Ids come out in the same order as parentDataNodes(), so position i in the array matches
     * parent i.
     */
    default long[] getParentIds() {
        return parentDataNodes().stream().mapToLong(IQuotaDataNode::getId).toArray();
    }

    /**
     * A null spec is never contained. Otherwise a single instance whose spec equals the argument
     * is enough.
     */
    default boolean containsAttItem(AttItemSpec attItemSpec) {
        if (attItemSpec == null) {
            return false;
        }
        return getAttItemInstances().stream().anyMatch(
                attItemInstance -> attItemInstance.getAttItemSpec().equals(attItemSpec));
    }

    /**
     * Stops at the first hit. An empty collection gives false.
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
     * Stops at the first miss. An empty collection gives true, because no item is missing.
     */
    default boolean containsAllAttItems(Collection<? extends AttItemSpec> attItemSpecs) {
        for (AttItemSpec attItemSpec : attItemSpecs) {
            if (!containsAttItem(attItemSpec)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches on the number string alone, so two different specs with the same number count as the
     * same item. A null number gives false.
     */
    default boolean containsAttItemNumber(String attItemNumber) {
        if (attItemNumber == null) {
            return false;
        }
        return getAttItemInstances().stream()
                .anyMatch(attItemInstance -> attItemInstance.getAttItemSpec().getNumber().equals(attItemNumber));
    }

    default boolean containsAnyAttItemNumber(Collection<String> attItemNumbers) {
        for (String attItemNumber : attItemNumbers) {
            if (containsAttItemNumber(attItemNumber)) {
                return true;
            }
        }
        return false;
    }

    default boolean containsAllAttItemNumbers(Collection<String> attItemNumbers) {
        for (String attItemNumber : attItemNumbers) {
            if (!containsAttItemNumber(attItemNumber)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans every label and compares it by equals.
     */
    default boolean containsLabel(ILabel label) {
        return getLabelSet().stream().anyMatch(lb -> lb.equals(label));
    }

    default boolean containsAllLabels(Collection<? extends ILabel> labels) {
        return getLabelSet().containsAll(labels);
    }

    default boolean containsAnyLabel(Collection<? extends ILabel> labels) {
        return getLabelSet().containsAny(labels);
    }
}

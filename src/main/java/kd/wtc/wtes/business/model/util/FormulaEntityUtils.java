/*
 * Collects the ids of every formula configuration reachable from formula plans, and tells whether
 * any schedule entry holds a plan. Both public collectors gather plan time sequences, one from a
 * map's values and one from schedule entities whose entity is set, and hand them to
 * doGetConfigIdList.
 */
package kd.wtc.wtes.business.model.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;

public class FormulaEntityUtils {
    /**
     * 获取计算公式配置项主键
     */
    public static List<Long> getConfigIdListFromPlanSeqBoMap(Map<Long, TimeSeqBo<FormulaPlanPackage>> planSeqBoMap) {
        // Every plan in the map is taken and the keys are ignored.
        List<TimeSeqBo<FormulaPlanPackage>> planPackages = new ArrayList<>(10);
        planPackages.addAll(planSeqBoMap.values());
        return FormulaEntityUtils.doGetConfigIdList(planPackages);
    }

    /**
     * 获取计算公式配置项主键
     */
    public static List<Long> getConfigIdListFromPlanSeqBoMap(List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFileModelList) {
        List<TimeSeqBo<FormulaPlanPackage>> planPackages = new ArrayList<>(10);
        for (AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>> entity : attFileModelList) {
            // Entries with a null entity are skipped, so an empty list, or one holding only null
            // entities, yields an empty id list.
            if (entity.getEntity() != null)
                planPackages.add(entity.getEntity());
        }
        return FormulaEntityUtils.doGetConfigIdList(planPackages);
    }

    /**
     * 是否存在任一计算公式方案
     */
    public static boolean hasExistAnyFormulaPlan(List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFileModelList) {
        // Applies the same null filter as the collector; true when at least one entry has a
        // non-null plan, whether or not that plan has versions or a rule.
        List<TimeSeqBo<FormulaPlanPackage>> planPackages = new ArrayList<>(10);
        for (AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>> entity : attFileModelList) {
            if (entity.getEntity() != null)
                planPackages.add(entity.getEntity());
        }
        return planPackages.size() > 0;
    }

    /**
     * Walks every version of each plan, then every version of its rule when one is set, then every
     * version of each config sequence under those rules, and maps the configs to ids. No
     * duplicates are removed, so a config reached through two rule versions yields its id twice.
     */
    private static List<Long> doGetConfigIdList(List<TimeSeqBo<FormulaPlanPackage>> fpBos) {
        List<FormulaRulePackage> rulePackages = new ArrayList<>(10);
        for (TimeSeqBo<FormulaPlanPackage> fpBo : fpBos) {
            for (FormulaPlanPackage planPack : fpBo.getVersions()) {
                if (null != planPack.getRule())
                    rulePackages.addAll(planPack.getRule().getVersions());
            }
        }
        List<FormulaConfigPackage> configPackages = new ArrayList<>(10);
        for (FormulaRulePackage rulePack : rulePackages) {
            for (TimeSeqBo<FormulaConfigPackage> configPack : rulePack.getConfigs()) {
                configPackages.addAll(configPack.getVersions());
            }
        }
        return configPackages.stream().map(IEntity::getId).collect(Collectors.toList());
    }

}

/*
 * Carries the raw configuration one quota run works from. It holds maps from a long key to lists
 * of DynamicObject for quota types, generation, use, overdraw and carry-down configs, limit
 * conditions, both conversion settings, rule history and plans. It also holds the run's start and
 * end dates. The map setters return this so they can be chained.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description: 额度执行上下文
 */
public class QTContext {

    /**
     * Each map starts as an immutable empty map, so reading before a setter runs gives an empty
     * map rather than null. Calling put on that default throws UnsupportedOperationException, so
     * the map must be replaced through its setter. The fields are package-private, so classes in
     * this package can also reach them directly.
     */
    Map<Long, List<DynamicObject>> qtTypes = Collections.emptyMap();
    Map<Long, List<DynamicObject>> qtGenConfigs = Collections.emptyMap();
    Map<Long, List<DynamicObject>> limitConditions = Collections.emptyMap();
    Map<Long, List<DynamicObject>> qtUseConfigs = Collections.emptyMap();
    Map<Long, List<DynamicObject>> qtOverConfigs = Collections.emptyMap();
    Map<Long, List<DynamicObject>> qtCarryDownConfigs = Collections.emptyMap();
    Map<Long, List<DynamicObject>> inConvert = Collections.emptyMap();
    Map<Long, List<DynamicObject>> toConvert = Collections.emptyMap();
    Map<Long, List<DynamicObject>> ruleHisListMap = Collections.emptyMap();
    Map<Long, List<DynamicObject>> planMap = Collections.emptyMap();

    /**
     * Both dates stay null until set. They are stored as given, with no ordering check between
     * them.
     */
    Date startDate;
    Date endDate;

    public Map<Long, List<DynamicObject>> getPlanMap() {
        return planMap;
    }

    /**
     * A setter stores whatever it is given. Passing null replaces the empty default, and the
     * getter then returns null.
     */
    public QTContext setPlanMap(Map<Long, List<DynamicObject>> planMap) {
        this.planMap = planMap;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtTypes() {
        return qtTypes;
    }

    public QTContext setQtTypes(Map<Long, List<DynamicObject>> qtTypes) {
        this.qtTypes = qtTypes;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtGenConfigs() {
        return qtGenConfigs;
    }

    public QTContext setQtGenConfigs(Map<Long, List<DynamicObject>> qtGenConfigs) {
        this.qtGenConfigs = qtGenConfigs;
        return this;
    }

    public Map<Long, List<DynamicObject>> getLimitConditions() {
        return limitConditions;
    }

    public QTContext setLimitConditions(Map<Long, List<DynamicObject>> limitConditions) {
        this.limitConditions = limitConditions;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtUseConfigs() {
        return qtUseConfigs;
    }

    public QTContext setQtUseConfigs(Map<Long, List<DynamicObject>> qtUseConfigs) {
        this.qtUseConfigs = qtUseConfigs;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtOverConfigs() {
        return qtOverConfigs;
    }

    public QTContext setQtOverConfigs(Map<Long, List<DynamicObject>> qtOverConfigs) {
        this.qtOverConfigs = qtOverConfigs;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtCarryDownConfigs() {
        return qtCarryDownConfigs;
    }

    public QTContext setQtCarryDownConfigs(Map<Long, List<DynamicObject>> qtCarryDownConfigs) {
        this.qtCarryDownConfigs = qtCarryDownConfigs;
        return this;
    }

    public Map<Long, List<DynamicObject>> getInConvert() {
        return inConvert;
    }

    public QTContext setInConvert(Map<Long, List<DynamicObject>> inConvert) {
        this.inConvert = inConvert;
        return this;
    }

    public Map<Long, List<DynamicObject>> getToConvert() {
        return toConvert;
    }

    public QTContext setToConvert(Map<Long, List<DynamicObject>> toConvert) {
        this.toConvert = toConvert;
        return this;
    }

    public Map<Long, List<DynamicObject>> getRuleHisListMap() {
        return ruleHisListMap;
    }

    public QTContext setRuleHisListMap(Map<Long, List<DynamicObject>> ruleHisListMap) {
        this.ruleHisListMap = ruleHisListMap;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Returns void, unlike the map setters, so it cannot be used in the middle of a setter chain;
     * setEndDate is the same.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}

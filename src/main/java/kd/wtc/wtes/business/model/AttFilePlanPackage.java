/*
 * Holds nine maps, each keyed by attendance file id and giving a time sequence of one kind of plan
 * or package for that file, with plain getters and setters and no logic of its own. Maps are
 * stored and returned as the same instances, so a caller that changes a returned map changes what
 * this object holds, and any map never set stays null.
 */
package kd.wtc.wtes.business.model;

import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlqt.QTScheme;

/**
 * 档案方案包
 */
public class AttFilePlanPackage {

    /**
     * 数据Map：档案id -> 方案内容
     */
    private Map<Long, TimeSeqBo<VaAttPackage>> attFileVpMap;
    /**
     * Each of these maps uses the same file-id key as attFileVpMap and holds a different plan
     * type.
     */
    private Map<Long, TimeSeqBo<TbAttPackage>> attFileTpMap;
    private Map<Long, TimeSeqBo<OtAttPackage>> attFileOtpMap;
    private Map<Long, TimeSeqBo<ExAttPackage>> attFileExpMap;
    private Map<Long, TimeSeqBo<IncrDecrPlan>> attFileIdpMap;
    private Map<Long, TimeSeqBo<AttPlan>> attFileAttMap;
    private Map<Long, TimeSeqBo<QTScheme>> attFileQtMap;
    private Map<Long, TimeSeqBo<AdPlanPackage>> attFileAdMap;
    private Map<Long, TimeSeqBo<FormulaPlanPackage>> attFileFormulaPlanMap;


    public Map<Long, TimeSeqBo<VaAttPackage>> getAttFileVpMap() {
        return attFileVpMap;
    }

    /**
     * Accepts a map whose values are any subtype of the sequence type and stores it through an
     * unchecked cast, so callers can pass a map of a TimeSeqBo subtype without copying it.
     */
    public void setAttFileVpMap(Map<Long, ? extends TimeSeqBo<VaAttPackage>> attFileVpMap) {
        this.attFileVpMap = (Map<Long, TimeSeqBo<VaAttPackage>>) attFileVpMap;
    }

    public Map<Long, TimeSeqBo<TbAttPackage>> getAttFileTpMap() {
        return attFileTpMap;
    }

    /**
     * Stores the given map as is; passing null clears it.
     */
    public void setAttFileTpMap(Map<Long, TimeSeqBo<TbAttPackage>> attFileTpMap) {
        this.attFileTpMap = attFileTpMap;
    }

    public Map<Long, TimeSeqBo<OtAttPackage>> getAttFileOtpMap() {
        return attFileOtpMap;
    }

    public void setAttFileOtpMap(Map<Long, TimeSeqBo<OtAttPackage>> attFileOtpMap) {
        this.attFileOtpMap = attFileOtpMap;
    }

    public Map<Long, TimeSeqBo<ExAttPackage>> getAttFileExpMap() {
        return attFileExpMap;
    }

    /**
     * Same wildcard-and-cast pattern as setAttFileVpMap.
     */
    public void setAttFileExpMap(Map<Long, ? extends TimeSeqBo<ExAttPackage>> attFileExpMap) {
        this.attFileExpMap = (Map<Long, TimeSeqBo<ExAttPackage>>) attFileExpMap;
    }

    public Map<Long, TimeSeqBo<IncrDecrPlan>> getAttFileIdpMap() {
        return attFileIdpMap;
    }

    public void setAttFileIdpMap(Map<Long, TimeSeqBo<IncrDecrPlan>> attFileIdpMap) {
        this.attFileIdpMap = attFileIdpMap;
    }

    public Map<Long, TimeSeqBo<AttPlan>> getAttFileAttMap() {
        return attFileAttMap;
    }

    public void setAttFileAttMap(Map<Long, TimeSeqBo<AttPlan>> attFileAttMap) {
        this.attFileAttMap = attFileAttMap;
    }

    public Map<Long, TimeSeqBo<AdPlanPackage>> getAttFileAdMap() {
        return attFileAdMap;
    }

    public void setAttFileAdMap(Map<Long, TimeSeqBo<AdPlanPackage>> attFileAdMap) {
        this.attFileAdMap = attFileAdMap;
    }

    public Map<Long, TimeSeqBo<QTScheme>> getAttFileQtMap() {
        return attFileQtMap;
    }

    /**
     * Same wildcard-and-cast pattern as setAttFileVpMap.
     */
    public void setAttFileQtMap(Map<Long, ? extends TimeSeqBo<QTScheme>> attFileQtMap) {
        this.attFileQtMap = (Map<Long, TimeSeqBo<QTScheme>>) attFileQtMap;
    }

    public Map<Long, TimeSeqBo<FormulaPlanPackage>> getAttFileFormulaPlanMap() {
        return attFileFormulaPlanMap;
    }

    public void setAttFileFormulaPlanMap(Map<Long, TimeSeqBo<FormulaPlanPackage>> attFileFormulaPlanMap) {
        this.attFileFormulaPlanMap = attFileFormulaPlanMap;
    }
}

/*
 * Holds one quota cycle setting result: either a failure with an error message, or a success
 * carrying rest periods, the two attendance item ids and an optional use config.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;

public class QuotaCycInfo {

    private List<CircleRestVo> restVos;

    private boolean successFlag;

    private String errorMsg;

    private long enjoyAttItem;

    private long usableAttItem;

    private QTUseConfig qtUseConfig;

    /**
     * The failure form: rest periods are an empty list rather than null, and successFlag is false,
     * so the bill calculation filters it out.
     */
    public QuotaCycInfo(String errorMsg) {
        this.restVos = Collections.emptyList();
        this.successFlag = false;
        this.errorMsg = errorMsg;
    }

    public QuotaCycInfo(List<CircleRestVo> restVos, long enjoyAttItem, long usableAttItem) {
        this.restVos = restVos;
        this.successFlag = true;
        this.errorMsg = null;
        this.enjoyAttItem = enjoyAttItem;
        this.usableAttItem = usableAttItem;
        this.qtUseConfig = null;
    }

    /**
     * The success form with a use config; the three-argument form leaves the config null.
     */
    public QuotaCycInfo(List<CircleRestVo> restVos, long enjoyAttItem, long usableAttItem, QTUseConfig qtUseConfig) {
        this.restVos = restVos;
        this.successFlag = true;
        this.errorMsg = null;
        this.enjoyAttItem = enjoyAttItem;
        this.usableAttItem = usableAttItem;
        this.qtUseConfig = qtUseConfig;
    }

    public List<CircleRestVo> getRestVos() {
        return restVos;
    }

    public boolean isSuccessFlag() {
        return successFlag;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getEnjoyAttItem() {
        return enjoyAttItem;
    }

    public long getUsableAttItem() {
        return usableAttItem;
    }

    public QTUseConfig getQtUseConfig() {
        return qtUseConfig;
    }
}

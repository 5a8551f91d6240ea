/*
 * Builds the quota calculation context handed to extensions. The date, file id, person id and init
 * params come from a QuotaContextStd when one is given, and otherwise from a RuleParam plus a
 * separate file id.
 */
package kd.wtc.wtes.business.ext.core.chain;

import java.time.LocalDate;
import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.QteContextExt;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.ruleengine.RuleParam;

public class QteContextExtImpl implements QteContextExt {

    private LocalDate chainDate;
    private long attFileBoId;
    private long attPersonId;
    private Map<String, Object> initParams;


    /**
     * When qtContext is null, ruleParam must be non-null and fileBoId must not be null, because
     * fileBoId is unboxed into a long field.
     */
    public QteContextExtImpl(QuotaContextStd qtContext, RuleParam ruleParam, Long fileBoId) {
        this.chainDate = qtContext != null ? qtContext.getChainDate() : ruleParam.getChainDate();
        this.attFileBoId = qtContext != null ? qtContext.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId() : fileBoId;
        this.attPersonId = qtContext != null ? qtContext.getAttPersonId() : ruleParam.getPersonId();
        this.initParams = qtContext != null ? qtContext.getInitParams() : ruleParam.getInitParams();
    }


    @Override
    public LocalDate getCalculateDate() {
        return chainDate;
    }

    @Override
    public long getAttPersonId() {
        return attPersonId;
    }

    @Override
    public long getAttFileBoId() {
        return attFileBoId;
    }

    @Override
    public Map<String, Object> getInitMap() {
        return initParams;
    }

    @Override
    public Object getExtInItData() {
        // Returns null when the init map has no QT_EXT_PARAM entry, and throws if initParams
        // itself is null.
        return initParams.get("QT_EXT_PARAM");
    }
}

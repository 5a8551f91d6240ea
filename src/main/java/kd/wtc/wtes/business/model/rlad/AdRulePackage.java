/*
 * Represents a time-sequence version of an abnormality rule that holds its AdConfigPackage. The
 * constructor hands timeSeqInfo to AbstractTimeSeqVersion and also keeps its own final reference,
 * which the getTimeSeqInfo override returns. Both fields are fixed at construction.
 */
package kd.wtc.wtes.business.model.rlad;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * @Description 异常定位规则详情
 */
public class AdRulePackage extends AbstractTimeSeqVersion implements TimeSeqVersion {

    private static final long serialVersionUID = -3110595477267390430L;
    private final TimeSeqInfo timeSeqInfo;

    private final AdConfigPackage adConfigPackage;

    public AdRulePackage(TimeSeqInfo timeSeqInfo, AdConfigPackage adConfigPackage) {
        super(timeSeqInfo);
        this.timeSeqInfo = timeSeqInfo;
        this.adConfigPackage = adConfigPackage;
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return this.timeSeqInfo;
    }

    public AdConfigPackage getAdConfigPackage() {
        return adConfigPackage;
    }


}

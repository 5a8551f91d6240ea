/*
 * Contract for loading the dated versions of a set of rules of one type, keyed by rule id, for the
 * period in an InitParam.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;

public interface IRuleInitializer {

    Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initRequest);
}

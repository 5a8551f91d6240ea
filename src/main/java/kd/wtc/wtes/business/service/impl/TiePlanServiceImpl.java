/*
 * Scheme service whose default-scheme lookup returns null.
 */
package kd.wtc.wtes.business.service.impl;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.scheme.TieScheme;

/**
 * 时间计算方案
 */
public class TiePlanServiceImpl implements ITieSchemeService {
    /**
     * Callers get null here, so they must handle having no default scheme.
     */
    @Override
    public TimeSeqBo<TieScheme> getDefaultTieScheme() {
        return null;
    }

}

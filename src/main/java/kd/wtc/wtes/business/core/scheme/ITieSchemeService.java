package kd.wtc.wtes.business.core.scheme;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * description: 方案服务类
 *
 * 除了以下方式以外不需要用其他方式获取方案
 * 1、通过TieRequest获取
 * 2、通过任务触发获取
 * 3、通过单据触发获取
 *
 */
public interface ITieSchemeService {

    /**
     * 获取没有时间编码、没有日期的默认方案
     * 该方法可能会去除
     *
     * @return 默认方案
     */
    @Deprecated
    TimeSeqBo<TieScheme> getDefaultTieScheme();

}

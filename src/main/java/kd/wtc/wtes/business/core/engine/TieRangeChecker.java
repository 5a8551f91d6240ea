/*
 * Contract for deciding which attendance subjects a TieRequest covers: set the request, call
 * check, then read the included subjects, the excluded subjects, the exclusion message and the
 * person ranges.
 */
package kd.wtc.wtes.business.core.engine;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;

/**
 * 考勤范围确认
 *
 */
public interface TieRangeChecker {

    /**
     * 设置请求上下文
     * @param request TieRequest
     */
    void setTieRequest(TieRequest request);

    /**
     * 执行范围校验
     */
    void check();

    /**
     * 返回确定后排除的错误信息
     * @return 排除信息
     */
    String getExcludeMessage();

    List<AttSubject> getAttSubjects();

    List<AttExcludeSubject> getAttExcludeSubject();

    Map<Long, List<AttPersonRange>> getPersonRangeMap();

}

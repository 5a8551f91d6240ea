/*
 * Carries the inputs of one parameter-initialisation step: the attendance person ids, a start and
 * end date, the originating TieRequest and, optionally, attendance subjects. It exposes them
 * through both InitParam and TieRequestExt. Both constructors reject null ids, dates or request
 * with a bare NullPointerException, but only the five-argument constructor sets attSubjects. Extra
 * parameters gathered during initialisation go into one map owned by the instance. putInitParams
 * writes to that map and getInitParams hands out the same live map. The nationality id is read
 * from the request on each call.
 */
package kd.wtc.wtes.business.core.init;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * description: 默认实现
 */
public class InitParamRequest implements InitParam,TieRequestExt {

    /**
     * 考勤人员
     */
    private final List<Long> attPersonIds;
    /**
     * 开始日期
     */
    private final LocalDate startDate;
    /**
     * 结束日期
     */
    private final LocalDate endDate;

    private final TieRequest request;

    /**
     * Created once per instance and never replaced, so values added through putInitParams and
     * through the map returned by getInitParams land in the same place.
     */
    private final Map<String, Object> initParams = new HashMap<>(16);

    /**
     * 考勤主体
     */
    private List<AttSubject> attSubjects;

    public InitParamRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, TieRequest request,
                            List<AttSubject> attSubjects) {
        if (attPersonIds == null) {
            throw new NullPointerException();
        }
        if (startDate == null) {
            throw new NullPointerException();
        }
        if (endDate == null) {
            throw new NullPointerException();
        }
        if (request == null) {
            throw new NullPointerException();
        }
        this.attPersonIds = attPersonIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.request = request;
        this.attSubjects = attSubjects;
    }

    /**
     * This constructor leaves attSubjects null, so getAttFileBoIdList and getAttSubjects only give
     * subject data for instances built with the five-argument constructor.
     */
    public InitParamRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, TieRequest request) {
        if (attPersonIds == null) {
            throw new NullPointerException();
        }
        if (startDate == null) {
            throw new NullPointerException();
        }
        if (endDate == null) {
            throw new NullPointerException();
        }
        if (request == null) {
            throw new NullPointerException();
        }
        this.attPersonIds = attPersonIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.request = request;
    }

    @Override
    @NotNull
    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    @Override
    @NotNull
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    @NotNull
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    @NotNull
    public TieRequest getRequest() {
        return request;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    @Override
    public List<Long> getAttFileBoIdList() {
        // Duplicates are removed within each subject but not across subjects. For example, subject
        // A with bo ids [5, 5, 7] and subject B with [7] give [5, 7, 7].
        List<Long> allFileBoIdList = Lists.newArrayListWithExpectedSize(attSubjects.size());
        for (AttSubject attSubject : attSubjects) {
            List<Long> attFileBoIdList = attSubject.getAttFileBos().stream().map(AttSubject.AttFileBo::getAttFileBoid)
                    .distinct().collect(Collectors.toList());
            allFileBoIdList.addAll(attFileBoIdList);
        }
        return allFileBoIdList;
    }

    @Override
    public long getNationalityId() {
        return request.getNationalityId();
    }

    /**
     * putAll overwrites any existing key with the new value.
     */
    public void putInitParams(Map<String, Object> params) {
        initParams.putAll(params);
    }

    public List<AttSubject> getAttSubjects() {
        return attSubjects;
    }

    /**
     * attSubjects and the collected initParams are not part of this text.
     */
    @Override
    public String toString() {
        return "InitParamRequest{" +
                "attPersonIds=" + attPersonIds +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", request=" + request +
                '}';
    }
}

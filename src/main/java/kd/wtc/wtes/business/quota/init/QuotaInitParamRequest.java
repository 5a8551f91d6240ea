/*
 * Carries the inputs that a quota parameter initializer receives: person ids, a date range and the
 * quota request, all required non-null at construction. Callers can add extra key-value parameters
 * to a mutable map through putInitParams, and read them back through getInitParams. An optional
 * list of attendance person ranges is set only by the five-argument constructor, and
 * getAttFileBoIdList derives its ids from that list.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtbs.common.model.AbstractExtendableObj;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.common.lang.NotNull;

public class QuotaInitParamRequest extends AbstractExtendableObj implements InitParam {

    private final List<Long> attPersonIds;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final QuotaRequest request;
    /**
     * Extra parameters collected by putInitParams; 16 is only an initial capacity.
     */
    private final Map<String, Object> initParams = new HashMap<>(16);

    /**
     * Stays null when the deprecated four-argument constructor is used.
     */
    private List<AttPersonRange> attSubjects;

    @Deprecated
    public QuotaInitParamRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, QuotaRequest request) {
        // A bare NullPointerException on any missing core argument is what lets the NotNull
        // getters hold.
        if (attPersonIds == null || startDate == null || endDate == null || request == null) {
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
    public QuotaRequest getRequest() {
        return request;
    }

    @Override
    public Map<String, Object> getInitParams() {
        // Returns the live map, so changes made through it are seen by every holder of this
        // request.
        return initParams;
    }

    public void putInitParams(Map<String, Object> params) {
        // Merges into the map; a key already present takes the value from params.
        initParams.putAll(params);
    }

    @Override
    public String toString() {
        // Leaves out initParams and attSubjects.
        return "InitParamRequest{" +
                "attPersonIds=" + attPersonIds +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", request=" + request +
                '}';
    }

    public List<AttPersonRange> getAttSubjects() {
        return attSubjects;
    }

    @Override
    public List<Long> getAttFileBoIdList() {
        // Requires attSubjects to be set, which only the five-argument constructor does; the
        // result has one id per range, in list order, duplicates kept.
        return attSubjects.stream().map(AttPersonRange::getAttFileBaseBoId).collect(Collectors.toList());
    }

    @Override
    public long getNationalityId() {
        // Fixed at 0 for quota requests.
        return 0;
    }

    public QuotaInitParamRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, QuotaRequest request, List<AttPersonRange> attPersonList) {
        if (attPersonIds == null || startDate == null || endDate == null || request == null) {
            throw new NullPointerException();
        }
        this.attPersonIds = attPersonIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.request = request;
        // Unlike the four core arguments, this list is not null-checked.
        this.attSubjects = attPersonList;
    }
}

/*
 * Loads every valid history version of attendance item specs over the accounted period range and
 * groups the versions by business id. Each group becomes a TimeSeqBo, and the collection is
 * wrapped in AttItemSpecData. getAttItemSpecMap widens the range to the earliest and latest
 * accounted periods in the "ATT_PERIOD" table. listTimeSeqBo builds the sequences and records the
 * ids of groups that fail. init turns any recorded ids into a WARNING on a partial result instead
 * of failing the whole step.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.service.AttItemSpecServiceImpl;
import kd.wtc.wtes.business.service.IAttItemSpecService;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.CollectionUtils;

public class TieInitializerAttItemSpec implements TieParamInitializer {

    /**
     * Defaults to AttItemSpecServiceImpl; the other constructor or the setter can replace it.
     */
    protected IAttItemSpecService attItemSpecService;

    public TieInitializerAttItemSpec(IAttItemSpecService attItemSpecService) {
        this.attItemSpecService = attItemSpecService;
    }

    public TieInitializerAttItemSpec() {
        this.attItemSpecService = new AttItemSpecServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        // Filled by listTimeSeqBo with the business ids whose sequence could not be built.
        List<Long> warnInfoList = new LinkedList<>();

        Map<Long, List<AttItemSpec>> bo2His = getAttItemSpecMap(initRequest);
        List<TimeSeqBo<AttItemSpec>> attItemSpecsBo = listTimeSeqBo(bo2His, warnInfoList);
        AttItemSpecData attItemSpecData = AttItemSpecData.of(attItemSpecsBo);

        // Any failed id downgrades the result to partial; the data still holds every sequence that
        // did build.
        if (CollectionUtils.isNotEmpty(warnInfoList)) {
            String warnInfo = getWarnInfo(warnInfoList);
            return InitParamResult.partial(attItemSpecData, new TieMessageStd(TieMsgLevel.WARNING, warnInfo));
        }

        return InitParamResult.success(attItemSpecData);
    }

    @Override
    public String category() {
        return "ATT_ITEM_SPEC";
    }

    public void setAttItemSpecService(IAttItemSpecService attItemSpecService) {
        this.attItemSpecService = attItemSpecService;
    }

    private Map<Long, List<AttItemSpec>> getAttItemSpecMap(InitParam initRequest) {
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        Optional<PerAttPeriod> optionalMin = attPeriodTable.getAccountMinAttPeriodBeginDate();
        // Uses the begin date of the earliest accounted period when one exists, else the request
        // start; the end date is chosen the same way from the latest period.
        LocalDate periodStartDate = optionalMin.isPresent() ? WTCDateUtils.toLocalDate(optionalMin.get().getPerAttBeginDate()) : initRequest.getStartDate();
        Optional<PerAttPeriod> optionalMax = attPeriodTable.getAccountMaxAttPeriodEndDate();
        LocalDate periodEndDate = optionalMax.isPresent() ? WTCDateUtils.toLocalDate(optionalMax.get().getPerAttEndDate()) : initRequest.getEndDate();

        List<AttItemSpec> attItemSpecs = attItemSpecService.listValidHisVersionsInRangeDate(periodStartDate, periodEndDate);
        // An empty query returns an empty map, which leads to empty data and a plain success
        // result.
        if (attItemSpecs.isEmpty()) return Collections.emptyMap();
        // groupingBy builds a HashMap, so group order, and with it the order of ids in any
        // warning, is not fixed.
        return attItemSpecs.stream()
                .collect(Collectors.groupingBy(TimeSeqVersion::getBid));
    }

    private List<TimeSeqBo<AttItemSpec>> listTimeSeqBo(Map<Long, List<AttItemSpec>> bo2His, List<Long> warnInfoList) {
        List<TimeSeqBo<AttItemSpec>> attItemSpecsBo = new ArrayList<>(bo2His.size());
        bo2His.forEach((bid, attItemSpecs) -> {
            try {
                // The first version decides the kind: with time-sequence info the whole group
                // becomes one multi-version sequence; without it only this first version is kept
                // and the rest of the group is ignored.
                AttItemSpec attItemSpec = attItemSpecs.get(0);
                TimeSeqBo<AttItemSpec> timeSeqBo = attItemSpec.hasTimeSeqInfo() ? TimeSeqBo.ofMultiTimeSeq(attItemSpecs) : TimeSeqBo.ofNonTimeSeq(attItemSpec);
                attItemSpecsBo.add(timeSeqBo);
            } catch (Exception e) {
                warnInfoList.add(bid);
            }
        });
        return attItemSpecsBo;
    }

    private String getWarnInfo(List<Long> warnInfoList) {
        // Failed ids 11 and 12 give "attItemSpec happen exception, key:[11,12]".
        return new StringBuilder("attItemSpec happen exception, key:[")
                .append(StringUtils.join(warnInfoList, ","))
                .append("]")
                .toString();
    }
}

/*
 * Builds the per-person roster (shift schedule) table that later calculation steps use. initData
 * reads the attendance period table (ATT_PERIOD) and the attendance file cabinet (ATT_FILE) from
 * the already-filled init params. It then queries duty shifts for the batch's attendance files
 * over the requested range, widened by two days on each side, plus five days around every period
 * start, and loads shift specifications for every shift id found. Shifts are grouped by person and
 * turned into a date-keyed Roster map, dropping rows whose attendance file does not match that
 * date, and the maps are wrapped in a ShiftTable. init turns business errors into an exclusion
 * result instead of an exception.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.lang.WTCErrorCodes;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.service.ShiftService;
import kd.wtc.wtes.business.std.TieMessageStd;

/**
 * 排班初始化参数
 */
public class TieInitializerRoster implements TieParamInitializer {

    private static final Log logger = LogFactory.getLog(TieInitializerRoster.class);

    /**
     * Converts the day to a Date and moves it by value days, backwards when negative; value -2
     * applied to day 10 gives day 8.
     */
    private Date getINbDay(LocalDate localDate, int value) {
        Date oneDay = WTCDateUtils.toDate(localDate);
        return HRDateTimeUtils.addDay(oneDay, value);
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        try {
            return initData(initRequest);
        } catch (WTCBizException wtcBizException) {
            // A business error excludes the batch with an ERROR message instead of failing the
            // run; the oversize-query code gets a localized hint to narrow the calculation date
            // range or push back the earliest allowed recalculation date in the attendance file.
            logger.info("TieInitializerRoster.wtcBizException.{},{}", wtcBizException.getErrorCode(), wtcBizException.getMessage());
            if (wtcBizException.getErrorCode() != null && WTCErrorCodes.QUERY_OVER_MAX_SIZE.getCode().equals(wtcBizException.getErrorCode().getCode())) {
                String overMaxSizeTip = ResManager.loadKDString("该批次档案需要获取的排班信息数据量过大，请缩减核算日期范围，或推迟考勤档案中的“最早允许重算日期”，以减缓数据压力。", "TieInitializerRoster_0", "wtc-wtes-business");
                return InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.ERROR, overMaxSizeTip));
            }
            return InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.ERROR, wtcBizException.getMessage()));
        } catch (Exception ex) {
            // Any other failure is logged with its stack trace and rethrown as KDBizException
            // carrying only the message.
            logger.warn("TieInitializerRoster.warn", ex);
            throw new KDBizException(ex.getMessage());
        }
    }

    /**
     * Requires ATT_PERIOD and ATT_FILE entries in the init params; the casts read results that
     * earlier initializers must already have stored.
     */
    private InitParamResult initData(InitParam initRequest) {
        List<Long> attPersonIds = initRequest.getAttPersonIds();

        // 获取考勤期间表信息（用来获取起始日期）
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        // Gets the attendance-period start dates for these persons within the request's start and
        // end dates; each one anchors extra query days below.
        Set<LocalDate> eachPerAttBeginDate = attPeriodTable.getEachPerAttBeginDate(Sets.newHashSet(initRequest.getAttPersonIds()),
                initRequest.getStartDate(), initRequest.getEndDate());

        logger.debug("TieInitializerRoster init attFile initRequest attPersonIds {},startDate{},endDate{}",
                attPersonIds, initRequest.getStartDate(), initRequest.getEndDate());

        // Adds five days around each period start, two before and two after, so a start on day 10
        // adds days 8, 9, 10, 11 and 12; the set drops overlaps when starts are close together.
        Set<Date> allQueryDate = Sets.newHashSetWithExpectedSize(eachPerAttBeginDate.size());
        for (LocalDate localDate : eachPerAttBeginDate) {
            allQueryDate.add(getINbDay(localDate, -1));
            allQueryDate.add(getINbDay(localDate, -2));
            allQueryDate.add(getINbDay(localDate, 1));
            allQueryDate.add(getINbDay(localDate, 2));
            allQueryDate.add(WTCDateUtils.toDate(localDate));
        }
        // The continuous window is widened by two days on each side, the same margin used around
        // period starts; a request for days 10 to 20 queries days 8 to 22.
        Date startDate = getINbDay(initRequest.getStartDate(), -2);
        Date endDate = getINbDay(initRequest.getEndDate(), 2);
        Map<Long, List<DutyShift>> shiftDutyMap = new HashMap<>(16);
        // An empty person list ends the step with a WARNING exclusion before any shift query is
        // made.
        if (null == attPersonIds || attPersonIds.isEmpty()) {
            return InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.WARNING, "TieInitializerRoster.init.param is null"));
        }

        logger.debug("TieInitializerRoster init step 1, allQueryDate size: {}", allQueryDate.size());

        // The shift query runs while holding the monitor of the request's start-date object, so
        // concurrent calls that share that same LocalDate instance query one at a time.
        synchronized (initRequest.getStartDate()) {
            // 3-4 查询排班信息
            List<Long> attFileBoIdList = initRequest.getAttFileBoIdList();
            logger.debug("TieInitializerRoster init step 3, attFileBoIdList size: {}", attFileBoIdList.size());
            // Fetches duty shifts for the listed attendance files over the widened window and for
            // each extra day in the set.
            DutyShiftResponse shiftResponse = EvaluationServiceHelper.getDutyShiftByAttFileBoIdWithDateList(attFileBoIdList, startDate, endDate, new ArrayList<>(allQueryDate));
            logger.debug("TieInitializerRoster init step 4, shiftResponse");
            shiftDutyMap = shiftResponse.getDutyShiftMap();
            logger.debug("TieInitializerRoster init step 5, shiftDutyMap");
        }

        // 查询班次配置表信息
        Map<Long, ShiftTableSingle> shiftTableMap = Maps.newHashMapWithExpectedSize(shiftDutyMap.size());
        //遍历获取shiftId
        Set<Long> shiftSets = Sets.newHashSetWithExpectedSize(shiftDutyMap.size());
        // Collects distinct shift ids across all returned lists, so each shift's specification is
        // requested once.
        for (List<DutyShift> value : shiftDutyMap.values()) {
            shiftSets.addAll(value.stream().map(DutyShift::getShiftId).collect(Collectors.toSet()));
        }
        logger.debug("TieInitializerRoster init step 6, shiftSets:{}", shiftSets);
        // Specifications use the same widened window; a shift id absent from this map gives its
        // roster a null spec sequence.
        Map<Long, TimeSeqBo<ShiftSpec>> shiftSeqMap = ShiftService.getShiftByIds(shiftSets, startDate, endDate);
        logger.debug("TieInitializerRoster init step 7, shiftSeqMap size:{}", shiftSeqMap.size());

        // The response map is flattened and regrouped by attendance person id, so each person
        // yields exactly one ShiftTableSingle.
        List<DutyShift> list = shiftDutyMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());

        //考勤档案，用于校验排班对应的档案是否存在
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        Map<Long, List<DutyShift>> map = list.stream().collect(Collectors.groupingBy(DutyShift::getAttPersonId));

        for (Map.Entry<Long, List<DutyShift>> entries : map.entrySet()) {
            List<DutyShift> dutyShiftList = entries.getValue();
            // Starts at 0 and is overwritten by every row, including skipped ones; all rows in a
            // group share one person id, so it ends equal to the group key.
            Long attPerSonId = 0L;
            //LocalDate   (ROSTER_DATE)
            Map<LocalDate, Roster> rosterSpecMap = Maps.newHashMapWithExpectedSize(dutyShiftList.size());
            for (DutyShift dutyShift : dutyShiftList) {
                attPerSonId = dutyShift.getAttPersonId();
                Long attFileBaseBoId = dutyShift.getAttFileBaseBoId();
                long shiftId = dutyShift.getShiftId();
                // Rows with no attendance file id or a zero shift id carry no schedule and are
                // skipped.
                if (attFileBaseBoId == null || shiftId == 0) {
                    continue;
                }
                LocalDate rosterLocalDate = WTCDateUtils.toLocalDate(dutyShift.getRosterDate());
                // Keeps only rows for which the cabinet has a file matching this person, roster
                // date and file id; all other rows are dropped.
                AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPerSonId, rosterLocalDate, attFileBaseBoId);
                if (attFileModel == null) {
                    continue;
                }
                TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo = shiftSeqMap.get(shiftId);
                // When a day already has a roster, a type "1" roster with a non-empty spec
                // sequence is kept and later rows for that day are ignored; any other existing
                // roster is replaced by the later row.
                Roster roster = rosterSpecMap.get(rosterLocalDate);
                if (null != roster) {
                    String rosterType = roster.getRosterType();
                    TimeSeqBo<ShiftSpec> temp = roster.getShiftSpecTimeSeqBo();
                    if ("1".equals(rosterType) && !temp.isEmpty()) {
                        continue;
                    }
                }
                // 日期类型
                DateType dateTypeModel = dutyShift.getDateTypeModel();
                DateType originDateTypeModel = dutyShift.getOriginDateTypeModel();
                DateAttribute dateAttribute = dutyShift.getDateAttribute();
                DateAttribute orginDateAttribute = dutyShift.getOrginDateAttribute();

                // Builds the day's Roster from the shift row; the date type and the date
                // attributes are set only when the row has them.
                Roster.Builder builder = Roster.with()
                        .rosterDate(rosterLocalDate)
                        .rosterType(dutyShift.getRosterType())
                        .holiday(dutyShift.getHoliday())
                        .shiftSpecTimeSeqBo(shiftSpecTimeSeqBo);
                if (dateTypeModel != null) {
                    // Creates a fresh DateType from the row's id, number, names and locale name,
                    // passing null as the fifth argument.
                    builder = builder.dateType(DateType.of(dateTypeModel.getId(), dateTypeModel.getNumber(), dateTypeModel.getName(), dateTypeModel.getChineseName(), null, dateTypeModel.getOrmLocaleName()));
                }
                if (dateAttribute != null) {
                    builder = builder.dateAttribute(dateAttribute);
                }
                if (originDateTypeModel != null) {
                    // The original date type carries only its id and number; its names are not
                    // copied.
                    builder = builder.originDateTypeModel(DateType.of(originDateTypeModel.getId(), originDateTypeModel.getNumber(), null));
                }
                if (orginDateAttribute != null) {
                    builder = builder.orginDateAttribute(orginDateAttribute);
                }

                rosterSpecMap.put(rosterLocalDate, builder.build());
            }
            // Each person gets an entry even when all of their rows were skipped, in which case
            // the roster map is empty.
            ShiftTableSingle shiftTableSingle = ShiftTableSingle.with()
                    .attPersonId(attPerSonId)
                    .rosterSpecMap(rosterSpecMap)
                    .build();
            shiftTableMap.put(attPerSonId, shiftTableSingle);
        }

        logger.debug("TieInitializerRoster init step 8, shiftTableMap size:{}", shiftTableMap.size());
        // Debug-only lookup that logs the first requested person's shift spec on the start date,
        // or on the end date when the start date is null.
        LocalDate date = initRequest.getStartDate() == null ? initRequest.getEndDate() : initRequest.getStartDate();
        // 调试输出
        if (!initRequest.getAttPersonIds().isEmpty()) {
            ShiftTableSingle shiftTableSingle = shiftTableMap.get(initRequest.getAttPersonIds().get(0));
            if (shiftTableSingle != null && logger.isDebugEnabled()) {
                logger.debug("shiftTableSingle by date, date = {}, ", shiftTableSingle.getShiftSpec(date));
            }
        }
        logger.debug("TieInitializerRoster init step 9 end");

        // The ShiftTable is keyed by attendance person id.
        return InitParamResult.success(new ShiftTable(shiftTableMap));
    }


    @Override
    public String category() {
        // ROSTER matches the key under which TieInitializerVpBillTimeBucket reads this ShiftTable
        // from the init params.
        return "ROSTER";
    }

}

/*
 * Loads a person's effective logic card records for the request's date range during construction,
 * querying multi cards and then once cards. It indexes them by person ID and shift belong date.
 * Alongside, it keeps a flag for each person and date that has any card record, including records
 * without a specific time, which produce no LogicCard. Within a date's list, multi cards come
 * before once cards because they are cached first. The getters hand out the internal maps
 * themselves, so changes by callers affect later lookups.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.ext.utils.TieInitExtUtil;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.service.ILogicCardQueryService;
import kd.wtc.wtes.business.service.LogicCardQueryServiceImpl;

/**
 * 逻辑卡数据初始化后统一缓存于此。
 */
public class LogicCardData {
    Log logger = LogFactory.getLog(LogicCardData.class);
    public static final String KEY_ATT_PERSON = "attperson";
    public static final String KEY_SPECIFIC_TIME = "specifictime";
    //员工ID -> 班次归属日期 -> 逻辑卡列表，员工放在最外层。
    private Map<Long, Map<LocalDate, List<LogicCard>>> cache;
    //用于存储员工某天是否匹配到打卡记录。
    private Map<Long, Map<LocalDate, Boolean>> cardMatchMap;

    /**
     * Each ext-key set is handed to its query and then to the matching cache call, so whatever the
     * query leaves in it drives the extension attributes built for that card kind.
     */
    public LogicCardData(InitParam initRequest) {
        this.cache = new HashMap<>();
        this.cardMatchMap = new HashMap<>();
        List<Long> attPersonIds = initRequest.getAttPersonIds();
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        ILogicCardQueryService logicCardQueryService = new LogicCardQueryServiceImpl();
        //查询有效的多次卡。
        final Set<String> multiExtKeys = Sets.newHashSet();
        DynamicObject[] mutiCardDyns = logicCardQueryService.queryEffectiveMutiCard(attPersonIds,
                WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate), multiExtKeys);

        //查询有效的一次卡
        final Set<String> onceExtKeys = Sets.newHashSet();
        DynamicObject[] onceCardDyns = logicCardQueryService.queryEffectiveOnceCard(attPersonIds,
                WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate), onceExtKeys);
        //缓存多次卡数据
        cacheEffectiveCardByDynamicObjects(mutiCardDyns, multiExtKeys, true);
        //缓存一次卡数据
        cacheEffectiveCardByDynamicObjects(onceCardDyns, onceExtKeys, false);

    }

    /**
     * 缓存原始LogicCard数据在内存当中
     */
    private void cacheEffectiveCardByDynamicObjects(DynamicObject[] dynamicObjects, Set<String> extKeys, boolean isMultiCard) {
        for (DynamicObject dynamicObject : dynamicObjects) {

            Date finalCheckDate = dynamicObject.getDate("shiftbelongdate");
            LocalDate finalCheckLocalDate = WTCDateUtils.toLocalDate(finalCheckDate);
            Long personId = dynamicObject.getLong(KEY_ATT_PERSON + ".id");
            // The match flag is set before the specific-time check, so a date can count as matched
            // yet have no cards in the cache.
            Map<LocalDate, Boolean> singlePersonPunchCardMap = this.cardMatchMap.computeIfAbsent(personId, (key) -> new HashMap<>(16));
            singlePersonPunchCardMap.put(finalCheckLocalDate, Boolean.TRUE);

            Date effectiveCardPoint = dynamicObject.getDate(KEY_SPECIFIC_TIME);
            if (effectiveCardPoint == null) {
                continue;
            }

            // Get-or-create for the person's date map and that date's list; both are written back
            // at the end of the iteration, even when they already existed.
            Map<LocalDate, List<LogicCard>> dateMap = this.cache.get(personId);
            if (null == dateMap) {
                dateMap = new HashMap<>(16);
            }
            List<LogicCard> effectiveCarList = dateMap.get(finalCheckLocalDate);
            if (effectiveCarList == null) {
                effectiveCarList = new ArrayList<>(10);
            }

            Date worktime = dynamicObject.getDate("worktime");
            LocalDateTime cardPointSupposed = WTCDateUtils.toLocalDateTime(worktime);

            long timeZoneId = dynamicObject.getLong("timezone");
            int timeDiff = dynamicObject.getInt("timeDif");
            Boolean isOnCard = null;
            int seq = 0;
            // Multi cards take on/off from their sequence: even seq (0, 2, …) is an on-card, odd
            // is an off-card. Once cards keep isOnCard null and seq 0.
            if (isMultiCard) {
                seq = dynamicObject.getInt("seq");
                isOnCard = (seq % 2 == 0) ? Boolean.TRUE : Boolean.FALSE;
            }
            LogicCard logicCard = new LogicCard(personId, WTCDateUtils.toLocalDateTime(effectiveCardPoint), cardPointSupposed, timeZoneId, timeDiff, isOnCard, isMultiCard, seq);
            logicCard.setExtAttribute(TieInitExtUtil.buildDataAttribute(dynamicObject, extKeys));
            // Only multi cards carry a shift ID.
            if (isMultiCard) {
                logicCard.setShiftId(dynamicObject.getLong("shift"));
            }
            effectiveCarList.add(logicCard);
            dateMap.put(finalCheckLocalDate, effectiveCarList);
            this.cache.put(personId, dateMap);
        }
    }

    /**
     * 根据员工和date查询对应的原始卡数据
     */
    public List<LogicCard> getByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        // Returns the cached list itself, or an immutable empty list when the person or date has
        // no cards, so callers must not add to the result.
        logger.debug("LogicCardData input: attpersonId{}，inDate{}", attPersonId, inDate);
        Map<LocalDate, List<LogicCard>> localDateListMap = this.cache.get(attPersonId);
        if (null == localDateListMap) {
            //找不到该员工的卡数据时返回空列表。
            return Collections.emptyList();
        }
        return localDateListMap.getOrDefault(inDate, Collections.emptyList());
    }

    public Map<Long, Map<LocalDate, List<LogicCard>>> getCache() {
        return this.cache;
    }

    public Map<Long, Map<LocalDate, Boolean>> getCardMatchMap() {
        return this.cardMatchMap;
    }

}

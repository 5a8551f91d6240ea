/*
 * Static helper that loads punch-card tag configurations valid in a date range and converts each
 * version into a PunchCardTagEntity. listValidHisVersionsCardPointInRangeDate fetches rows through
 * the platform cache using getQueryCondition. builtPunchCardTagEntity then maps each row's entry
 * lines, its optional country and its identity into the entity. No instance can be created, and no
 * state is kept.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEntity;
import kd.wtc.wtes.business.model.rlra.TimeCardRelationEntryPackage;

/**
 * 打卡点标签（时段关系、异常类型、时段类型与打卡标签的对应关系）
 */
public class CardPointUtil {

    private static final Log logger = LogFactory.getLog(CardPointUtil.class);

    private static final String ENTITY_NAME = "wtbd_tbpcrelcnf";

    /**
     * Comma-joined properties requested from loadFromCache; each entry field read in
     * builtPunchCardTagEntity appears here with its entryentity prefix.
     */
    private static final String PROPERTIES_QUERY = WTCStringUtils.join(Arrays.asList(
            "entryentity.shifttbprop", "entryentity.timecardrelation", "entryentity.punchcardtag",
            "entryentity.exceptiontype", "entryentity.timebucketidstr", "countryid", "id", "boid", "number", "bsled",
            "bsed"), ",");

    /**
     * The private constructor blocks instantiation; every member is static.
     */
    private CardPointUtil() {
    }

    /**
     * 指定日期范围内有效的历史版本
     */
    public static QFilter[] getQueryCondition(LocalDate fromDate, LocalDate toDate) {
        // Delegates to TimeSeqEntityGenerateUtils, so this class and the services that call that
        // helper filter versions the same way.
        return TimeSeqEntityGenerateUtils.getQueryCondition(fromDate, toDate);
    }

    /**
     * 场景：时效引擎批处理 过滤出 指定日期范围 有效的打卡点标签历史版本
     *
     * @param fromDate 范围开始时间
     * @param toDate   范围结束时间
     * @return 打卡点标签集合
     */
    public static List<PunchCardTagEntity> listValidHisVersionsCardPointInRangeDate(LocalDate fromDate, LocalDate toDate) {
        // The load returns a map of rows, and only its values are used.
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache(ENTITY_NAME,
                PROPERTIES_QUERY, getQueryCondition(fromDate, toDate));
        // A null or empty load yields an immutable empty list rather than null.
        if (dynamicObjectsMap == null || dynamicObjectsMap.isEmpty()) {
            return Collections.emptyList();
        }
        List<PunchCardTagEntity> result = new ArrayList<>(dynamicObjectsMap.size());
        for (DynamicObject dynamicObject : dynamicObjectsMap.values()) {
            result.add(builtPunchCardTagEntity(dynamicObject));
        }
        return result;
    }

    private static PunchCardTagEntity builtPunchCardTagEntity(DynamicObject dynamicObject) {
        List<TimeCardRelationEntryPackage> entryPackageList = new ArrayList<>(16);
        for (DynamicObject entry : dynamicObject.getDynamicObjectCollection("entryentity")) {
            // A null entry line is skipped with a warning naming the parent row's id, so one bad
            // line does not drop the whole configuration.
            if (entry == null) {
                logger.warn("built_PunchCardTag_Entity_is_null_id: {}", dynamicObject.getLong("id"));
                continue;
            }
            // The tag number stays null when the line has no tag.
            DynamicObject punchCardTag = entry.getDynamicObject("punchcardtag");
            entryPackageList.add(TimeCardRelationEntryPackage.TimeCardRelationEntryPackageBuilder.anExConfigEntryPackage()
                    .shiftTimeBucketProperty(entry.getString("shifttbprop"))
                    .timeCardRelation(entry.getString("timecardrelation"))
                    .punchCardExceptionType(entry.getString("exceptiontype"))
                    .timeBucketIdStr(entry.getString("timebucketidstr"))
                    .punchCardTag(punchCardTag == null ? null : punchCardTag.getString("number"))
                    .build());
        }
        // The builder starts from the row's time-sequence fields; country, entry lines, id and
        // number follow.
        PunchCardTagEntity.Builder<?, ?> builder = PunchCardTagEntity.withTimeSeq(
                TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject));
        DynamicObject country = dynamicObject.getDynamicObject("countryid");
        // Country is optional and stays unset when the row has none.
        if (country != null) {
            builder.country(country.getString("number"));
        }
        return builder.timeCardRelationEntryPackageList(entryPackageList)
                .id(dynamicObject.getLong("id"))
                .number(dynamicObject.getString("number"))
                .build();
    }
}

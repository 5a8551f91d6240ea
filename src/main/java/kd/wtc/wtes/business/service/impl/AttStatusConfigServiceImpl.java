/*
 * Reads attendance-status mapping configurations valid in a date range and converts each loaded
 * version into an AttStatusConfigEntity. listValidHisVersionsInRangeDate loads the rows through
 * the platform cache with a range filter. builtAttStatusConfigEntity then maps each row's entry
 * lines into AttStatusEntryPackage items, using joinNumbers to flatten the multi-select punch-card
 * and bill tags into comma-separated numbers.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.rlra.AttStatusConfigEntity;
import kd.wtc.wtes.business.model.rlra.AttStatusEntryPackage;
import kd.wtc.wtes.business.service.IAttStatusConfigService;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 考勤状态与打卡标签、考勤单据标签的关系
 */
public class AttStatusConfigServiceImpl implements IAttStatusConfigService {

    private static final Log logger = LogFactory.getLog(AttStatusConfigServiceImpl.class);

    /**
     * Entity holding the status-to-tag mapping configuration.
     */
    private static final String ENTITY_NAME = "wtbd_attstsmap";

    /**
     * Comma-joined list of properties passed to loadFromCache; a field read below but left out of
     * this list is not requested.
     */
    private static final String PROPERTIES_QUERY = WTCStringUtils.join(Arrays.asList(
            "entryentity.attstsid", "entryentity.punchcardtag", "entryentity.attendbilltag", "entryentity.pctagidstr",
            "entryentity.attbilltagidstr", "countryid", "id", "boid", "number", "bsled", "bsed"), ",");

    @Override
    public List<AttStatusConfigEntity> listValidHisVersionsInRangeDate(LocalDate fromDate, LocalDate toDate) {
        // If either date is missing, the method logs at debug level and returns an immutable empty
        // list, so callers never receive null.
        if (fromDate == null || toDate == null) {
            logger.debug("listValidHisVersionsInRangeDate_input_is_null ,fromDate:{} toDate:{}", fromDate, toDate);
            return Collections.emptyList();
        }
        // The range filter comes from TimeSeqEntityGenerateUtils, the same helper CardPointUtil
        // and ConstParamServiceImpl use, so all three select versions by one rule.
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache(ENTITY_NAME,
                PROPERTIES_QUERY, TimeSeqEntityGenerateUtils.getQueryCondition(fromDate, toDate));
        // A null or empty load is likewise turned into an empty list.
        if (dynamicObjectsMap == null || dynamicObjectsMap.isEmpty()) {
            return Collections.emptyList();
        }
        List<AttStatusConfigEntity> result = new ArrayList<>(dynamicObjectsMap.size());
        // Each loaded version becomes one entity, in the map's iteration order.
        for (DynamicObject dynamicObject : dynamicObjectsMap.values()) {
            result.add(builtAttStatusConfigEntity(dynamicObject));
        }
        return result;
    }

    private AttStatusConfigEntity builtAttStatusConfigEntity(DynamicObject dynamicObject) {
        // 16 is only an initial capacity; the list grows with the entry lines.
        List<AttStatusEntryPackage> entryPackageList = new ArrayList<>(16);
        for (DynamicObject entry : dynamicObject.getDynamicObjectCollection("entryentity")) {
            // A line without a status gives a null status number instead of failing.
            DynamicObject attStatus = entry.getDynamicObject("attstsid");
            // Tag collections are flattened with joinNumbers, while the two id strings are copied
            // as stored.
            entryPackageList.add(AttStatusEntryPackage.AttStatusEntryPackageBuilder.anExConfigEntryPackage()
                    .attStatus(attStatus == null ? null : attStatus.getString("number"))
                    .punchCardTag(joinNumbers(entry.getDynamicObjectCollection("punchcardtag")))
                    .attendanceBillTag(joinNumbers(entry.getDynamicObjectCollection("attendbilltag")))
                    .pcTagIdStr(entry.getString("pctagidstr"))
                    .attBillTagIdStr(entry.getString("attbilltagidstr"))
                    .build());
        }
        // The builder starts from the row's time-sequence fields; country, entry lines, id and
        // number are added afterwards.
        AttStatusConfigEntity.Builder<?, ?> builder = AttStatusConfigEntity.withTimeSeq(
                TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject));
        DynamicObject country = dynamicObject.getDynamicObject("countryid");
        // Country is optional; when it is absent, the builder's country is simply not set.
        if (country != null) {
            builder.country(country.getString("number"));
        }
        return builder.attStatusRelationEntryPackageList(entryPackageList)
                .id(dynamicObject.getLong("id"))
                .number(dynamicObject.getString("number"))
                .build();
    }

    /**
     * 多选基础资料的编码，以逗号连接
     */
    private static String joinNumbers(DynamicObjectCollection mulBaseData) {
        // Skips lines whose fbasedataid is null and joins the rest: numbers A, none and C give
        // "A,C", and an empty collection gives an empty string.
        return mulBaseData.stream()
                .filter(dy -> null != dy.getDynamicObject("fbasedataid"))
                .map(dy -> dy.getDynamicObject("fbasedataid").getString("number"))
                .collect(Collectors.joining(","));
    }
}

/*
 * Loads confirmed balance extensions for quota calculation and returns them as a
 * QTDetailAdjustTable keyed by attendance file boid. init merges the regular and dynamic quota
 * type ids and collects file boids from the person ranges. It then queries wtte_qtdetailextension
 * for status C rows and maps each one through buildQTDetailAdjust. Deduct-chain account mode
 * short-circuits to an empty table.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTAdjustDetailInfo;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;

/**
 * 额度余额延期
 */
public class TieInitializerDetailExtensionForQuota implements QuotaParamInitializer {
    /**
     * 字段
     */
    private static final String[] SELECTS = {"attfileid.boid",
        "crossday",
        "delaymethod",
        "delayusedate",
        "delayvalue",
        "delayunit",
        "periodcircleid.id",
        "periodnum",
        "qtdetailid",
        "qttypeid.id",
        "source",
        "createtime",
        "id"
    };


    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // No query runs in deduct-chain mode; an empty extension table is returned as success.
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.success(new QTDetailAdjustTable());
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        // Either id list may be null or empty and is then skipped; an id present in both lists is
        // added twice.
        List<Long> qtTypes = Lists.newArrayListWithExpectedSize(16);

        if (WTCCollections.isNotEmpty(regQtTypeIds)) {
            qtTypes.addAll(regQtTypeIds);
        }
        if (WTCCollections.isNotEmpty(dyQtTypeIds)) {
            qtTypes.addAll(dyQtTypeIds);
        }
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        // Collapses file boids repeated across person ranges. The person range list itself must be
        // non-null.
        Set<Long> attFileBoIds = new HashSet<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }


        // A row must match a requested file, a requested quota type and status C to be loaded.
        QFilter[] qFilters = new QFilter[]{
            new QFilter("attfileid.boid", "in", attFileBoIds),
            new QFilter("qttypeid", "in", qtTypes),
            new QFilter("status", "=", "C")
        };

        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_qtdetailextension");
        // A null or empty result yields an empty list and therefore an empty map.
        DynamicObject[] baseDys = baseHelper.query(String.join(",", SELECTS), qFilters);

        List<QTDetailAdjust> qtDetailAdjusts = new ArrayList<>();
        if (baseDys != null && baseDys.length > 0) {
            for (DynamicObject dy : baseDys) {

                QTDetailAdjust qtDetailAdjust = buildQTDetailAdjust(dy);
                qtDetailAdjusts.add(qtDetailAdjust);
            }

        }

        //按人员拆分成map
        Map<Long, List<QTDetailAdjust>> map = qtDetailAdjusts.stream().collect(Collectors.groupingBy(QTAdjustDetailInfo::getAttFileBoId));

        // Files without any extension row have no key in the map rather than an empty list.
        QTDetailAdjustTable qtDetailAdjustTable = new QTDetailAdjustTable();
        qtDetailAdjustTable.setQtDetailAdjustMap(map);

        return QuotaInitParamResult.success(qtDetailAdjustTable);
    }

    @Override
    public String category() {
        // Key that identifies this initializer's extension table.
        return "QT_DETAIL_EXTENSION";
    }

    /**
     * 构建余额延期对象
     *
     * @param dynamicObject 存储对象
     * @return 余额延期
     */
    private QTDetailAdjust buildQTDetailAdjust(DynamicObject dynamicObject) {
        // Unlike the carry adjustment, every field here, period and detail id included, is read
        // from the extension row itself, with no child collection.
        QTDetailAdjust qtDetailAdjust = new QTDetailAdjust();
        qtDetailAdjust.setId(dynamicObject.getLong("id"));
        qtDetailAdjust.setAttFileBoId(dynamicObject.getLong("attfileid.boid"));
        qtDetailAdjust.setCrossDay(dynamicObject.getDate("crossday"));
        // Method, use date and unit stay raw strings; only the delay amount is numeric, held as a
        // BigDecimal.
        qtDetailAdjust.setMdfyMethod(dynamicObject.getString("delaymethod"));
        qtDetailAdjust.setMdfyDate(dynamicObject.getString("delayusedate"));
        qtDetailAdjust.setDelayUnit(dynamicObject.getString("delayunit"));
        qtDetailAdjust.setDelayValue(dynamicObject.getBigDecimal("delayvalue"));

        qtDetailAdjust.setPeriodCircle(dynamicObject.getLong("periodcircleid.id"));
        qtDetailAdjust.setPeriodNum(dynamicObject.getLong("periodnum"));
        qtDetailAdjust.setQtDetailId(dynamicObject.getLong("qtdetailid.id"));
        qtDetailAdjust.setQttype(dynamicObject.getLong("qttypeid.id"));
        qtDetailAdjust.setSource(dynamicObject.getString("source"));
        qtDetailAdjust.setCreateTime(dynamicObject.getDate("createtime"));
        return qtDetailAdjust;
    }
}

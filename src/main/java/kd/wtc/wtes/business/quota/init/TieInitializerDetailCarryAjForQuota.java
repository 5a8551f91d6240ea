/*
 * Loads confirmed balance carry-down adjustments for quota calculation and returns them as a
 * QTDetailCarryAdjustTable keyed by attendance file boid. init merges the requested regular and
 * dynamic quota type ids and gathers every file boid from the person ranges. It then queries
 * wtte_qtdetailcarryaj for rows with status C that match both sets. buildQTDetailAdjust turns each
 * row into a QTDetailCarryAdjust, and buidQTDetailCarryDown fills in its nested carry-down rule.
 * The only shared state is the constant SELECTS list, so calls need no particular order.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailCarryAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailCarryAdjustTable;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailCarryDown;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 额度余额调整初始化类
 */
public class TieInitializerDetailCarryAjForQuota implements QuotaParamInitializer {

    /**
     * Joined with commas into the select string of the query in init. The qtdetailcdrecd.* entries
     * fetch fields of the child collection, and buildQTDetailAdjust reads only its first row.
     */
    private static final String[] SELECTS = {"attfileid.boid",
        "createtime",
        "cdmode",
        "qttypeid",
        "pastduration.id",
        "cdstartdate",
        "cdsdelay",
        "cdsdelayvalue",
        "cdsdelayunit",
        "cdenddate",
        "cdedelay",
        "cdedelayvalue",
        "cdedelayunit",
        "cdtype",
        "cdvalue",
        "cdpercent",
        "cdvdelay",
        "cdvestday",
        "cdvdelayvalue",
        "cdvdelayunit",
        "cdduration.id",
        "cdpastpercent",
        "cdpastduration_id",
        "qtdetailcdrecd.crossday",
        "id",
        "qtdetailcdrecd.periodcircleid",
        "qtdetailcdrecd.periodnum",
        "qtdetailcdrecd.qtdetailid",
        "qtdetailcdrecd.source"
    };

    /**
     * 拓展的初始化方法
     *
     * @param initRequest 初始化参数
     * @return 结果
     * @throws QuotaParamInitException QuotaParamInitException
     */
    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // In deduct-chain account mode no query runs and the result is an empty table, reported as
        // success, so later steps see no carry adjustments.
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.success(new QTDetailCarryAdjustTable());
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        // Merges both id lists; a null or empty list is skipped. For example, regular [1, 2] and
        // dynamic [3] give [1, 2, 3]. An id found in both lists appears twice, which the "in"
        // filter tolerates.
        List<Long> qtTypes = Lists.newArrayListWithExpectedSize(16);

        if (WTCCollections.isNotEmpty(regQtTypeIds)) {
            qtTypes.addAll(regQtTypeIds);
        }
        if (WTCCollections.isNotEmpty(dyQtTypeIds)) {
            qtTypes.addAll(dyQtTypeIds);
        }
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        // A set, so a file boid shared by several person ranges is sent to the filter once.
        // getAttSubjects must not return null, since the loop iterates it directly.
        Set<Long> attFileBoIds = new HashSet<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }


        // A row is loaded only if it passes all three conditions: its file, its quota type and
        // status C.
        QFilter[] qFilters = new QFilter[]{
            new QFilter("attfileid.boid", "in", attFileBoIds),
            new QFilter("qttypeid", "in", qtTypes),
            new QFilter("status", "=", "C")
        };

        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_qtdetailcarryaj");
        // A null result and an empty array are both treated as "no adjustments" below.
        DynamicObject[] baseDys = baseHelper.query(String.join(",", SELECTS), qFilters);

        List<QTDetailCarryAdjust> qtDetailAdjusts = new ArrayList<>();
        if (baseDys != null && baseDys.length > 0) {
            for (DynamicObject dy : baseDys) {
                QTDetailCarryAdjust qtDetailAdjust = buildQTDetailAdjust(dy);
                qtDetailAdjusts.add(qtDetailAdjust);
            }

        }

        // Groups the adjustments into one list per file boid, keeping query order within each
        // list. A file with no rows gets no key at all, not an empty list.
        Map<Long, List<QTDetailCarryAdjust>> map = qtDetailAdjusts.stream().collect(Collectors.groupingBy(QTDetailCarryAdjust::getAttFileBoId));

        QTDetailCarryAdjustTable qtDetailCarryAdjustTable = new QTDetailCarryAdjustTable();
        qtDetailCarryAdjustTable.setQtDetailCarryAdjustMap(map);
        return QuotaInitParamResult.success(qtDetailCarryAdjustTable);
    }

    @Override
    public String category() {
        // Key under which this initializer's QTDetailCarryAdjustTable is identified.
        return "QT_DETAIL_CARRY_AJ";
    }

    /**
     * 创建额度余额调整
     *
     * @param dynamicObject 动态对象
     * @return 额度余额调整
     */
    private QTDetailCarryAdjust buildQTDetailAdjust(DynamicObject dynamicObject) {
        // Header fields come straight from the row. The carry-down rule is built separately, and
        // period, cross day, detail id and source come from the first qtdetailcdrecd entry. If
        // that collection is empty, those fields keep the defaults of QTDetailCarryAdjust.
        QTDetailCarryAdjust qtDetailAdjust = new QTDetailCarryAdjust();
        qtDetailAdjust.setId(dynamicObject.getLong("id"));
        qtDetailAdjust.setAttFileBoId(dynamicObject.getLong("attfileid.boid"));
        qtDetailAdjust.setCreateTime(dynamicObject.getDate("createtime"));
        qtDetailAdjust.setQttype(dynamicObject.getLong("qttypeid.id"));
        QTDetailCarryDown carryDown = buidQTDetailCarryDown(dynamicObject);
        qtDetailAdjust.setQtDetailCarryDown(carryDown);

        DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("qtdetailcdrecd");
        if (CollectionUtils.isNotEmpty(dynamicObjects)) {
            // Only index 0 is read; any further entries in the collection are ignored.
            DynamicObject dy = dynamicObjects.get(0);
            qtDetailAdjust.setCrossDay(dy.getDate("crossday"));
            qtDetailAdjust.setPeriodCircle(dy.getLong("periodcircleid.id"));
            qtDetailAdjust.setPeriodNum(dy.getLong("periodnum"));
            qtDetailAdjust.setQtDetailId(dy.getLong("qtdetailid.id"));
            qtDetailAdjust.setSource(dy.getString("source"));
        }

        return qtDetailAdjust;
    }

    /**
     * 创建额度余额结转
     *
     * @param dynamicObject 动态对象
     * @return 额度余额结转
     */
    private QTDetailCarryDown buidQTDetailCarryDown(DynamicObject dynamicObject) {
        // The cd* columns are copied in groups: method, start date, end date, carry amount and
        // vest day. Most groups pair a date or type code, converted through its enum's getByType,
        // with a delay flag, a delay value and a float unit.
        QTDetailCarryDown carryDown = new QTDetailCarryDown();
        carryDown.setCarryDownMethod(QTCarryDownTypeEnum.getByType(dynamicObject.getString("cdmode")));
        carryDown.setPassDurationAttItem(dynamicObject.getLong("pastduration.id"));

        // Start-date rule: the date configuration, whether it is shifted, by how much
        // (cdsdelayvalue) and in which unit.
        carryDown.setCarryStartDate(QTDateConfigTypeEnum.getByType(dynamicObject.getString("cdstartdate")));
        carryDown.setStartDelay(dynamicObject.getBoolean("cdsdelay"));
        carryDown.setsDelay(dynamicObject.getInt("cdsdelayvalue"));
        carryDown.setStartFloatUnit(QTFloatUnitEnum.getByType(dynamicObject.getString("cdsdelayunit")));

        // End-date rule, built the same way as the start-date rule from the cde* columns.
        carryDown.setCarryEndDate(QTDateConfigTypeEnum.getByType(dynamicObject.getString("cdenddate")));
        carryDown.setEndDelay(dynamicObject.getBoolean("cdedelay"));
        carryDown.seteDelay(dynamicObject.getInt("cdedelayvalue"));
        carryDown.setEndFloatUnit(QTFloatUnitEnum.getByType(dynamicObject.getString("cdedelayunit")));

        // The fixed value and the percentage are both copied whatever cdtype holds.
        carryDown.setCarryType(QTOverDrawTypeEnum.getByType(dynamicObject.getString("cdtype")));
        carryDown.setFixValue(dynamicObject.getBigDecimal("cdvalue"));
        carryDown.setPercentValue(dynamicObject.getBigDecimal("cdpercent"));

        // Vest-day rule: delay flag, vest-day code, delay amount and its unit.
        carryDown.setVDDelay(dynamicObject.getBoolean("cdvdelay"));
        carryDown.setVestDay(QTVestDayEnum.getByType(dynamicObject.getString("cdvestday")));
        carryDown.setVestDayDelay(dynamicObject.getInt("cdvdelayvalue"));
        carryDown.setVestDayFloatUnit(QTFloatUnitEnum.getByType(dynamicObject.getString("cdvdelayunit")));

        carryDown.setCdDuration(dynamicObject.getLong("cdduration.id"));

        carryDown.setCdPastPercent(dynamicObject.getBigDecimal("cdpastpercent"));
        carryDown.setCarryDownAttItem(dynamicObject.getLong("cdpastduration_id"));
        return carryDown;
    }
}

/*
 * Builds a table of formula data providers keyed by scene and field key, and implements the
 * lookups behind them for attendance calculation. initProvider registers anonymous DataProvider
 * objects in PROVIDER_MAP through bindProvider and genKeyWithScene, and each one forwards its
 * parameter map to a private method of this class or to a service bean. ATTRECORD providers read a
 * TieContextStd under "context" and work from its chain date, shifted by -1, 0 or +1 days where
 * the field asks for the previous or next day. ATTTOTAL providers read "tieAttPeriodContext",
 * "perAttPeriod", "initParams" or "detailList" and work from the personal attendance period
 * instead. Most lookups return null as soon as an object on the way is missing, and localized text
 * comes in the language held in RETRIEVAL_LANG.
 */
package kd.wtc.wtes.business.executor.formula.provider;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.model.attendperson.Person;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.wtbd.common.enums.constparam.ConstParamTypeEnum;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.executor.formula.provider.service.TieProviderBillService;
import kd.wtc.wtes.business.executor.formula.provider.service.TieProviderTimeBucketService;
import kd.wtc.wtes.business.executor.formula.provider.service.imp.TieProviderALLTimeBucketServiceImp;
import kd.wtc.wtes.business.executor.formula.provider.service.imp.TieProviderAttTimeBucketServiceImp;
import kd.wtc.wtes.business.executor.formula.provider.service.imp.TieProviderEarlyTimeBucketServiceImp;
import kd.wtc.wtes.business.executor.formula.provider.service.imp.TieProviderLateTimeBucketServiceImp;
import kd.wtc.wtes.business.executor.formula.provider.service.imp.TieProviderOtTimeBucketServiceImp;
import kd.wtc.wtes.business.executor.formula.provider.service.imp.TieProviderTlTimeBucketServiceImp;
import kd.wtc.wtes.business.executor.formula.provider.service.imp.TieProviderVaTimeBucketServiceImp;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ConstParam;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.TimeZone;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.service.ConstParamData;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.ShiftType;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;

/**
 * 根据字段编码获取数据的Config
 */
public class TieProviderConfig {

    /**
     * Used only for debug traces of the attendance item sums in both scenes.
     */
    private static final Log LOG = LogFactory.getLog(TieProviderConfig.class);

    /**
     * Read once, when the instance is built, from the default retrieval config. It selects the
     * language for the localized names returned here: date attribute, date type, shift, shift type
     * and the daily attendance mode. It is also passed to every time-bucket service call and to
     * the TL, OT and Va bill service calls.
     */
    private String RETRIEVAL_LANG = RetrievalMCConfig.defaultConfig().getRetrievalLang();
    /**
     * Day offsets that the shift and calendar lookups add to the chain date with plusDays,
     * selecting the previous, same or next day's data. NEXT_DAY is also reused as the one-day step
     * when a session or middle point is marked as falling on the next day.
     */
    private static final int PRE_DAY = -1;
    private static final int CURR_DAY = 0;
    private static final int NEXT_DAY = +1;

    /**
     * Instance-level registry filled by initProvider. The initial capacity of 16 is only a sizing
     * hint, because well over a hundred entries are bound.
     */
    private Map<String, DataProvider> PROVIDER_MAP = new HashMap<>(16);

    /**
     * Stores the provider under a key that is already scene-prefixed. HashMap.put replaces any
     * provider bound earlier under an equal key, so a later binding for the same key wins.
     */
    public void bindProvider(String key, DataProvider provider) {
        PROVIDER_MAP.put(key, provider);
    }

    /**
     * Registers every provider and returns PROVIDER_MAP itself, not a copy, so later bindProvider
     * calls on this instance are visible to whoever holds the result. Calling it again rebinds the
     * same keys and replaces the entries with fresh anonymous instances. Most field keys get an
     * ATTRECORD and an ATTTOTAL provider. Shift, card, rest and calendar fields are bound only for
     * ATTRECORD, because they need a chain date.
     */
    public Map<String, DataProvider> initProvider() {
        //=============考勤项目 今日计算 自定义取数逻辑========================================
        bindProvider(genKeyWithScene("attItem", SceneEnum.ATTRECORD), new DataProvider() {
            // The unchecked cast to T only silences the compiler. Because of erasure, a mismatch
            // between the caller's T and the real BigDecimal surfaces as a ClassCastException
            // where the caller uses the result, not inside this method.
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attItemProvider(paramMap);
            }
        });

        // Total-scene counterpart. Rather than recomputing from data nodes, it adds up the
        // "valuelong" column of the detail rows passed under "detailList", with no unit
        // conversion.
        bindProvider(genKeyWithScene("attItem", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attItemProvider4sum(paramMap);
            }
        });


        //=============公共信息 -》 个人信息  今日计算 自定义取数逻辑========================================

        bindProvider(genKeyWithScene("FM$A$A$1001_S$name", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) personNameDailyProvider(paramMap);
            }
        });


        // Same field in the total scene. Here the person model is taken from the period context by
        // the primary id of the personal period passed under "perAttPeriod".
        bindProvider(genKeyWithScene("FM$A$A$1001_S$name", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) personName4SumProvider(paramMap);
            }
        });

        // Employee number in the daily scene, read from the Employee part of the person model, not
        // from the Person part used for the name.
        bindProvider(genKeyWithScene("FM$A$A$1002_S$number", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) personNumberDailyProvider(paramMap);
            }
        });

        // Total-scene employee number, resolved through getAttendPersonModel4Sum and then
        // Employee.getEmpNumber.
        bindProvider(genKeyWithScene("FM$A$A$1002_S$number", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) personNumber4SumProvider(paramMap);
            }
        });

        // Birthday in the daily scene, read from PerNonTsProp. The field with 1402 in its key
        // reads the birthday held in FertilityInfo instead.
        bindProvider(genKeyWithScene("FM$A$A$1003_S$birthday", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) personBirthDayDailyProvider(paramMap);
            }
        });

        // Total-scene birthday from PerNonTsProp of the period-context person model.
        bindProvider(genKeyWithScene("FM$A$A$1003_S$birthday", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) personBirthDay4SumProvider(paramMap);
            }
        });

        // Daily value read from PerNonTsProp.getMarryDate. It returns null when either the person
        // model or PerNonTsProp is missing.
        bindProvider(genKeyWithScene("FM$A$A$1004_S$marriageregistdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) marryDateDailyProvider(paramMap);
            }
        });

        // Total-scene value from PerNonTsProp.getMarryDate of the period-context person model.
        bindProvider(genKeyWithScene("FM$A$A$1004_S$marriageregistdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) marryDate4SumProvider(paramMap);
            }
        });

        //=============公共信息 -》 雇员信息  今日计算 自定义取数逻辑========================================

        bindProvider(genKeyWithScene("FM$A$A$1101_S$startdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empStartDateProvider(paramMap);
            }
        });

        // Total-scene start date from the Employee part of the period-context person model.
        bindProvider(genKeyWithScene("FM$A$A$1101_S$startdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empStartDate4SumProvider(paramMap);
            }
        });

        // Daily end date from Employee.getEndDate. It is null when no employee record is attached
        // to the person model.
        bindProvider(genKeyWithScene("FM$A$A$1102_S$enddate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empEndDateProvider(paramMap);
            }
        });

        // Total-scene end date, read from the same Employee field through the period context.
        bindProvider(genKeyWithScene("FM$A$A$1102_S$enddate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empEndDate4SumProvider(paramMap);
            }
        });

        // Daily last work date from Employee.getLastWorkDate.
        bindProvider(genKeyWithScene("FM$A$A$1103_S$lastworkdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empLastWorkDateProvider(paramMap);
            }
        });

        // Total-scene last work date from Employee.getLastWorkDate.
        bindProvider(genKeyWithScene("FM$A$A$1103_S$lastworkdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empLastWorkDate4SumProvider(paramMap);
            }
        });


        // Daily first start date. Unlike startdate, it comes from the EmpEntRel part of the person
        // model, not from Employee.
        bindProvider(genKeyWithScene("FM$A$A$1104_S$firststartdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empFirstStartDateProvider(paramMap);
            }
        });

        // Total-scene first start date from EmpEntRel.
        bindProvider(genKeyWithScene("FM$A$A$1104_S$firststartdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empFirstStartDate4SumProvider(paramMap);
            }
        });

        // Daily regular date read from the TrialPeriod part of the person model.
        bindProvider(genKeyWithScene("FM$A$A$1201_S$realregulardate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) regularDateProvider(paramMap);
            }
        });

        // Total-scene regular date from TrialPeriod.
        bindProvider(genKeyWithScene("FM$A$A$1201_S$realregulardate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) regularDate4SumProvider(paramMap);
            }
        });

        // Daily entry date. It comes from TrialPeriod, not from Employee, so it can differ from
        // the startdate field.
        bindProvider(genKeyWithScene("FM$A$A$1202_S$entrydate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) entryDateProvider(paramMap);
            }
        });

        // Total-scene entry date from TrialPeriod.
        bindProvider(genKeyWithScene("FM$A$A$1202_S$entrydate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) entryDate4SumProvider(paramMap);
            }
        });

        // The workdate key is served by PerNonTsProp.getBeginServiceDate in the daily scene.
        bindProvider(genKeyWithScene("FM$A$A$1301_S$workdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) beginServiceDateProvider(paramMap);
            }
        });

        // Total-scene begin service date from PerNonTsProp.
        bindProvider(genKeyWithScene("FM$A$A$1301_S$workdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) beginServiceDate4SumProvider(paramMap);
            }
        });


        // Daily children count as an Integer from FertilityInfo. It is null rather than zero when
        // the fertility info is missing.
        bindProvider(genKeyWithScene("FM$A$A$1401_S$childrennumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) childrenNumberProvider(paramMap);
            }
        });

        // Total-scene children count from FertilityInfo of the period-context person model.
        bindProvider(genKeyWithScene("FM$A$A$1401_S$childrennumber", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) childrenNumber4SumProvider(paramMap);
            }
        });

        // Daily birthday from FertilityInfo, which is distinct from the PerNonTsProp birthday
        // bound under the 1003 key.
        bindProvider(genKeyWithScene("FM$A$A$1402_S$birthday", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) birthdayProvider(paramMap);
            }
        });

        // Total-scene FertilityInfo birthday.
        bindProvider(genKeyWithScene("FM$A$A$1402_S$birthday", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) birthday4SumProvider(paramMap);
            }
        });

        //=============考勤业务 -》 考勤档案  今日计算 自定义取数逻辑========================================

        bindProvider(genKeyWithScene("FM$A$A$1501_S$number", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attFileNumberDailyProvider(paramMap);
            }
        });

        // Total-scene file number. The file comes from the ATT_FILE cabinet in "initParams",
        // looked up by the period's person id and the personal period's end date.
        bindProvider(genKeyWithScene("FM$A$A$1501_S$number", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attFileNumber4SumProvider(paramMap);
            }
        });

        // Daily org number of the attendance file valid on the chain date.
        bindProvider(genKeyWithScene("FM$A$A$1502_S$org", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attFileOrgNumberDailyProvider(paramMap);
            }
        });

        // Total-scene org number of the attendance file valid at the personal period's end date.
        bindProvider(genKeyWithScene("FM$A$A$1502_S$org", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attFileOrgNumber4SumProvider(paramMap);
            }
        });

        // Daily affiliate admin org number from the attendance file.
        bindProvider(genKeyWithScene("FM$A$A$1503_S$affiliateadminorg", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) affiliateAdminOrgNumberDailyProvider(paramMap);
            }
        });

        // Total-scene affiliate admin org number from the cabinet lookup.
        bindProvider(genKeyWithScene("FM$A$A$1503_S$affiliateadminorg", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) affiliateAdminOrgNumber4SumProvider(paramMap);
            }
        });

        // Daily dependency number from the attendance file.
        bindProvider(genKeyWithScene("FM$A$A$1504_S$dependency", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dependencyNumberDailyProvider(paramMap);
            }
        });

        // Total-scene dependency number.
        bindProvider(genKeyWithScene("FM$A$A$1504_S$dependency", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dependencyNumber4SumProvider(paramMap);
            }
        });

        // Daily workplace number from the attendance file.
        bindProvider(genKeyWithScene("FM$A$A$1505_S$workplace", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) workplaceDailyProvider(paramMap);
            }
        });

        // Total-scene workplace number.
        bindProvider(genKeyWithScene("FM$A$A$1505_S$workplace", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) workplace4SumProvider(paramMap);
            }
        });

        // Daily employee group number from the attendance file.
        bindProvider(genKeyWithScene("FM$A$A$1506_S$empgroup", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empGroupDailyProvider(paramMap);
            }
        });

        // Total-scene employee group number.
        bindProvider(genKeyWithScene("FM$A$A$1506_S$empgroup", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) empGroup4SumProvider(paramMap);
            }
        });

        // Daily managed flag, returned as the string "Y" or "N", not as a Boolean.
        bindProvider(genKeyWithScene("FM$A$A$1507_S$ismanaged", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) isManagedDailyProvider(paramMap);
            }
        });

        // Total-scene managed flag, also "Y" or "N".
        bindProvider(genKeyWithScene("FM$A$A$1507_S$ismanaged", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) isManaged4SumProvider(paramMap);
            }
        });

        // Daily dependency type number, returned through a single null-guarded expression.
        bindProvider(genKeyWithScene("FM$A$A$1508_S$dependencytype", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dependencyTypeDailyProvider(paramMap);
            }
        });

        // Total-scene dependency type number.
        bindProvider(genKeyWithScene("FM$A$A$1508_S$dependencytype", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dependencyType4SumProvider(paramMap);
            }
        });

        // Daily attendance tag number from the attendance file.
        bindProvider(genKeyWithScene("FM$A$A$1509_S$atttag", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attTagDailyProvider(paramMap);
            }
        });

        // Total-scene attendance tag number.
        bindProvider(genKeyWithScene("FM$A$A$1509_S$atttag", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attTag4SumProvider(paramMap);
            }
        });

        // Daily attendance mode as a description localized to RETRIEVAL_LANG, for the mode valid
        // on the chain date.
        bindProvider(genKeyWithScene("FM$A$A$1701_S$mode", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attModelDailyProvider(paramMap);
            }
        });

        // Total-scene attendance mode, taken at the personal period's end date through
        // getDescription, which takes no language argument.
        bindProvider(genKeyWithScene("FM$A$A$1701_S$mode", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attModel4SumProvider(paramMap);
            }
        });

        // Daily time zone number of the attendance file for the chain date.
        bindProvider(genKeyWithScene("FM$A$A$1801_S$timezone", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) timezoneDailyProvider(paramMap);
            }
        });

        // Total-scene time zone number for the personal period's end date.
        bindProvider(genKeyWithScene("FM$A$A$1801_S$timezone", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) timezone4SumProvider(paramMap);
            }
        });

        // Daily attendance card value of the file for the chain date.
        bindProvider(genKeyWithScene("FM$A$A$1901_S$card", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attCardDailyProvider(paramMap);
            }
        });

        // Total-scene attendance card value for the personal period's end date.
        bindProvider(genKeyWithScene("FM$A$A$1901_S$card", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attCard4SumProvider(paramMap);
            }
        });

        //=============考勤档案  今日计算 自定义取数逻辑========================================

        bindProvider(genKeyWithScene("FM$A$A$2001_S$earlistattendancedate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) earliestAttendDateProvider(paramMap);
            }
        });

        // Total-scene earliest attendance date. The AttendPerson is found in "initParams" by the
        // person id of the personal period.
        bindProvider(genKeyWithScene("FM$A$A$2001_S$earlistattendancedate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) earliestAttendDate4SumProvider(paramMap);
            }
        });

        // Daily latest attendance date from the same AttendPerson lookup.
        bindProvider(genKeyWithScene("FM$A$A$2002_S$latestattendancedate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestAttendDateProvider(paramMap);
            }
        });

        // Total-scene latest attendance date.
        bindProvider(genKeyWithScene("FM$A$A$2002_S$latestattendancedate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestAttendDate4SumProvider(paramMap);
            }
        });

        // The chain date itself, converted to Date. No ATTTOTAL provider is bound for this key.
        bindProvider(genKeyWithScene("FM$A$A$2101_S$accountdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) currTieDateProvider(paramMap);
            }
        });


        // Begin date of the personal attendance period that contains the chain date, looked up in
        // the context's period table.
        bindProvider(genKeyWithScene("FM$A$A$2102_S$perattperiodfirstdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) perAttPeriodStartDateDailyProvider(paramMap);
            }
        });

        // Total scene returns the begin date of the personal period passed in directly.
        bindProvider(genKeyWithScene("FM$A$A$2102_S$perattperiodfirstdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) perAttPeriodStartDate4SumProvider(paramMap);
            }
        });


        // End date of the personal period that contains the chain date.
        bindProvider(genKeyWithScene("FM$A$A$2103_S$perattperiodlastdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) perAttPeriodEndDateDailyProvider(paramMap);
            }
        });

        // End date of the personal period passed to the total scene.
        bindProvider(genKeyWithScene("FM$A$A$2103_S$perattperiodlastdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) perAttPeriodEndDate4SumProvider(paramMap);
            }
        });

        // Attendance period start date, taken from the personal period that contains the chain
        // date.
        bindProvider(genKeyWithScene("FM$A$A$2104_S$attperiodfirstdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attPeriodStartDateDailyProvider(paramMap);
            }
        });

        // Attendance period start date of the personal period passed to the total scene.
        bindProvider(genKeyWithScene("FM$A$A$2104_S$attperiodfirstdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attPeriodStartDate4SumProvider(paramMap);
            }
        });

        // Attendance period end date from the personal period that contains the chain date.
        bindProvider(genKeyWithScene("FM$A$A$2105_S$attperiodlastdate", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attPeriodEndDateDailyProvider(paramMap);
            }
        });

        // Attendance period end date of the given personal period.
        bindProvider(genKeyWithScene("FM$A$A$2105_S$attperiodlastdate", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) attPeriodEndDate4SumProvider(paramMap);
            }
        });


        // From here on, shift and calendar fields take a day offset. CURR_DAY reads the chain
        // date's own date attribute and returns its name in RETRIEVAL_LANG.
        bindProvider(genKeyWithScene("FM$A$A$23011_S$dateattribute", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateAttributeNameDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Code of the chain date's date attribute, unlocalized.
        bindProvider(genKeyWithScene("FM$A$A$23010_S$dateattributenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateAttributeNumberDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Localized name of the chain date's date type. It is null when the type has no locale
        // name.
        bindProvider(genKeyWithScene("FM$A$A$23021_S$datetype", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateTypeNameDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Number of the chain date's date type.
        bindProvider(genKeyWithScene("FM$A$A$23020_S$datetypenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateTypeNumberDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Localized name of the shift ContextUtil returns for the chain date.
        bindProvider(genKeyWithScene("FM$A$A$23031_S$shiftname", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftNameDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Number of the chain date's shift.
        bindProvider(genKeyWithScene("FM$A$A$23030_S$shiftnamenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftNumberDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Shift type name of the chain date's shift, in RETRIEVAL_LANG.
        bindProvider(genKeyWithScene("FM$A$A$23041_S$shifttypename", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftTypeNameDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Off-day flag of the chain date's shift as "Y" or "N".
        bindProvider(genKeyWithScene("FM$A$A$23050_S$isoff", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftIsOffDailyProvider(paramMap, CURR_DAY);
            }
        });

        // All-day hour value of the chain date's shift, returned as stored.
        bindProvider(genKeyWithScene("FM$A$A$23060_S$alldayhour", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftAllDayHourDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Middle point of the chain date's shift as a Date. It is null for off shifts flagged as
        // non-plan.
        bindProvider(genKeyWithScene("FM$A$A$23080_S$middlepoint", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftMiddlePointDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Start time of the first shift session that requires a punch-in, anchored to the chain
        // date.
        bindProvider(genKeyWithScene("FM$A$A$2311_S$firstoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOnCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // End time of the first session that requires a punch-out. Punch-in and punch-out sessions
        // are filtered separately, so the two lists can differ in length.
        bindProvider(genKeyWithScene("FM$A$A$2312_S$firstoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOffCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Start of the second punch-in session. It is null when fewer than two exist.
        bindProvider(genKeyWithScene("FM$A$A$2313_S$secondoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOnCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // End of the second punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2314_S$secondoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOffCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Start of the third punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2315_S$thirdoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOnCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // End of the third punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2316_S$thirdoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOffCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Start of the fourth punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2317_S$fourthoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOnCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // End of the fourth punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2318_S$fourthoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOffCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Start of the last punch-in session, whatever their count.
        bindProvider(genKeyWithScene("FM$A$A$2319_S$latestshouldoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestShouldOnCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // End of the last punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2320_S$latestshouldoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestShouldOffCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Start of the first break session of the chain date's shift. Break sessions are not
        // filtered by punch requirements.
        bindProvider(genKeyWithScene("FM$A$A$2810_S$restfirststarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restFirstStartTime(paramMap, CURR_DAY);
            }
        });

        // End of the first break session.
        bindProvider(genKeyWithScene("FM$A$A$2811_S$restfirstendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restFirstEndTime(paramMap, CURR_DAY);
            }
        });

        // Start of the second break session. It is null when there are fewer than two.
        bindProvider(genKeyWithScene("FM$A$A$2812_S$restsecondstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restSecondStartTime(paramMap, CURR_DAY);
            }
        });

        // End of the second break session.
        bindProvider(genKeyWithScene("FM$A$A$2813_S$restsecondendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restSecondEndTime(paramMap, CURR_DAY);
            }
        });

        // Start of the third break session.
        bindProvider(genKeyWithScene("FM$A$A$2814_S$restthirdstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restThirdStartTime(paramMap, CURR_DAY);
            }
        });

        // End of the third break session.
        bindProvider(genKeyWithScene("FM$A$A$2815_S$restthirdendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restThirdEndTime(paramMap, CURR_DAY);
            }
        });

        // Start of the last break session.
        bindProvider(genKeyWithScene("FM$A$A$2816_S$lastreststarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) lastRestStartTime(paramMap, CURR_DAY);
            }
        });

        // End of the last break session.
        bindProvider(genKeyWithScene("FM$A$A$2817_S$lastrestendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) lastRestEndTime(paramMap, CURR_DAY);
            }
        });

        // In-OT start time stored on the chain date's shift spec. It is null when its reference
        // day is missing or UNKNOWN.
        bindProvider(genKeyWithScene("FM$A$A$2818_S$inotstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) inOtStartTime(paramMap, CURR_DAY);
            }
        });

        // In-OT end time of the chain date's shift spec.
        bindProvider(genKeyWithScene("FM$A$A$2819_S$inotendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) inOtEndTime(paramMap, CURR_DAY);
            }
        });

        // The rest and in-OT lookups are repeated with PRE_DAY. Sessions come from the shift
        // scheduled the day before the chain date, and their times are anchored to that earlier
        // day.
        bindProvider(genKeyWithScene("FM$A$A$2800_S$prerestfirststarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restFirstStartTime(paramMap, PRE_DAY);
            }
        });

        // End of the previous day's first break session.
        bindProvider(genKeyWithScene("FM$A$A$2801_S$prerestfirstendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restFirstEndTime(paramMap, PRE_DAY);
            }
        });

        // Start of the previous day's second break session.
        bindProvider(genKeyWithScene("FM$A$A$2802_S$prerestsecondstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restSecondStartTime(paramMap, PRE_DAY);
            }
        });

        // End of the previous day's second break session.
        bindProvider(genKeyWithScene("FM$A$A$2803_S$prerestsecondendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restSecondEndTime(paramMap, PRE_DAY);
            }
        });

        // Start of the previous day's third break session.
        bindProvider(genKeyWithScene("FM$A$A$2804_S$prerestthirdstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restThirdStartTime(paramMap, PRE_DAY);
            }
        });

        // End of the previous day's third break session.
        bindProvider(genKeyWithScene("FM$A$A$2805_S$prerestthirdendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restThirdEndTime(paramMap, PRE_DAY);
            }
        });

        // Start of the previous day's last break session.
        bindProvider(genKeyWithScene("FM$A$A$2806_S$prelastreststarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) lastRestStartTime(paramMap, PRE_DAY);
            }
        });


        // End of the previous day's last break session.
        bindProvider(genKeyWithScene("FM$A$A$2807_S$prelastrestendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) lastRestEndTime(paramMap, PRE_DAY);
            }
        });

        // In-OT start of the previous day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2808_S$preinotstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) inOtStartTime(paramMap, PRE_DAY);
            }
        });

        // In-OT end of the previous day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2809_S$preinotendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) inOtEndTime(paramMap, PRE_DAY);
            }
        });

        // The same rest and in-OT lookups with NEXT_DAY, using the shift scheduled the day after
        // the chain date.
        bindProvider(genKeyWithScene("FM$A$A$2820_S$aftrestfirststarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restFirstStartTime(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's first break session.
        bindProvider(genKeyWithScene("FM$A$A$2821_S$aftrestfirstendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restFirstEndTime(paramMap, NEXT_DAY);
            }
        });

        // Start of the next day's second break session.
        bindProvider(genKeyWithScene("FM$A$A$2822_S$aftrestsecondstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restSecondStartTime(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's second break session.
        bindProvider(genKeyWithScene("FM$A$A$2823_S$aftrestsecondendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restSecondEndTime(paramMap, NEXT_DAY);
            }
        });

        // Start of the next day's third break session.
        bindProvider(genKeyWithScene("FM$A$A$2824_S$aftrestthirdstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restThirdStartTime(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's third break session.
        bindProvider(genKeyWithScene("FM$A$A$2825_S$aftrestthirdendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) restThirdEndTime(paramMap, NEXT_DAY);
            }
        });

        // Start of the next day's last break session.
        bindProvider(genKeyWithScene("FM$A$A$2826_S$aftlastreststarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) lastRestStartTime(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's last break session.
        bindProvider(genKeyWithScene("FM$A$A$2827_S$aftlastrestendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) lastRestEndTime(paramMap, NEXT_DAY);
            }
        });

        // In-OT start of the next day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2828_S$aftinotstarttime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) inOtStartTime(paramMap, NEXT_DAY);
            }
        });

        // In-OT end of the next day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2829_S$aftinotendtime", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) inOtEndTime(paramMap, NEXT_DAY);
            }
        });

        // ================公共信息 -》 全局常量  今日计算 自定义取数逻辑 =========================================

        bindProvider(genKeyWithScene("constParam", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) constParamProvider(paramMap);
            }
        });

        // Total-scene constant, resolved at the attendance period start date of the personal
        // period.
        bindProvider(genKeyWithScene("constParam", SceneEnum.ATTTOTAL), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) constParam4SumProvider(paramMap);
            }
        });

        // End of the previous day's last punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2321_S$predatelatestshouldoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestShouldOffCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // The calendar and punch-session fields are repeated with PRE_DAY. This one gives the
        // previous day's date attribute name.
        bindProvider(genKeyWithScene("FM$A$A$2331_S$predateattribute", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateAttributeNameDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Code of the previous day's date attribute.
        bindProvider(genKeyWithScene("FM$A$A$2332_S$predateattributenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateAttributeNumberDailyProvider(paramMap, PRE_DAY);
            }
        });
        // Localized date type name of the previous day.
        bindProvider(genKeyWithScene("FM$A$A$2333_S$predatetype", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateTypeNameDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Date type number of the previous day.
        bindProvider(genKeyWithScene("FM$A$A$2334_S$predatetypenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateTypeNumberDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Localized shift name of the previous day.
        bindProvider(genKeyWithScene("FM$A$A$2335_S$preshiftname", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftNameDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Shift number of the previous day.
        bindProvider(genKeyWithScene("FM$A$A$2336_S$preshiftnamenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftNumberDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Shift type name of the previous day.
        bindProvider(genKeyWithScene("FM$A$A$2337_S$preshifttypename", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftTypeNameDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Off-day flag of the previous day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2338_S$preisoff", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftIsOffDailyProvider(paramMap, PRE_DAY);
            }
        });

        // All-day hours of the previous day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2340_S$prealldayhour", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftAllDayHourDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Middle point of the previous day's shift. Its date part is the previous day, plus one
        // when the rule marks the next day.
        bindProvider(genKeyWithScene("FM$A$A$2339_S$premiddlepoint", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftMiddlePointDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Start of the previous day's first punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2341_S$prefirstoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOnCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // End of the previous day's first punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2342_S$prefirstoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOffCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Start of the previous day's second punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2343_S$presecondoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOnCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // End of the previous day's second punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2344_S$presecondoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOffCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Start of the previous day's third punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2345_S$prethirdoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOnCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // End of the previous day's third punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2346_S$prethirdoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOffCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Start of the previous day's fourth punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2347_S$prefourthoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOnCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // End of the previous day's fourth punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2348_S$prefourthoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOffCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Start of the previous day's last punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2349_S$prelatestshouldoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestShouldOnCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Next-day counterparts of the calendar and punch-session fields, all passing NEXT_DAY.
        // This one gives the next day's date attribute name.
        bindProvider(genKeyWithScene("FM$A$A$2361_S$aftdateattribute", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateAttributeNameDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Code of the next day's date attribute.
        bindProvider(genKeyWithScene("FM$A$A$2362_S$aftdateattributenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateAttributeNumberDailyProvider(paramMap, NEXT_DAY);
            }
        });
        // Localized date type name of the next day.
        bindProvider(genKeyWithScene("FM$A$A$2363_S$aftdatetype", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateTypeNameDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Date type number of the next day.
        bindProvider(genKeyWithScene("FM$A$A$2364_S$aftdatetypenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) dateTypeNumberDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Localized shift name of the next day.
        bindProvider(genKeyWithScene("FM$A$A$2365_S$aftshiftname", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftNameDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Shift number of the next day.
        bindProvider(genKeyWithScene("FM$A$A$2366_S$aftshiftnamenumber", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftNumberDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Shift type name of the next day.
        bindProvider(genKeyWithScene("FM$A$A$2367_S$aftshifttypename", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftTypeNameDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Off-day flag of the next day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2368_S$aftisoff", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftIsOffDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // All-day hours of the next day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2370_S$aftalldayhour", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftAllDayHourDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Middle point of the next day's shift.
        bindProvider(genKeyWithScene("FM$A$A$2369_S$aftmiddlepoint", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) shiftMiddlePointDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Start of the next day's first punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2371_S$aftfirstoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOnCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's first punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2372_S$aftfirstoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOffCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Start of the next day's second punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2373_S$aftsecondoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOnCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's second punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2374_S$aftsecondoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOffCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Start of the next day's third punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2375_S$aftthirdoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOnCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's third punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2376_S$aftthirdoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOffCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Start of the next day's fourth punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2377_S$aftfourthoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOnCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's fourth punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2378_S$aftfourthoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOffCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Start of the next day's last punch-in session.
        bindProvider(genKeyWithScene("FM$A$A$2379_S$aftlatestshouldoncard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestShouldOnCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // End of the next day's last punch-out session.
        bindProvider(genKeyWithScene("FM$A$A$2380_S$aftlatestshouldoffcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestShouldOffCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Effective card point of the multi-card logic card with seq 0 that is an on card. Cards
        // alternate on and off, so the nth on card has seq 2n-2 and the nth off card seq 2n-1.
        bindProvider(genKeyWithScene("FM$A$A$2411_S$firstoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOnMulLogicCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Off card with seq 1, the first off card among the multi-card logic cards.
        bindProvider(genKeyWithScene("FM$A$A$2412_S$firstoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOffMulLogicCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // On card with seq 2.
        bindProvider(genKeyWithScene("FM$A$A$2413_S$secondoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOnMulLogicCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Off card with seq 3.
        bindProvider(genKeyWithScene("FM$A$A$2414_S$secondoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOffMulLogicCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // On card with seq 4.
        bindProvider(genKeyWithScene("FM$A$A$2415_S$thirdoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOnMulLogicCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Off card with seq 5.
        bindProvider(genKeyWithScene("FM$A$A$2416_S$thirdoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOffMulLogicCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // On card with seq 6.
        bindProvider(genKeyWithScene("FM$A$A$2417_S$fourthoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOnMulLogicCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Off card with seq 7.
        bindProvider(genKeyWithScene("FM$A$A$2418_S$fourthoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOffMulLogicCardDailyProvider(paramMap, CURR_DAY);
            }
        });

        // Last on card. Its seq is derived from the number of punch-in sessions of the day's
        // shift, so it depends on both the shift table and the logic cards.
        bindProvider(genKeyWithScene("FM$A$A$2419_S$latestoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestOnMultiCardProvider(paramMap, CURR_DAY);
            }
        });

        // Last off card, located at seq 2n-1 where n is the punch-in session count.
        bindProvider(genKeyWithScene("FM$A$A$2412_S$latestoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestOffMultiCardProvider(paramMap, CURR_DAY);
            }
        });

        // Previous day's last off card, with logic cards and shift sessions both taken one day
        // before the chain date.
        bindProvider(genKeyWithScene("FM$A$A$2412_S$predatelatestoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestOffMultiCardProvider(paramMap, PRE_DAY);
            }
        });
        // Previous-day multi-card lookups: on card seq 0.
        bindProvider(genKeyWithScene("FM$A$A$2441_S$prefirstoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOnMulLogicCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Previous day, off card seq 1.
        bindProvider(genKeyWithScene("FM$A$A$2442_S$prefirstoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOffMulLogicCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Previous day, on card seq 2.
        bindProvider(genKeyWithScene("FM$A$A$2443_S$presecondoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOnMulLogicCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Previous day, off card seq 3.
        bindProvider(genKeyWithScene("FM$A$A$2444_S$presecondoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOffMulLogicCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Previous day, on card seq 4.
        bindProvider(genKeyWithScene("FM$A$A$2445_S$prethirdoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOnMulLogicCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Previous day, off card seq 5.
        bindProvider(genKeyWithScene("FM$A$A$2446_S$prethirdoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOffMulLogicCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Previous day, on card seq 6.
        bindProvider(genKeyWithScene("FM$A$A$2447_S$prefourthoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOnMulLogicCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Previous day, off card seq 7.
        bindProvider(genKeyWithScene("FM$A$A$2448_S$prefourthoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOffMulLogicCardDailyProvider(paramMap, PRE_DAY);
            }
        });

        // Previous day's last on card.
        bindProvider(genKeyWithScene("FM$A$A$2449_S$prelatestoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestOnMultiCardProvider(paramMap, PRE_DAY);
            }
        });

        // Next-day multi-card lookups: on card seq 0.
        bindProvider(genKeyWithScene("FM$A$A$2481_S$aftfirstoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOnMulLogicCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day, off card seq 1.
        bindProvider(genKeyWithScene("FM$A$A$2482_S$aftfirstoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) firstOffMulLogicCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day, on card seq 2.
        bindProvider(genKeyWithScene("FM$A$A$2483_S$aftsecondoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOnMulLogicCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day, off card seq 3.
        bindProvider(genKeyWithScene("FM$A$A$2484_S$aftsecondoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) secondOffMulLogicCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day, on card seq 4.
        bindProvider(genKeyWithScene("FM$A$A$2485_S$aftthirdoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOnMulLogicCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day, off card seq 5.
        bindProvider(genKeyWithScene("FM$A$A$2486_S$aftthirdoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) thirdOffMulLogicCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day, on card seq 6.
        bindProvider(genKeyWithScene("FM$A$A$2487_S$aftfourthoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOnMulLogicCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day, off card seq 7.
        bindProvider(genKeyWithScene("FM$A$A$2488_S$aftfourthoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) fourthOffMulLogicCardDailyProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day's last on card.
        bindProvider(genKeyWithScene("FM$A$A$2489_S$aftlatestoneffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestOnMultiCardProvider(paramMap, NEXT_DAY);
            }
        });

        // Next day's last off card.
        bindProvider(genKeyWithScene("FM$A$A$2490_S$aftlatestoffeffectcard", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) latestOffMultiCardProvider(paramMap, NEXT_DAY);
            }
        });

        // Time-bucket fields are handed to service beans. The bean is fetched from the application
        // context on every call, and the whole parameter map is passed on together with
        // RETRIEVAL_LANG.
        bindProvider(genKeyWithScene("FM$A$A$1351_S$alltimebucket", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderTimeBucketService allTimeBucketServiceImp = WTCAppContextHelper.getBean(TieProviderALLTimeBucketServiceImp.class);
                return (T) allTimeBucketServiceImp.getTimeBucketObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // Va time buckets from their own service implementation.
        bindProvider(genKeyWithScene("FM$A$A$1352_S$vatimebucket", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderTimeBucketService vaTimeBucketServiceImp = WTCAppContextHelper.getBean(TieProviderVaTimeBucketServiceImp.class);
                return (T) vaTimeBucketServiceImp.getTimeBucketObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // OT time buckets.
        bindProvider(genKeyWithScene("FM$A$A$1353_S$ottimebucket", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderTimeBucketService otTimeBucketServiceImp = WTCAppContextHelper.getBean(TieProviderOtTimeBucketServiceImp.class);
                return (T) otTimeBucketServiceImp.getTimeBucketObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // TL time buckets.
        bindProvider(genKeyWithScene("FM$A$A$1354_S$tltimebucket", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderTimeBucketService tlTimeBucketServiceImp = WTCAppContextHelper.getBean(TieProviderTlTimeBucketServiceImp.class);
                return (T) tlTimeBucketServiceImp.getTimeBucketObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // Late time buckets.
        bindProvider(genKeyWithScene("FM$A$A$1355_S$latetimebucket", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderTimeBucketService lateTimeBucketServiceImp = WTCAppContextHelper.getBean(TieProviderLateTimeBucketServiceImp.class);
                return (T) lateTimeBucketServiceImp.getTimeBucketObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // Early time buckets.
        bindProvider(genKeyWithScene("FM$A$A$1356_S$earlytimebucket", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderTimeBucketService earlyTimeBucketServiceImp = WTCAppContextHelper.getBean(TieProviderEarlyTimeBucketServiceImp.class);
                return (T) earlyTimeBucketServiceImp.getTimeBucketObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // Attendance time buckets.
        bindProvider(genKeyWithScene("FM$A$A$1357_S$atttimebucket", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderTimeBucketService attTimeBucketServiceImp = WTCAppContextHelper.getBean(TieProviderAttTimeBucketServiceImp.class);
                return (T) attTimeBucketServiceImp.getTimeBucketObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // Bill fields share one bill service bean, looked up per call. This one returns TL bill
        // data in RETRIEVAL_LANG.
        bindProvider(genKeyWithScene("FM$A$A$1363_S$tlbillinfo", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderBillService tieProviderBillService = WTCAppContextHelper.getBean(TieProviderBillService.class);
                return (T) tieProviderBillService.getTLBillObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // OT bill data from the same service.
        bindProvider(genKeyWithScene("FM$A$A$1361_S$otbillinfo", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderBillService tieProviderBillService = WTCAppContextHelper.getBean(TieProviderBillService.class);
                return (T) tieProviderBillService.getOTBillObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // Va bill data from the same service.
        bindProvider(genKeyWithScene("FM$A$A$1362_S$vabillinfo", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderBillService tieProviderBillService = WTCAppContextHelper.getBean(TieProviderBillService.class);
                return (T) tieProviderBillService.getVaBillObjectArray(paramMap, RETRIEVAL_LANG);
            }
        });

        // The dasoconf map from the bill service. Unlike the bill arrays, it is requested without
        // a language.
        bindProvider(genKeyWithScene("FM$A$A$1371_S$dasoconf", SceneEnum.ATTRECORD), new DataProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieProviderBillService tieProviderBillService = WTCAppContextHelper.getBean(TieProviderBillService.class);
                return (T) tieProviderBillService.getDasoconfMap(paramMap);
            }
        });
        // Returns the live registry, so the same map serves as both result and field.
        return PROVIDER_MAP;
    }

    /**
     * Prefixes the field key with the scene's code, so one field key can carry separate ATTRECORD
     * and ATTTOTAL providers. Lookups must build keys through this same method.
     */
    public String genKeyWithScene(String key, SceneEnum sceneEnum) {
        return sceneEnum.getCode() + '$' + key;
    }

    /**
     * Sums one attendance item across every data node of the day. Duration instances are converted
     * from days or seconds into the item's unit, times instances add their value directly, and
     * items of any other data type contribute nothing.
     */
    private BigDecimal attItemProvider(Map<String, Object> paramMap) {
        // The "context" entry must hold a TieContextStd; any other type fails this cast with
        // ClassCastException.
        TieContextStd tiecontext = (TieContextStd) paramMap.get("context");
        Long attItemId = (Long) paramMap.get("attItemId");

        // Only the values of the result map matter here. Each AttItemValue can hold several
        // instances, so they are flattened before filtering.
        Collection<AttItemValue> values = tiecontext.getAllHandleResultAttItemValueMap(tiecontext.getAllDataNodes()).values();
        List<AttItemInstance> attItemList = values.stream().map(AttItemValue::getAttItemInstances)
                .flatMap(Collection::stream).filter(attItemInstance -> {
                    // Matches on the spec's bid. The "attItemId" entry must be present, since
                    // calling equals on a null Long throws NullPointerException.
                    return attItemId.equals(attItemInstance.getAttItemSpec().getBid());
                }).collect(Collectors.toList());

        // Starts at zero, so a day with no matching instance yields 0, not null.
        BigDecimal value = new BigDecimal(0);
        for (AttItemInstance attItem : attItemList) {
            AttItemSpec attItemSpec = attItem.getAttItemSpec();
            if (attItemSpec.getDataType() == DataType.DURATION) {
                // Example: two hour-unit instances holding 3600 and 1800 seconds give 1.0000000000
                // and 0.5000000000, summing to 1.5.
                BigDecimal addValue = getValue(attItem.getDay(), attItem.getSecondDecimal(), attItemSpec.getUnit());
                value = value.add(addValue);
                LOG.debug("attItemProvider attItemId={},addValue={}", attItemId, addValue);
            } else if (attItemSpec.getDataType() == DataType.TIMES) {
                // Times values are added without any unit conversion or rescaling.
                value = value.add(attItem.getItemValue());
                LOG.debug("attItemProvider TIMES attItemId={},value={}", attItemId, value);
            }
        }

        return value;
    }

    /**
     * Divides by an integer, keeping 10 decimal places with rounding mode 4, which is HALF_UP.
     * Example: 1000 seconds over 3600 gives 0.2777777778.
     */
    private static BigDecimal scale(BigDecimal value, int scale) {
        return value.divide(new BigDecimal(scale), 10, 4);
    }

    /**
     * Converts a duration into the item's unit. Days use the day value, while hours, minutes and
     * seconds are derived from the seconds value.
     */
    private BigDecimal getValue(BigDecimal valueDay, BigDecimal valueSecond, String unit) {
        BigDecimal result = BigDecimal.ZERO;
        // Switching on a null unit throws NullPointerException, so every duration spec needs a
        // unit.
        switch (unit) {
            case "day":
                // Dividing by 1 only rescales the day value to 10 decimal places.
                result = scale(valueDay, 1);
                break;
            case "hour":
                result = scale(valueSecond, 3600);
                break;
            case "minute":
                result = scale(valueSecond, 60);
                break;
            case "second":
                // Seconds are returned as given, without the 10-place rescaling the other units
                // get.
                result = valueSecond;
                break;
            // An unrecognized unit leaves the result at zero, so such items add nothing to the
            // sum.
            default:
                break;
        }
        return result;
    }

    /**
     * Total-scene item sum over the stored detail rows whose "attitemid" equals the requested id.
     */
    private BigDecimal attItemProvider4sum(Map<String, Object> paramMap) {
        Long attItemId = (Long) paramMap.get("attItemId");
        // Unchecked cast; each row must be a DynamicObject with "attitemid" and "valuelong"
        // fields.
        List<DynamicObject> detailList = (List<DynamicObject>) paramMap.get("detailList");
        BigDecimal value = new BigDecimal(0);
        // A null or empty detail list returns 0.
        if (CollectionUtils.isEmpty(detailList)) {
            return value;
        }
        for (DynamicObject dynamicObject : detailList) {
            long detailAttItemId = dynamicObject.getLong("attitemid");
            // attItemId is unboxed here, so a missing "attItemId" entry throws
            // NullPointerException once there is at least one row.
            if (detailAttItemId == attItemId.longValue()) {
                // The stored value is added as-is. Any unit conversion has already happened when
                // the row was written.
                BigDecimal valueLong = dynamicObject.getBigDecimal("valuelong");
                LOG.debug("attItemProvider4sum attItemId={},valueLong={}", attItemId, valueLong);
                value = value.add(valueLong);
            }
        }

        return value;
    }


    /**
     * 雇员信息的入职时间
     *
     * @param paramMap
     * @return
     */
    private Date empStartDateProvider(Map<String, Object> paramMap) {
        // Daily person lookups all start from getAttendPersonModel, which uses the context's
        // attendance person and chain date. Each step returns null when the next object is absent.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        // Employee is an optional part of the person model; without it the date is null.
        Employee employee = personModel.getEmployee();
        if (employee == null) {
            return null;
        }
        return employee.getStartDate();
    }

    private Date empStartDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene person lookups start from getAttendPersonModel4Sum, which needs both
        // "tieAttPeriodContext" and "perAttPeriod" in the map.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        Employee employee = personModel.getEmployee();
        if (employee == null) {
            return null;
        }
        return employee.getStartDate();
    }

    /**
     * 雇员信息的离职时间
     *
     * @param paramMap
     * @return
     */
    private Date empEndDateProvider(Map<String, Object> paramMap) {
        // Same null chain as the start date, ending at Employee.getEndDate.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        Employee employee = personModel.getEmployee();
        if (employee == null) {
            return null;
        }
        return employee.getEndDate();
    }

    private Date empEndDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene variant of the end date.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        Employee employee = personModel.getEmployee();
        if (employee == null) {
            return null;
        }
        return employee.getEndDate();
    }

    /**
     * 雇员信息的最后工作日
     *
     * @param paramMap
     * @return
     */
    private Date empLastWorkDateProvider(Map<String, Object> paramMap) {
        // Daily last work date through the same Employee chain.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        Employee employee = personModel.getEmployee();
        if (employee == null) {
            return null;
        }
        return employee.getLastWorkDate();
    }

    private Date empLastWorkDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene last work date.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        Employee employee = personModel.getEmployee();
        if (employee == null) {
            return null;
        }
        return employee.getLastWorkDate();
    }

    /**
     * 雇佣关系上的实际入职时间
     *
     * @param paramMap
     * @return
     */
    private Date empFirstStartDateProvider(Map<String, Object> paramMap) {
        // EmpEntRel is an optional part of the person model, separate from Employee.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        EmpEntRel empEntRel = personModel.getEmpEntRel();
        if (empEntRel == null) {
            return null;
        }
        return empEntRel.getFirstStartDate();
    }

    private Date empFirstStartDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene first start date through EmpEntRel.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        EmpEntRel empEntRel = personModel.getEmpEntRel();
        if (empEntRel == null) {
            return null;
        }
        return empEntRel.getFirstStartDate();
    }

    /**
     * 试用期信息的实际转正日期
     *
     * @param paramMap
     * @return
     */
    private Date regularDateProvider(Map<String, Object> paramMap) {
        // TrialPeriod may be absent, for example when the person model carries no trial period
        // record; the result is then null.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        TrialPeriod trialPeriod = personModel.getTrialPeriod();
        if (trialPeriod == null) {
            return null;
        }
        return trialPeriod.getRegularDate();
    }

    private Date regularDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene regular date through TrialPeriod.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        TrialPeriod trialPeriod = personModel.getTrialPeriod();
        if (trialPeriod == null) {
            return null;
        }
        return trialPeriod.getRegularDate();
    }

    /**
     * 试用期信息的入职日期
     *
     * @param paramMap
     * @return
     */
    private Date entryDateProvider(Map<String, Object> paramMap) {
        // Same TrialPeriod chain, reading the entry date.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        TrialPeriod trialPeriod = personModel.getTrialPeriod();
        if (trialPeriod == null) {
            return null;
        }
        return trialPeriod.getEntryDate();
    }

    private Date entryDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene entry date.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        TrialPeriod trialPeriod = personModel.getTrialPeriod();
        if (trialPeriod == null) {
            return null;
        }
        return trialPeriod.getEntryDate();
    }

    /**
     * 非任职资格信息的开始工作日期
     *
     * @param paramMap
     * @return
     */
    private Date beginServiceDateProvider(Map<String, Object> paramMap) {
        // PerNonTsProp holds the begin service date returned for the workdate key.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        PerNonTsProp perNonTsProp = personModel.getPerNonTsProp();
        if (perNonTsProp == null) {
            return null;
        }
        return perNonTsProp.getBeginServiceDate();
    }

    private Date beginServiceDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene begin service date.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        PerNonTsProp perNonTsProp = personModel.getPerNonTsProp();
        if (perNonTsProp == null) {
            return null;
        }
        return perNonTsProp.getBeginServiceDate();
    }

    /**
     * 生育信息的子女人数
     *
     * @param paramMap
     * @return
     */
    private Integer childrenNumberProvider(Map<String, Object> paramMap) {
        // A missing model or fertility info gives null, so formulas see no value rather than zero
        // children.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        FertilityInfo fertilityInfo = personModel.getFertilityInfo();
        if (fertilityInfo == null) {
            return null;
        }
        return fertilityInfo.getChildrenNumber();
    }

    private Integer childrenNumber4SumProvider(Map<String, Object> paramMap) {
        // Total-scene children count.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        FertilityInfo fertilityInfo = personModel.getFertilityInfo();
        if (fertilityInfo == null) {
            return null;
        }
        return fertilityInfo.getChildrenNumber();
    }

    /**
     * 生育信息的出生日期
     *
     * @param paramMap
     * @return
     */
    private Date birthdayProvider(Map<String, Object> paramMap) {
        // FertilityInfo birthday, daily scene.
        AttendPersonModel personModel = getAttendPersonModel(paramMap);
        if (personModel == null) {
            return null;
        }

        FertilityInfo fertilityInfo = personModel.getFertilityInfo();
        if (fertilityInfo == null) {
            return null;
        }
        return fertilityInfo.getBirthday();
    }

    private Date birthday4SumProvider(Map<String, Object> paramMap) {
        // FertilityInfo birthday, total scene.
        AttendPersonModel personModel = getAttendPersonModel4Sum(paramMap);
        if (personModel == null) {
            return null;
        }

        FertilityInfo fertilityInfo = personModel.getFertilityInfo();
        if (fertilityInfo == null) {
            return null;
        }
        return fertilityInfo.getBirthday();
    }

    /**
     * 考勤档案的档案编号
     *
     * @param paramMap
     * @return
     */
    private String attFileNumberDailyProvider(Map<String, Object> paramMap) {
        // Daily file lookups go through ContextUtil with the chain date, so a file that changes
        // over time yields the version valid on that day.
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        if (attFile == null) {
            return null;
        }
        return attFile.getNumber();
    }

    private String attFileNumber4SumProvider(Map<String, Object> paramMap) {
        // Delegates to the shared cabinet lookup, which already returns null when its inputs are
        // missing.
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }
        return attFile.getNumber();
    }

    /**
     * Resolves the attendance file for the total scene. It reads the ATT_FILE cabinet from
     * "initParams" and takes the file valid at the personal period's end date, so a change inside
     * the period is seen only if it is still in force at the end.
     */
    private AttFileModel getAttFileModel4Sum(Map<String, Object> paramMap) {
        // "initParams" must be present; calling get on a null map throws NullPointerException.
        Map<String, Object> initParams = (Map<String, Object>) paramMap.get("initParams");
        AttFileCabinet cabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        // Returning null for a missing period lets every caller skip its own perAttPeriod check
        // before using the period's end date.
        if (cabinet == null || perAttPeriod == null) {
            return null;
        }
        // The Date end date is converted to LocalDate before the cabinet lookup.
        return cabinet.getByAttPersonIdAndDate(perAttPeriod.getPersonId(), WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate()));
    }

    /**
     * 考勤档案的是否管理考勤档案
     *
     * @param paramMap
     * @return
     */
    private String isManagedDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Same file resolution as the file number.
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        if (attFile == null) {
            return null;
        }
        // Encodes the boolean as "Y" or "N", the same convention as the off-shift flag.
        return attFile.isManaged() ? "Y" : "N";
    }

    private String isManaged4SumProvider(Map<String, Object> paramMap) {
        // Total-scene file from the cabinet at the period end.
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }
        return attFile.isManaged() ? "Y" : "N";
    }

    /**
     * 考勤档案的扶养类别
     *
     * @param paramMap
     * @return
     */
    private String dependencyTypeDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        // Null file gives null; otherwise the dependency type number, which itself may be null.
        return attFile == null ? null : attFile.getDependencyTypeNumber();
    }

    private String dependencyType4SumProvider(Map<String, Object> paramMap) {
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        // Total-scene counterpart using the cabinet lookup.
        return attFile == null ? null : attFile.getDependencyTypeNumber();
    }

    /**
     * 考勤档案的考勤标记
     *
     * @param paramMap
     * @return
     */
    private String attTagDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        // Daily attendance tag number, with the same null handling.
        return attFile == null ? null : attFile.getAttTagNumber();
    }

    private String attTag4SumProvider(Map<String, Object> paramMap) {
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        // Total-scene attendance tag number.
        return attFile == null ? null : attFile.getAttTagNumber();
    }

    /**
     * 考勤档案的考勤模式
     *
     * @param paramMap
     * @return
     */
    private String attModelDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // The file is resolved for the chain date, and the mode is asked for that same date.
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        if (attFile == null) {
            return null;
        }

        AttModeEnum attMode = attFile.getAttMode(context.getChainDate());
        if (attMode == null) {
            return null;
        }
        // Localized through RETRIEVAL_LANG.
        return attMode.getDesc(RETRIEVAL_LANG);
    }

    private String attModel4SumProvider(Map<String, Object> paramMap) {
        // Read before the null check. It is only dereferenced after getAttFileModel4Sum succeeds,
        // which implies the period is present.
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }
        // The mode valid at the personal period's end date.
        AttModeEnum attMode = attFile.getAttMode(WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate()));
        if (attMode == null) {
            return null;
        }
        // Uses getDescription with no language argument, unlike the daily variant.
        return attMode.getDescription();
    }

    /**
     * 考勤档案的时区
     *
     * @param paramMap
     * @return
     */
    private String timezoneDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Chain date is read once and used both to find the file and to pick the time zone on it.
        LocalDate chainDate = context.getChainDate();
        AttFileModel attFile = ContextUtil.getAttFile(context, chainDate);
        if (attFile == null) {
            return null;
        }

        // A file without a time zone for the day yields null.
        TimeZone timeZone = attFile.getTimeZone(chainDate);
        if (timeZone == null) {
            return null;
        }
        return timeZone.getTimeZoneNumber();
    }

    private String timezone4SumProvider(Map<String, Object> paramMap) {
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        // Explicit guard, since the period's end date is read below.
        if (perAttPeriod == null) {
            return null;
        }
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }

        // Time zone valid at the personal period's end date.
        TimeZone timeZone = attFile.getTimeZone(WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate()));
        if (timeZone == null) {
            return null;
        }
        return timeZone.getTimeZoneNumber();
    }

    /**
     * 考勤档案的考勤卡
     *
     * @param paramMap
     * @return
     */
    private String attCardDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Same chain date for the file lookup and the card lookup.
        LocalDate chainDate = context.getChainDate();
        AttFileModel attFile = ContextUtil.getAttFile(context, chainDate);
        if (attFile == null) {
            return null;
        }

        // Card value for the chain date; it may itself be null.
        return attFile.getAttCard(chainDate);
    }

    private String attCard4SumProvider(Map<String, Object> paramMap) {
        // Safe to dereference later because getAttFileModel4Sum returns null when the period is
        // missing.
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }

        // Card valid at the personal period's end date.
        return attFile.getAttCard(WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate()));
    }

    //=============考勤档案  今日计算 自定义取数逻辑========================================

    private Date earliestAttendDateProvider(Map<String, Object> paramMap) {
        // AttendPerson comes from the context's ATT_PERINFO init data, not from the person model
        // used by the personal fields.
        AttendPerson attendPerson = getAttendPerson(paramMap);
        if (attendPerson == null) {
            return null;
        }
        return attendPerson.getEarliestAttendDate();
    }

    private Date earliestAttendDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene AttendPerson lookup through "initParams".
        AttendPerson attendPerson = getAttendPerson4Sum(paramMap);
        if (attendPerson == null) {
            return null;
        }
        return attendPerson.getEarliestAttendDate();
    }

    private Date latestAttendDateProvider(Map<String, Object> paramMap) {
        // Same lookup as the earliest date.
        AttendPerson attendPerson = getAttendPerson(paramMap);
        if (attendPerson == null) {
            return null;
        }
        return attendPerson.getLatestAttendDate();
    }

    /**
     * Finds the AttendPerson of the context's attendance person in the ATT_PERINFO init data. Null
     * is returned when the data, its map or the entry is missing.
     */
    private AttendPerson getAttendPerson(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttendPersonData attendPersonData = (AttendPersonData) context.getInitParam("ATT_PERINFO");
        if (attendPersonData == null) {
            return null;
        }
        Map<Long, AttendPerson> bid2AttendPersonMap = attendPersonData.getBid2AttendPersonMap();
        // Checks the entry before fetching it again below, so a null mapping and an absent key
        // both give null.
        if (bid2AttendPersonMap == null || bid2AttendPersonMap.get(context.getAttPersonId()) == null) {
            return null;
        }
        return bid2AttendPersonMap.get(context.getAttPersonId());
    }

    private Date latestAttendDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene latest date through getAttendPerson4Sum.
        AttendPerson attendPerson = getAttendPerson4Sum(paramMap);
        if (attendPerson == null) {
            return null;
        }
        return attendPerson.getLatestAttendDate();
    }

    private Date currTieDateProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // No null handling; the context and its chain date must be present.
        return WTCDateUtils.toDate(context.getChainDate());
    }


    /**
     * 今日计算的业务周期开始日期 业务周期裁剪兼职的情况 每天的业务周期
     *
     * @param paramMap
     * @return
     */
    private Date perAttPeriodStartDateDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Period table cached on the context. Without it no period-based daily field can be
        // resolved.
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        if (attPeriodTable == null) {
            return null;
        }

        // Finds the personal period of the context's attendance person that covers the chain date.
        // When none does, the Optional is empty and null is returned.
        Optional<PerAttPeriod> perAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(context.getAttPersonId(), context.getChainDate());
        return perAttPeriod.map(PerAttPeriod::getPerAttBeginDate).orElse(null);
    }

    private Date perAttPeriodStartDate4SumProvider(Map<String, Object> paramMap) {
        // The total scene is handed the period directly, so no table lookup is needed.
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        if (perAttPeriod == null) {
            return null;
        }
        return perAttPeriod.getPerAttBeginDate();
    }

    /**
     * 今日计算的业务周期结束日期 业务周期裁剪兼职的情况 每天的业务周期
     *
     * @param paramMap
     * @return
     */
    private Date perAttPeriodEndDateDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        if (attPeriodTable == null) {
            return null;
        }

        // Same table lookup, returning the end date.
        Optional<PerAttPeriod> perAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(context.getAttPersonId(), context.getChainDate());
        return perAttPeriod.map(PerAttPeriod::getPerAttEndDate).orElse(null);
    }

    private Date perAttPeriodEndDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene end date straight from the given period.
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        if (perAttPeriod == null) {
            return null;
        }
        return perAttPeriod.getPerAttEndDate();
    }

    /**
     * 今日计算的考勤周期开始日期 业务周期裁剪兼职的情况 每天的业务周期
     *
     * @param paramMap
     * @return
     */
    private Date attPeriodStartDateDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        if (attPeriodTable == null) {
            return null;
        }

        // Same lookup, returning the attendance period start rather than the personal period
        // begin.
        Optional<PerAttPeriod> perAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(context.getAttPersonId(), context.getChainDate());
        return perAttPeriod.map(PerAttPeriod::getAttPeriodStartDate).orElse(null);
    }

    private Date attPeriodStartDate4SumProvider(Map<String, Object> paramMap) {
        // Attendance period start of the given personal period.
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        if (perAttPeriod == null) {
            return null;
        }
        return perAttPeriod.getAttPeriodStartDate();
    }

    /**
     * 考勤周期结束日期 业务周期裁剪兼职的情况 每天的业务周期
     *
     * @param paramMap
     * @return
     */
    private Date attPeriodEndDateDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        if (attPeriodTable == null) {
            return null;
        }

        // Same lookup, returning the attendance period end.
        Optional<PerAttPeriod> perAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(context.getAttPersonId(), context.getChainDate());
        return perAttPeriod.map(PerAttPeriod::getAttPeriodEndDate).orElse(null);
    }

    private Date attPeriodEndDate4SumProvider(Map<String, Object> paramMap) {
        // Attendance period end of the given personal period.
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        if (perAttPeriod == null) {
            return null;
        }
        return perAttPeriod.getAttPeriodEndDate();
    }

    /**
     * 个人信息人员姓名
     *
     * @param paramMap
     * @return
     */
    private String personNameDailyProvider(Map<String, Object> paramMap) {
        // Person model valid for the chain date; its Person part supplies the name.
        AttendPersonModel personData = getAttendPersonModel(paramMap);
        if (personData == null) {
            return null;
        }
        Person person = personData.getPerson();
        if (person == null) {
            return null;
        }
        return person.getName();
    }

    private String personName4SumProvider(Map<String, Object> paramMap) {
        // Period-context person model.
        AttendPersonModel personData = getAttendPersonModel4Sum(paramMap);
        if (personData == null) {
            return null;
        }
        Person person = personData.getPerson();
        if (person == null) {
            return null;
        }
        return person.getName();
    }

    /**
     * 个人信息员工编号
     *
     * @param paramMap
     * @return
     */
    private String personNumberDailyProvider(Map<String, Object> paramMap) {
        // The employee number lives on Employee, not on Person.
        AttendPersonModel personData = getAttendPersonModel(paramMap);
        if (personData == null) {
            return null;
        }
        Employee employee = personData.getEmployee();
        if (employee == null) {
            return null;
        }
        return employee.getEmpNumber();
    }

    private String personNumber4SumProvider(Map<String, Object> paramMap) {
        // Total-scene employee number.
        AttendPersonModel personData = getAttendPersonModel4Sum(paramMap);
        if (personData == null) {
            return null;
        }
        Employee employee = personData.getEmployee();
        if (employee == null) {
            return null;
        }
        return employee.getEmpNumber();
    }

    /**
     * 非任职资格信息出生日期
     *
     * @param paramMap
     * @return
     */
    private Date personBirthDayDailyProvider(Map<String, Object> paramMap) {
        // Birthday from PerNonTsProp of the daily person model.
        AttendPersonModel personData = getAttendPersonModel(paramMap);
        if (personData == null) {
            return null;
        }
        PerNonTsProp perNonTsProp = personData.getPerNonTsProp();
        if (perNonTsProp == null) {
            return null;
        }
        return perNonTsProp.getBirthDay();
    }

    private Date personBirthDay4SumProvider(Map<String, Object> paramMap) {
        // Total-scene PerNonTsProp birthday.
        AttendPersonModel personData = getAttendPersonModel4Sum(paramMap);
        if (personData == null) {
            return null;
        }
        PerNonTsProp perNonTsProp = personData.getPerNonTsProp();
        if (perNonTsProp == null) {
            return null;
        }
        return perNonTsProp.getBirthDay();
    }

    /**
     * 非任职资格信息结婚日期
     *
     * @param paramMap
     * @return
     */
    private Date marryDateDailyProvider(Map<String, Object> paramMap) {
        // Marriage date from PerNonTsProp.
        AttendPersonModel personData = getAttendPersonModel(paramMap);
        if (personData == null) {
            return null;
        }
        PerNonTsProp perNonTsProp = personData.getPerNonTsProp();
        if (perNonTsProp == null) {
            return null;
        }
        return perNonTsProp.getMarryDate();
    }

    private Date marryDate4SumProvider(Map<String, Object> paramMap) {
        // Total-scene marriage date.
        AttendPersonModel personData = getAttendPersonModel4Sum(paramMap);
        if (personData == null) {
            return null;
        }
        PerNonTsProp perNonTsProp = personData.getPerNonTsProp();
        if (perNonTsProp == null) {
            return null;
        }
        return perNonTsProp.getMarryDate();
    }

    /**
     * 考勤档案考勤组织
     *
     * @param paramMap
     * @return
     */
    private String attFileOrgNumberDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // File valid on the chain date.
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        if (attFile == null) {
            return null;
        }
        return attFile.getOrgNumber();
    }

    private String attFileOrgNumber4SumProvider(Map<String, Object> paramMap) {
        // File valid at the personal period's end.
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }
        return attFile.getOrgNumber();
    }

    /**
     * 考勤档案所属管理组织
     *
     * @param paramMap
     * @return
     */
    private String affiliateAdminOrgNumberDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Same daily file resolution.
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        if (attFile == null) {
            return null;
        }

        return attFile.getAffiliateAdminOrgNumber();
    }

    private String affiliateAdminOrgNumber4SumProvider(Map<String, Object> paramMap) {
        // Total-scene file.
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }

        return attFile.getAffiliateAdminOrgNumber();
    }

    /**
     * 考勤档案的扶养关系
     *
     * @param paramMap
     * @return
     */
    private String dependencyNumberDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Same daily file resolution.
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        if (attFile == null) {
            return null;
        }
        return attFile.getDependencyNumber();
    }

    private String dependencyNumber4SumProvider(Map<String, Object> paramMap) {
        // Total-scene file.
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }
        return attFile.getDependencyNumber();
    }

    /**
     * 考勤档案的工作地点
     *
     * @param paramMap
     * @return
     */
    private String workplaceDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Same daily file resolution.
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        if (attFile == null) {
            return null;
        }
        return attFile.getWorkplaceNumber();
    }

    private String workplace4SumProvider(Map<String, Object> paramMap) {
        // Total-scene file.
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }
        return attFile.getWorkplaceNumber();
    }

    /**
     * 考勤档案的雇员群组
     *
     * @param paramMap
     * @return
     */
    private String empGroupDailyProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Same daily file resolution.
        AttFileModel attFile = ContextUtil.getAttFile(context, context.getChainDate());
        if (attFile == null) {
            return null;
        }
        return attFile.getEmpGroupNumber();
    }

    private String empGroup4SumProvider(Map<String, Object> paramMap) {
        // Total-scene file.
        AttFileModel attFile = getAttFileModel4Sum(paramMap);
        if (attFile == null) {
            return null;
        }
        return attFile.getEmpGroupNumber();
    }


    /**
     * Daily person model for the context's attendance person on its chain date. The null check
     * returns the same value either way, so the result is simply what ContextUtil returns.
     */
    private AttendPersonModel getAttendPersonModel(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttendPersonModel personData = ContextUtil.getAttendPersonData(context, context.getAttPersonId(), context.getChainDate());
        if (personData == null) {
            return null;
        }
        return personData;
    }

    /**
     * Total-scene person model keyed by the personal period's primary id. Both
     * "tieAttPeriodContext" and "perAttPeriod" must be present, because neither is null-checked
     * before use.
     */
    private AttendPersonModel getAttendPersonModel4Sum(Map<String, Object> paramMap) {
        TieAttPeriodContext periodContext = (TieAttPeriodContext) paramMap.get("tieAttPeriodContext");
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        AttendPersonModel personModel = periodContext.getAttendPersonByPerAttPeriodId(perAttPeriod.getPrimaryId());
        if (personModel == null) {
            return null;
        }
        return personModel;
    }


    /**
     * Total-scene AttendPerson lookup. Unlike the daily lookup, it is keyed by the personal
     * period's person id rather than by the context's attendance person id.
     */
    private AttendPerson getAttendPerson4Sum(Map<String, Object> paramMap) {
        // "initParams" must be present; only the entries inside it are null-checked.
        Map<String, Object> initParams = (Map<String, Object>) paramMap.get("initParams");
        AttendPersonData attendPersonData = (AttendPersonData) initParams.get("ATT_PERINFO");
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        if (attendPersonData == null || perAttPeriod == null) {
            return null;
        }
        Map<Long, AttendPerson> bid2AttendPersonMap = attendPersonData.getBid2AttendPersonMap();
        // Same double lookup as the daily version.
        if (bid2AttendPersonMap == null || bid2AttendPersonMap.get(perAttPeriod.getPersonId()) == null) {
            return null;
        }
        return bid2AttendPersonMap.get(perAttPeriod.getPersonId());
    }

    /**
     * Date attribute name for the chain date shifted by chainDayDistance, which is -1, 0 or +1 in
     * the bindings.
     */
    private String dateAttributeNameDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        DateAttribute dateAttribute = getDateAttribute(paramMap, chainDayDistance);
        if (dateAttribute == null) {
            return null;
        }
        // Localized through RETRIEVAL_LANG.
        return dateAttribute.getName(RETRIEVAL_LANG);
    }

    /**
     * ContextUtil resolves the attribute for the shifted day; this method only extracts the
     * context.
     */
    private DateAttribute getDateAttribute(Map<String, Object> paramMap, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        return ContextUtil.getDateAttribute(context, chainDayDistance);
    }

    /**
     * Date type for the shifted day, resolved the same way.
     */
    private DateType getDateType(Map<String, Object> paramMap, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        return ContextUtil.getDateType(context, chainDayDistance);
    }

    private String dateAttributeNumberDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        DateAttribute dateAttribute = getDateAttribute(paramMap, chainDayDistance);
        if (dateAttribute == null) {
            return null;
        }
        // Raw code, not localized.
        return dateAttribute.getCode();
    }

    private String dateTypeNameDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        DateType dateType = getDateType(paramMap, chainDayDistance);
        if (dateType == null) {
            return null;
        }
        // A date type without a locale name yields null instead of a default text.
        OrmLocaleValue ormLocaleName = dateType.getOrmLocaleName();
        if (ormLocaleName == null) {
            return null;
        }
        return ormLocaleName.get(RETRIEVAL_LANG);
    }

    private String dateTypeNumberDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        DateType dateType = getDateType(paramMap, chainDayDistance);
        if (dateType == null) {
            return null;
        }
        // Raw number, not localized.
        return dateType.getNumber();
    }

    private String shiftNameDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Shift spec for the shifted day, taken from ContextUtil.getShiftSpec. The session lookups
        // below use the current shift table instead.
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context, chainDayDistance);
        if (shiftSpec == null) {
            return null;
        }
        OrmLocaleValue ormLocaleName = shiftSpec.getOrmLocaleName();
        if (ormLocaleName == null) {
            return null;
        }
        // Localized shift name.
        return ormLocaleName.get(RETRIEVAL_LANG);
    }

    private String shiftNumberDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context, chainDayDistance);
        if (shiftSpec == null) {
            return null;
        }
        // Raw shift number.
        return shiftSpec.getNumber();
    }

    private String shiftTypeNameDailyProvider(Map<String, Object> paramMap, int chainDateDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context, chainDateDistance);
        if (shiftSpec == null) {
            return null;
        }
        // A shift spec without a shift type yields null.
        ShiftType shiftType = shiftSpec.getShiftType();
        if (shiftType == null) {
            return null;
        }
        return shiftType.getNameForLang(RETRIEVAL_LANG);
    }

    private String shiftIsOffDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context, chainDayDistance);
        if (shiftSpec == null) {
            return null;
        }
        // "Y" for an off shift and "N" otherwise.
        return shiftSpec.isOff() ? "Y" : "N";
    }

    private BigDecimal shiftAllDayHourDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context, chainDayDistance);
        if (shiftSpec == null) {
            return null;
        }
        // Stored value, with no rounding or unit conversion.
        return shiftSpec.getAlldayhour();
    }

    /**
     * Builds the shift's middle point as a date-time on the shifted day.
     */
    private Date shiftMiddlePointDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context, chainDayDistance);
        if (shiftSpec == null) {
            return null;
        }

        // An off shift that is also non-plan has no middle point. An off shift that is not
        // non-plan still goes on to use its middle rule.
        if (shiftSpec.isOff() && shiftSpec.getOffNonPlan()) {
            return null;
        }
        ShiftMiddleRule shiftMiddleRule = shiftSpec.getShiftMiddleRule();
        if (shiftMiddleRule == null) {
            return null;
        }
        LocalDate chainDate = context.getChainDate();
        // The date part is the chain date plus the offset, so a previous-day lookup anchors the
        // time one day earlier.
        chainDate = chainDate.plusDays(chainDayDistance);

        RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
        // Middle point is stored as seconds of the day. Example: 46800 gives 13:00 on the shifted
        // day. Values outside 0 to 86399 make LocalTime.ofSecondOfDay throw DateTimeException.
        LocalDateTime localDateTime = LocalDateTime.of(chainDate, LocalTime.ofSecondOfDay(shiftMiddleRule.getMiddlepoint()));
        // This RefDateType comes from the shift model package, not the session enum used below.
        // NEXTDAY moves 13:00 to the same time on the following day.
        if (RefDateType.NEXTDAY == middleRefDate) {
            localDateTime = localDateTime.plusDays(NEXT_DAY);
        }
        return WTCDateUtils.toDate(localDateTime);
    }

    private Date firstOnCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Session numbers are 1-based: 1 picks index 0 of the punch-in sessions.
        return getShiftSessionDate(paramMap, true, 1, false, chainDayDistance);
    }

    private Date firstOffCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // First session that requires a punch-out, using its end time.
        return getShiftSessionDate(paramMap, false, 1, false, chainDayDistance);
    }

    private Date secondOnCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftSessionDate(paramMap, true, 2, false, chainDayDistance);
    }

    private Date secondOffCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftSessionDate(paramMap, false, 2, false, chainDayDistance);
    }

    private Date thirdOnCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftSessionDate(paramMap, true, 3, false, chainDayDistance);
    }

    private Date thirdOffCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftSessionDate(paramMap, false, 3, false, chainDayDistance);
    }

    private Date fourthOnCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftSessionDate(paramMap, true, 4, false, chainDayDistance);
    }

    private Date fourthOffCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftSessionDate(paramMap, false, 4, false, chainDayDistance);
    }

    private Date latestShouldOnCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // A null number is allowed only because isLatest is true. The size check short-circuits
        // before unboxing, and the last element is taken.
        return getShiftSessionDate(paramMap, true, null, true, chainDayDistance);
    }

    private Date restFirstStartTime(Map<String, Object> paramMap, int chainDayDistance) {
        // First break session's start time. Break sessions use the same 1-based numbering.
        return getShiftRestDate(paramMap, true, 1, false, chainDayDistance);
    }

    private Date restFirstEndTime(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftRestDate(paramMap, false, 1, false, chainDayDistance);
    }

    private Date restSecondStartTime(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftRestDate(paramMap, true, 2, false, chainDayDistance);
    }

    private Date restSecondEndTime(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftRestDate(paramMap, false, 2, false, chainDayDistance);
    }

    private Date restThirdStartTime(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftRestDate(paramMap, true, 3, false, chainDayDistance);
    }

    private Date restThirdEndTime(Map<String, Object> paramMap, int chainDayDistance) {
        return getShiftRestDate(paramMap, false, 3, false, chainDayDistance);
    }

    private Date lastRestStartTime(Map<String, Object> paramMap, int chainDayDistance) {
        // Last break session's start, with null number as for the latest punch lookups.
        return getShiftRestDate(paramMap, true, null, true, chainDayDistance);
    }

    private Date lastRestEndTime(Map<String, Object> paramMap, int chainDayDistance) {
        // Last break session's end.
        return getShiftRestDate(paramMap, false, null, true, chainDayDistance);
    }

    private Date inOtStartTime(Map<String, Object> paramMap, int chainDayDistance) {
        // In-OT start of the shifted day's spec.
        return getShiftInOtDateInfo(paramMap, chainDayDistance, true);
    }

    private Date inOtEndTime(Map<String, Object> paramMap, int chainDayDistance) {
        // In-OT end of the shifted day's spec.
        return getShiftInOtDateInfo(paramMap, chainDayDistance, false);
    }

    /**
     * Looks up a global constant by the bid in "constParam" at the chain date and converts it by
     * type.
     */
    private Object constParamProvider(Map<String, Object> paramMap) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        LocalDate chainDate = context.getChainDate();
        Long bid = (Long) paramMap.get("constParam");

        // Constants come from the context's init params under CONST_PARAM. Without them the result
        // is null.
        ConstParamData constParamData = (ConstParamData) context.getInitParams().get("CONST_PARAM");
        if (constParamData == null) {
            return null;
        }

        // Picks the constant version valid on the chain date. A bid with no version for that day
        // gives null.
        ConstParam constParam = constParamData.getByBidAndDate(bid, chainDate);
        if (constParam == null) {
            return null;
        }
        return getConstParamValue(constParam);
    }

    private Object constParam4SumProvider(Map<String, Object> paramMap) {
        // Total-scene constants use the period context's init params rather than a daily context.
        TieAttPeriodContext context = (TieAttPeriodContext) paramMap.get("tieAttPeriodContext");
        Long bid = (Long) paramMap.get("constParam");
        PerAttPeriod perAttPeriod = (PerAttPeriod) paramMap.get("perAttPeriod");
        if (context == null || perAttPeriod == null) {
            return null;
        }
        // Resolution date is the attendance period start, not the personal period begin or end.
        Date periodStartDate = perAttPeriod.getAttPeriodStartDate();
        ConstParamData constParamData = (ConstParamData) context.getInitParams().get("CONST_PARAM");
        if (constParamData == null) {
            return null;
        }

        // Version valid at the attendance period start.
        ConstParam constParam = constParamData.getByBidAndDate(bid, WTCDateUtils.toLocalDate(periodStartDate));
        if (constParam == null) {
            return null;
        }
        return getConstParamValue(constParam);
    }

    /**
     * Converts the stored string value by the type code, compared case-insensitively. A null or
     * unrecognized type returns null, because equalsIgnoreCase(null) is false.
     */
    private Object getConstParamValue(ConstParam constParam) {
        String type = constParam.getType();
        if (ConstParamTypeEnum.DATE.getCode().equalsIgnoreCase(type)) {
            // Date constants are stored as epoch milliseconds; a non-numeric value throws
            // NumberFormatException.
            return new Date(Long.parseLong(constParam.getValue()));
        }
        if (ConstParamTypeEnum.NUMBER.getCode().equalsIgnoreCase(type)) {
            // Numbers are fixed at 19 decimal places with HALF_EVEN. Example: "2.5" becomes
            // 2.5000000000000000000.
            return new BigDecimal(constParam.getValue()).setScale(19, BigDecimal.ROUND_HALF_EVEN);
        }
        if (ConstParamTypeEnum.STRING.getCode().equalsIgnoreCase(type)) {
            return constParam.getValue();
        }
        if (ConstParamTypeEnum.BOOLEAN.getCode().equalsIgnoreCase(type)) {
            // Booleans are returned as the raw string, not as a Boolean.
            return constParam.getValue();
        }
        return null;
    }

    private Date latestShouldOffCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Last punch-out session's end time.
        return getShiftSessionDate(paramMap, false, null, true, chainDayDistance);
    }

    /**
     * Returns the start or end time of a shift session as a Date on the shifted day.
     * isRequirePunchIn selects both the session filter and which end of the session is used. num
     * is 1-based and ignored when isLatest is true.
     */
    private Date getShiftSessionDate(Map<String, Object> paramMap, boolean isRequirePunchIn, Integer num, boolean isLatest, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        LocalDate chainDate = context.getChainDate();
        // Rebuilds an equal LocalDate before applying the offset.
        LocalDate localDate = LocalDate.of(chainDate.getYear(), chainDate.getMonth(), chainDate.getDayOfMonth());
        localDate = localDate.plusDays(chainDayDistance);
        // Sessions come from the current shift table for the same shifted day, filtered to those
        // that require a punch-in or a punch-out.
        List<ShiftSession> shiftSessionList = getShiftSession(paramMap, isRequirePunchIn, chainDayDistance);
        if (shiftSessionList == null || shiftSessionList.size() == 0) {
            return null;
        }

        // Asking for a session beyond the list, such as the fourth of three, returns null instead
        // of failing on the index.
        if (!isLatest && shiftSessionList.size() < num) {
            return null;
        }

        int size = shiftSessionList.size();
        // Example: three punch-in sessions with num 2 picks index 1; with isLatest, index 2.
        ShiftSession shiftSession = isLatest ? shiftSessionList.get(size - 1) : shiftSessionList.get(num - 1);
        LocalTime time = isRequirePunchIn ? shiftSession.getStartTime() : shiftSession.getEndTime();
        LocalDateTime localDateTime = LocalDateTime.of(localDate, time);
        // The reference day matches the chosen end of the session. NEXTDAY moves the time to the
        // following day, for example an 02:00 end after a night session.
        kd.wtc.wtes.common.enums.RefDateType refDateType = isRequirePunchIn ? shiftSession.getStartRefDateType() : shiftSession.getEndRefDateType();
        if (kd.wtc.wtes.common.enums.RefDateType.NEXTDAY == refDateType) {
            localDateTime = localDateTime.plusDays(NEXT_DAY);
        }
        return WTCDateUtils.toDate(localDateTime);
    }

    /**
     * Same selection as getShiftSessionDate, but over break sessions with no punch filter.
     * isStartTime picks the break's start or end.
     */
    private Date getShiftRestDate(Map<String, Object> paramMap, boolean isStartTime, Integer num, boolean isLatest, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        LocalDate chainDate = context.getChainDate();
        LocalDate localDate = LocalDate.of(chainDate.getYear(), chainDate.getMonth(), chainDate.getDayOfMonth());
        localDate = localDate.plusDays(chainDayDistance);
        // Break sessions come from the same current shift table and shifted day.
        List<ShiftSession> breakSessionList = getBreakSession(paramMap, chainDayDistance);
        if (breakSessionList == null || breakSessionList.size() == 0) {
            return null;
        }

        // A requested break number beyond the list returns null.
        if (!isLatest && breakSessionList.size() < num) {
            return null;
        }

        int size = breakSessionList.size();
        // num 2 picks index 1; isLatest picks the last break.
        ShiftSession breakSession = isLatest ? breakSessionList.get(size - 1) : breakSessionList.get(num - 1);
        LocalTime time = isStartTime ? breakSession.getStartTime() : breakSession.getEndTime();
        LocalDateTime localDateTime = LocalDateTime.of(localDate, time);
        // NEXTDAY on the chosen end moves that time one day forward.
        kd.wtc.wtes.common.enums.RefDateType refDateType = isStartTime ? breakSession.getStartRefDateType() : breakSession.getEndRefDateType();
        if (kd.wtc.wtes.common.enums.RefDateType.NEXTDAY == refDateType) {
            localDateTime = localDateTime.plusDays(NEXT_DAY);
        }
        return WTCDateUtils.toDate(localDateTime);
    }

    /**
     * In-OT start or end of the shift spec for the shifted day, anchored to that day. Missing data
     * gives null.
     */
    private Date getShiftInOtDateInfo(Map<String, Object> paramMap, int chainDayDistance, boolean isStart) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context, chainDayDistance);
        if (shiftSpec == null) {
            return null;
        }
        kd.wtc.wtes.common.enums.RefDateType refDateType = isStart ? shiftSpec.getInOtStartRefDateType() : shiftSpec.getInOtEndRefDateType();
        LocalTime localTime = isStart ? shiftSpec.getInOtStartTime() : shiftSpec.getInOtEndTime();
        // Null or UNKNOWN reference day, or a missing time, means no in-OT window is defined for
        // that end.
        if (refDateType == null || refDateType == kd.wtc.wtes.common.enums.RefDateType.UNKNOWN || localTime == null) {
            return null;
        }
        LocalDate chainDate = context.getChainDate();
        chainDate = chainDate.plusDays(chainDayDistance);
        LocalDate localDate = LocalDate.of(chainDate.getYear(), chainDate.getMonth(), chainDate.getDayOfMonth());
        LocalDateTime localDateTime = LocalDateTime.of(localDate, localTime);
        // NEXTDAY moves the time one day past the shifted chain date.
        if (kd.wtc.wtes.common.enums.RefDateType.NEXTDAY == refDateType) {
            localDateTime = localDateTime.plusDays(NEXT_DAY);
        }
        return WTCDateUtils.toDate(localDateTime);
    }

    /**
     * Punch sessions of the shift scheduled on the shifted day. Null is returned when the table,
     * the spec or the session list is missing or empty, and the result is never an empty list from
     * that path.
     */
    private List<ShiftSession> getShiftSession(Map<String, Object> paramMap, boolean isRequirePunchIn, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Takes the context's current shift table and asks it for the spec on the shifted date.
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        if (shiftTableSingle == null) {
            return null;
        }
        LocalDate chainDate = context.getChainDate();
        LocalDate localDate = LocalDate.of(chainDate.getYear(), chainDate.getMonth(), chainDate.getDayOfMonth());
        localDate = localDate.plusDays(chainDayDistance);
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(localDate);
        if (shiftSpec == null) {
            return null;
        }
        List<ShiftSession> shiftSessions = shiftSpec.getShiftSessions();
        if (CollectionUtils.isEmpty(shiftSessions)) {
            return null;
        }
        // The filtered list can still be empty, for example when no session requires a punch-in.
        // Callers check for that.
        return isRequirePunchIn ? shiftSessions.stream().filter(ShiftSession::isRequiredPunchIn).collect(Collectors.toList()) : shiftSessions.stream().filter(ShiftSession::isRequiredPunchOut).collect(Collectors.toList());
    }

    /**
     * Break sessions of the shift scheduled on the shifted day, with the same null rules as
     * getShiftSession and no filtering.
     */
    private List<ShiftSession> getBreakSession(Map<String, Object> paramMap, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        if (shiftTableSingle == null) {
            return null;
        }
        LocalDate chainDate = context.getChainDate();
        LocalDate localDate = LocalDate.of(chainDate.getYear(), chainDate.getMonth(), chainDate.getDayOfMonth());
        localDate = localDate.plusDays(chainDayDistance);
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(localDate);
        if (shiftSpec == null) {
            return null;
        }
        List<ShiftSession> shiftSessions = shiftSpec.getBreakSessions();
        if (CollectionUtils.isEmpty(shiftSessions)) {
            return null;
        }
        return shiftSessions;
    }

    /**
     * Multi-card lookups pass a 1-based card number: odd numbers are on cards and even numbers off
     * cards. Number 1 means seq 0.
     */
    private Date firstOnMulLogicCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        LogicCard firstLogicCard = getLogicCard(paramMap, 1, true,chainDayDistance);
        if (firstLogicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(firstLogicCard.getEffectiveCardPoint());
    }

    private Date firstOffMulLogicCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Number 2 means seq 1, the first off card.
        LogicCard logicCard = getLogicCard(paramMap, 2, false,chainDayDistance);
        if (logicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(logicCard.getEffectiveCardPoint());
    }

    private Date secondOnMulLogicCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Number 3 means seq 2, the second on card.
        LogicCard logicCard = getLogicCard(paramMap, 3, true,chainDayDistance);
        if (logicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(logicCard.getEffectiveCardPoint());
    }

    private Date secondOffMulLogicCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Number 4 means seq 3.
        LogicCard logicCard = getLogicCard(paramMap, 4, false,chainDayDistance);
        if (logicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(logicCard.getEffectiveCardPoint());
    }

    private Date thirdOnMulLogicCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Number 5 means seq 4.
        LogicCard logicCard = getLogicCard(paramMap, 5, true,chainDayDistance);
        if (logicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(logicCard.getEffectiveCardPoint());
    }

    private Date thirdOffMulLogicCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Number 6 means seq 5, the third off card.
        LogicCard firstLogicCard = getLogicCard(paramMap, 6, false,chainDayDistance);
        if (firstLogicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(firstLogicCard.getEffectiveCardPoint());
    }

    private Date fourthOnMulLogicCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Number 7 means seq 6.
        LogicCard logicCard = getLogicCard(paramMap, 7, true,chainDayDistance);
        if (logicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(logicCard.getEffectiveCardPoint());
    }

    private Date fourthOffMulLogicCardDailyProvider(Map<String, Object> paramMap, int chainDayDistance) {
        // Number 8 means seq 7, the fourth off card.
        LogicCard logicCard = getLogicCard(paramMap, 8, false,chainDayDistance);
        if (logicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(logicCard.getEffectiveCardPoint());
    }

    /**
     * Last effective on card. Its position is derived from how many punch-in sessions the shifted
     * day's shift has.
     */
    private Date latestOnMultiCardProvider(Map<String, Object> paramMap, int chainDayDistance) {
        List<ShiftSession> shiftSessionList = getShiftSession(paramMap, true, chainDayDistance);
        if (shiftSessionList == null || shiftSessionList.size() == 0) {
            return null;
        }
        int num = shiftSessionList.size();
        // With n punch-in sessions the last on card is number 2n-1. Example: n equal to 3 gives
        // number 5, which is seq 4.
        LogicCard logicCard = getLogicCard(paramMap, num * 2 - 1, true,chainDayDistance);
        if (logicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(logicCard.getEffectiveCardPoint());
    }

    /**
     * Last effective off card. Its position is also derived from the punch-in session count of the
     * shifted day.
     */
    private Date latestOffMultiCardProvider(Map<String, Object> paramMap, int chainDayDistance) {
        List<ShiftSession> shiftSessionList = getShiftSession(paramMap, true, chainDayDistance);
        if (shiftSessionList == null || shiftSessionList.size() == 0) {
            return null;
        }
        int num = shiftSessionList.size();
        // With n sessions the last off card is number 2n. Example: n equal to 3 gives number 6,
        // which is seq 5.
        LogicCard logicCard = getLogicCard(paramMap, num * 2, false,chainDayDistance);
        if (logicCard == null) {
            return null;
        }
        return WTCDateUtils.toDate(logicCard.getEffectiveCardPoint());
    }

    /**
     * Returns the multi-card logic card at position num of the context's attendance person on the
     * shifted day. Both seq and on/off kind must match, and null is returned when none does.
     */
    private LogicCard getLogicCard(Map<String, Object> paramMap, int num, boolean isOnCard, int chainDayDistance) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        LogicCardData logicCardData = ContextUtil.getLogicCardData(context);
        if (logicCardData == null) {
            return null;
        }
        // Offsets the chain date directly here, without rebuilding it as the session lookups do.
        LocalDate localDate = context.getChainDate().plusDays(chainDayDistance);
        List<LogicCard> logicCardList = logicCardData.getByAttPersonIdAndDate(context.getAttPersonId(), localDate);
        if (CollectionUtils.isEmpty(logicCardList)) {
            return null;
        }
        // Only cards flagged as multi-card count. A null flag is treated as false through
        // Boolean.TRUE.equals.
        List<LogicCard> multiLogicCardList = logicCardList.stream().filter(logicCard -> Boolean.TRUE.equals(logicCard.getMultiCard())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(multiLogicCardList)) {
            return null;
        }
        return multiLogicCardList.stream().filter(card -> {
            // seq is 0-based while num is 1-based. Requiring the on/off kind as well means a card
            // with the right seq but the wrong kind is not returned.
            return card.getSeq() == num - 1 && isOnCard == card.getOnCard();
        }).findFirst().orElse(null);
    }
}

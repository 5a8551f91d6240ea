/*
 * Loads approved overtime, vacation and business-trip bills for a set of attendance persons and a
 * date range, and turns them into AttBillTimeBucket slices. Each bill kind is a BiFunction in a
 * static map keyed by an AttFilePlanEnum sign. listByAttPersonIdAndRangeDate runs every function,
 * or only the ones a project parameter names when the request is a QuotaInitParamRequest. Each
 * function builds QFilters and lets extension plugins edit them, then loads the bills. Overtime
 * entry rows are mapped straight into buckets; vacation and trip bills are split against the
 * ShiftTable by BillTimeBuckSplitServiceImpl, and split plugins may then replace that result.
 */
package kd.wtc.wtes.business.util;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.bill.OnBuildOTQFilterEvent;
import kd.sdk.wtc.wtes.business.tie.init.bill.OnBuildTPQFilterEvent;
import kd.sdk.wtc.wtes.business.tie.init.bill.OnVaBillTimeBucketSplitEvent;
import kd.sdk.wtc.wtes.business.tie.init.bill.TieInitOTBillExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.bill.TieInitTPBillExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.bill.TvlBillTimeBucketSplitEvent;
import kd.sdk.wtc.wtes.business.tie.init.bill.TvlBillTimeBucketSplitExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.bill.VaBillInitExpService;
import kd.sdk.wtc.wtes.business.tie.init.bill.VaTimeBucketSplitExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.ext.model.roster.ShiftTableExtImpl;
import kd.wtc.wtes.business.ext.model.timebucket.AttBillTimeBucketExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitEnum;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitServiceImpl;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;

/**
 *
 * 按人员+日期查询单据并拆分为单据时段
 */
public class AttBillTimeBucketUtil {

    private static final Log logger = LogFactory.getLog(AttBillTimeBucketUtil.class);
    /** 单据数据 实体 */
    public static final Map<String, BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>>> BILL_TIME_BUCKET_FUN;

    /**
     * 获取所有单据实体
     */
    public static final Map<String ,BiFunction<InitParam, ShiftTable, List<DynamicObject>>> billEntry = new HashMap<>(16);
    static {
        // 休假单信息
        billEntry.put(AttFilePlanEnum.VP.getSign(), (initRequest, shiftTable) -> {
            // 考勤人员id集合
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            // 开始日期
            LocalDate fromDate = initRequest.getStartDate();
            // 结束日期
            LocalDate toDate = initRequest.getEndDate();
            // 查询单据
            List<DynamicObject> vaDyLists = getVaBillInfo(attPersonIds, fromDate, toDate);
            // Returns the raw vacation bills under the VP sign, using the same query as the VP
            // time-bucket function in the next static block but with no splitting into buckets.
            return vaDyLists;
        });
    }

    static{
        // Filled once during class initialisation with exactly three entries (OTP, VP, TP).
        // Because it is a HashMap, looping over its values does not follow insertion order.
        BILL_TIME_BUCKET_FUN = new HashMap<>(16);
        // Overtime makes one query against wtom_overtimeapplybill. Each bill's scentry rows and
        // sdentry rows are then turned into buckets separately, with scentry buckets first in the
        // list.
        BILL_TIME_BUCKET_FUN.put(AttFilePlanEnum.OTP.getSign(), (initRequest, shiftTable) -> {
            // 考勤人员id集合
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            // 开始日期
            LocalDate fromDate = initRequest.getStartDate();
            // 结束日期
            LocalDate toDate = initRequest.getEndDate();
            HRBaseServiceHelper workServiceHelper = new HRBaseServiceHelper("wtom_overtimeapplybill");
            // The filter only checks that the bill header's startdate/enddate overlaps the range.
            // Entry rows are filtered again by their own duty date in getScentWorkEntityList and
            // getWorkEntityList.
            QFilter[] filters = getQueryScentryWorkCondition(attPersonIds, fromDate, toDate);
            // 构建加班单的过滤器拓展点
            QFilter[] newQFilters = onBuildOTQFilterExp(filters);
            // 使用最新的过滤条件，查询
            DynamicObject[] scentryWorkBills = workServiceHelper.loadDynamicObjectArray(newQFilters);
            // Copied into a new ArrayList so the sdentry buckets from the next line can be
            // appended.
            List<AttBillTimeBucket> otBillTimeBucket = new ArrayList<>(getScentWorkEntityList(scentryWorkBills, fromDate, toDate));
            otBillTimeBucket.addAll(getWorkEntityList(scentryWorkBills, fromDate, toDate));
            return otBillTimeBucket;
        });
        // Vacation: query the bills, split them with VA_BILL_PRAM against the shift table, then
        // let a VaTimeBucketSplitExtPlugin override the split.
        BILL_TIME_BUCKET_FUN.put(AttFilePlanEnum.VP.getSign(), (initRequest, shiftTable) -> {
            // 考勤人员id集合
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            // 开始日期
            LocalDate fromDate = initRequest.getStartDate();
            // 结束日期
            LocalDate toDate = initRequest.getEndDate();
            // Starts empty so that the early return below hands back a usable empty list.
            List<AttBillTimeBucket> vpBillTimeBucket = new ArrayList<>();
            BillTimeBuckSplitServiceImpl buckSplitService = new BillTimeBuckSplitServiceImpl();
            // 查询单据
            List<DynamicObject> vaDyLists = getVaBillInfo(attPersonIds, fromDate, toDate);
            // With no bills, both the split service and the plugin are skipped.
            if(vaDyLists == null || vaDyLists.size() == 0){
                return vpBillTimeBucket;
            }
            // The guard stops JSON serialisation of the person ids from running when debug logging
            // is off.
            if(logger.isDebugEnabled()){
                logger.debug("查询出的休假单个数{},考勤人员id{},开始时间{},结束时间{}",vaDyLists.size(), JSON.toJSON(attPersonIds),fromDate,toDate);
            }
            // 拆分时段
            vpBillTimeBucket = buckSplitService.splitTimeBucket4Bustrip(shiftTable, vaDyLists,
                    BillTimeBuckSplitEnum.VA_BILL_PRAM);
            if(logger.isDebugEnabled()){
                logger.debug("拆分后的休假单{}", JSON.toJSONString(vpBillTimeBucket));
            }

            // Created on every call. When no plugin is registered, the standard split result is
            // returned as is.
            WTCPluginProxy<VaTimeBucketSplitExtPlugin> pluginProxy =
                    WTCPluginProxyFactory.create(VaTimeBucketSplitExtPlugin.class, VaTimeBucketSplitExtPlugin.class.getName());
            if(pluginProxy.hasPlugin()){
                // Maps bill id to bill so each bucket the plugin returns can be linked back to its
                // source bill. toMap requires each id to appear only once.
                Map<Long, DynamicObject> vaDyMap =
                        vaDyLists.stream().collect(Collectors.toMap(vaDy -> vaDy.getLong("id"), vaDy -> vaDy));
                // Each standard bucket is wrapped in its extension view, so the plugin sees and
                // edits ext objects, not the internal model.
                List<AttBillTimeBucketExt> vpTimeBucketExtList =
                        vpBillTimeBucket.stream().map(AttBillTimeBucketExtImpl::new).collect(Collectors.toList());
                // 调用休假单插件
                OnVaBillTimeBucketSplitEvent splitEvent = new OnVaBillTimeBucketSplitEvent(vpTimeBucketExtList,vaDyLists);
                // Gives the plugin the same shift table the standard split used.
                splitEvent.setShiftTableExt(new ShiftTableExtImpl(shiftTable));
                // The plugin works on the event in place. Its result is read back from splitEvent
                // below.
                pluginProxy.invokeReplace(extPlugin -> extPlugin.onSplitVaBillTimeBucket(splitEvent));
                // A cancelled event keeps the standard split. Otherwise the plugin's list fully
                // replaces it, and an empty plugin list means this call yields no vacation
                // buckets.
                if(!splitEvent.isCancel()){
                    List<AttBillTimeBucketExt> splitResultList = splitEvent.getAttBillTimeBucketExtList();
                    // The standard buckets are dropped before the converted plugin buckets are
                    // added.
                    vpBillTimeBucket.clear();
                    if(WTCCollections.isEmpty(splitResultList)){
                        logger.debug("二开插件拆分后的休假单时段为空");
                        return vpBillTimeBucket;
                    }
                    for(AttBillTimeBucketExt attBillTimeBucketExt : splitResultList){
                        // Converts the ext bucket back to the internal model, using vaDyMap to
                        // attach its source bill.
                        AttBillTimeBucket attBillTimeBucket = ContextExtUtil.convertAttBillTimeBucketExt(attBillTimeBucketExt, vaDyMap);
                        vpBillTimeBucket.add(attBillTimeBucket);
                    }
                }
            }
            if(logger.isDebugEnabled()){
                logger.debug("二开插件拆分后的休假单时段{}", JSON.toJSONString(vpBillTimeBucket));
            }
            return vpBillTimeBucket;
        });
        // Business trip: query wtam_busitripbill, split with TL_BILL_PRAM, then pass the result
        // through tvlBillPluginProxy.
        BILL_TIME_BUCKET_FUN.put(AttFilePlanEnum.TP.getSign(), (initRequest, shiftTable) -> {
            // 考勤人员id集合
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            // 开始日期
            LocalDate fromDate = initRequest.getStartDate();
            // 结束日期
            LocalDate toDate = initRequest.getEndDate();
            BillTimeBuckSplitServiceImpl buckSplitService = new BillTimeBuckSplitServiceImpl();
            HRBaseServiceHelper travelServiceHelper = new HRBaseServiceHelper("wtam_busitripbill");
            // Trip bills match when an entry's startdate is strictly before toDate and its enddate
            // is on or after fromDate. A TieInitTPBillExtPlugin may then edit these filters.
            QFilter[] qFilters = getTravelQueryCondition(attPersonIds, fromDate, toDate);
            //查询单据
            QFilter[] newQFilters = onBuildTPQFilterExp(qFilters);
            DynamicObject[] travelBillSplits = travelServiceHelper.loadDynamicObjectArray(newQFilters);
            // The loaded array is copied into a list because the split service and the plugin
            // event take a List.
            List<DynamicObject> travelBillDyLists = new ArrayList<>(travelBillSplits.length);
            travelBillDyLists.addAll(Arrays.asList(travelBillSplits));
            if(logger.isDebugEnabled()){
                logger.debug("查询出的出差单个数{},考勤人员id{},开始时间{},结束时间{}",travelBillSplits.length,attPersonIds,fromDate,toDate);
            }

            //标品拆分出差单
            List<AttBillTimeBucket> travelEntityList = buckSplitService.splitTimeBucket4Bustrip(shiftTable, travelBillDyLists,
                    BillTimeBuckSplitEnum.TL_BILL_PRAM);
            // Logs the standard split result before any plugin changes it.
            if(logger.isDebugEnabled()){
            	logger.debug("标品拆分后的出差单{}",travelEntityList);
			}
	        // Reassigned because the plugin pass may return a new list.
	        travelEntityList =
			        tvlBillPluginProxy(travelBillDyLists, travelEntityList, shiftTable, fromDate, toDate);
            if(logger.isDebugEnabled()){
	            logger.debug("拆分后的出差单{}",travelEntityList);
            }
            return travelEntityList;
        });
    }

	/**
	 * With no TvlBillTimeBucketSplitExtPlugin registered, entityList comes back unchanged. With
	 * one, the plugin's list always replaces the input; no cancel flag is checked, unlike the
	 * vacation path. An empty plugin result gives an empty list.
	 */
	private static List<AttBillTimeBucket> tvlBillPluginProxy(List<DynamicObject> billDyLists,
			List<AttBillTimeBucket> entityList, ShiftTable shiftTable, LocalDate startDate, LocalDate endDate) {
		WTCPluginProxy<TvlBillTimeBucketSplitExtPlugin> pluginProxy =
				WTCPluginProxyFactory.create(TvlBillTimeBucketSplitExtPlugin.class,
						TvlBillTimeBucketSplitExtPlugin.class.getName());
		if(pluginProxy.hasPlugin()){
			// Capacity is only a sizing hint at twice the input size, e.g. 5 standard buckets
			// reserve room for 10.
			List<AttBillTimeBucket> resEntityList = Lists.newArrayListWithCapacity(entityList.size()*2);

			// Bill id to bill, used to re-link converted buckets. Each id must appear only once
			// for toMap.
			Map<Long, DynamicObject> dyMap =
					billDyLists.stream().collect(Collectors.toMap(vaDy -> vaDy.getLong("id"), vaDy -> vaDy));
			List<AttBillTimeBucketExt> vpTimeBucketExtList =
					entityList.stream().map(AttBillTimeBucketExtImpl::new).collect(Collectors.toList());
			// Unlike the vacation event, the trip event also carries the query's start and end
			// dates.
			TvlBillTimeBucketSplitEvent splitEvent =
					new TvlBillTimeBucketSplitEvent(vpTimeBucketExtList, billDyLists, new ShiftTableExtImpl(shiftTable), startDate, endDate);
			pluginProxy.invokeReplace(extPlugin -> extPlugin.splitVaBillTimeBucket(splitEvent));
			List<AttBillTimeBucketExt> splitResultList = splitEvent.getAttBillTimeBucketExtList();
			// A null or empty plugin result returns the empty, preallocated list.
			if(WTCCollections.isEmpty(splitResultList)){
				logger.debug("二开插件拆分后的时段为空");
				return resEntityList;
			}
			for(AttBillTimeBucketExt attBillTimeBucketExt : splitResultList){
				// Each plugin bucket is converted back to the internal model with its source bill
				// from dyMap.
				AttBillTimeBucket attBillTimeBucket = ContextExtUtil.convertAttBillTimeBucketExt(attBillTimeBucketExt, dyMap);
				resEntityList.add(attBillTimeBucket);
			}
			return resEntityList;
		}
		return entityList;
	}

	/**
     * 根据考勤人员id、开始日期和结束日期集合，查找时间桶
     * @param initRequest   入参
     * @return 时间桶
     */
    public static List<AttBillTimeBucket> listByAttPersonIdAndRangeDate(InitParam initRequest, ShiftTable shiftTable) {
        // Collects buckets from every selected bill kind into one list. Kinds that return null or
        // an empty list add nothing.
        List<AttBillTimeBucket> attBillTimeBuckets = new ArrayList<>(16);
        // Quota initialisation reads which bill kinds to load from the project parameters instead
        // of running all of them.
        if(initRequest instanceof QuotaInitParamRequest){
           // The value must be a List<String> of AttFilePlanEnum signs. When it is absent, a quota
           // request gets an empty list.
           Object param = WTCAppContextHelper.getProjectParams().get("quota.init.att.bill.param");
            if (param != null) {
                List<String> billInitType = (List<String>)param;
                for (String type : billInitType) {
                    BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>> initBillFun = BILL_TIME_BUCKET_FUN.get(type);
                    // Signs that have no registered function are skipped without error.
                    if(initBillFun == null){
                        continue;
                    }
                    List<AttBillTimeBucket> apply = initBillFun.apply(initRequest, shiftTable);
                    if(apply!=null && !apply.isEmpty()){
                        attBillTimeBuckets.addAll(apply);
                    }
                }
            }
        }else{
            // Non-quota requests run all three functions, in the map's iteration order.
            for (BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>> value : BILL_TIME_BUCKET_FUN.values()) {
                List<AttBillTimeBucket> apply = value.apply(initRequest, shiftTable);
                if(apply!=null && !apply.isEmpty()){
                    attBillTimeBuckets.addAll(apply);
                }
            }
        }
        return attBillTimeBuckets;
    }

    /**
     * Loads approved vacation bills whose entries overlap [fromDate, toDate] for the given
     * persons. Bills with an entry whose specialvatype is "A" are rebuilt as full entity objects
     * with their vadetailentry sub-entries filled in.
     */
    private static List<DynamicObject> getVaBillInfo(Collection<Long> attPersonIds, LocalDate fromDate,
                                                     LocalDate toDate){
        QFilter attPersonIdsFilter = new QFilter("personid","in",attPersonIds);
        // Overlap test on entry dates: entry start is on or before toDate and entry end is on or
        // after fromDate. For a range of day 1 to day 10, an entry from day 8 to day 12 passes (8
        // <= 10 and 12 >= 1).
        QFilter fromDateFilter = new QFilter("entryentity.entrystartdate","<=",WTCDateUtils.toDate(toDate));
        QFilter toDateDateFilter = new QFilter("entryentity.entryenddate",">=",WTCDateUtils.toDate(fromDate));
        //单据状态为已审批
        QFilter audit = new QFilter("billstatus","=", "C");
        // 仅显示为否
        QFilter isNotLeave = new QFilter("isnotleave","=","0");
        // Built as a mutable list because the VaBillInitExpService plugin below may add filters to
        // it.
        List<QFilter> qFilterList = Lists.newArrayList(attPersonIdsFilter, isNotLeave, fromDateFilter,
                toDateDateFilter, audit);
        // The plugin receives the live filter list, so the filters it adds reach the query.
        HRPluginProxy<VaBillInitExpService> hrPluginProxy = HRPlugInProxyFactory.create(null, VaBillInitExpService.class,
            "kd.sdk.wtc.wtes.business.tie.init.bill.VaBillInitExpService", null);
        hrPluginProxy.callReplace(extPlugin -> {
            extPlugin.onAddFilters(qFilterList);
            return null;
        });
        logger.debug("AttBillTimeBucketUtil.getVaBillInfo, qFilters:{}", qFilterList);
        // The array is made only after the plugin has run, so it includes any filters the plugin
        // added.
        QFilter[] qFilters = new QFilter[qFilterList.size()];
        qFilters = qFilterList.toArray(qFilters);
        // query() fills only these fields. createVaDyn and createVaEntryDyn copy from exactly this
        // set, so a field needed downstream must be listed here.
        String properties = "parentid,"
                + "personid.id,billno,billstatus,attfilebasef7.id,attfile.id,"
                + "entryentity.specialvatype,entryentity.entrystartdate,entryentity.entryenddate,entryentity.owndate,"
                + "entryentity.entrystartmethod,entryentity.entryendmethod,entryentity.specialvamethod,"
                + "entryentity.specialextjson,entryentity.storageto,entryentity.entryvacationtype,entryentity.specialvatype,"
                + "entryentity.isdisposable,entryentity.entryunit,"
                + "entryentity.entryvatimehour"
                + "";
        HRBaseServiceHelper vaServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject[] query = vaServiceHelper.query(properties, qFilters);

        //收集特殊休假类型为A的分录id，这些分录需要补充休假明细
        List<Long> entityIds = Lists.newArrayListWithExpectedSize(10);
        // First pass: collect the primary keys of entry rows whose specialvatype is "A". Only
        // these rows get detail records loaded.
        for(DynamicObject dynamicObject : query){
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for(DynamicObject entry : entryEntity){
                String spVaType = entry.getString("specialvatype");
                if(StringUtils.equals("A", spVaType)){
                    long entryId = (Long)entry.getPkValue();
                    entityIds.add(entryId);
                }
            }
        }

        List<DynamicObject> result = new ArrayList<>(query.length) ;
        // Detail rows are queried once for all collected entry ids, not once per bill.
        if(CollectionUtils.isNotEmpty(entityIds)){
            // The full entity type is needed so rebuilt bills contain the vadetailentry sub-entry
            // structure, which the queried objects do not have.
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
            HRBaseServiceHelper vaDetailServiceHelper = new HRBaseServiceHelper("wtabm_vadetail");
            QFilter[] vaDetailFilters = {new QFilter("entryid","in", entityIds)};
            String vaDetailProperties = "vaentrystarttime,vaentryendtime,vaentrydate,entryid";
            DynamicObject[] vaDetailDyns = vaDetailServiceHelper.query(vaDetailProperties, vaDetailFilters);
            // Groups detail rows by their entryid so each rebuilt entry can find its own details.
            Map<Long, List<DynamicObject>> entryVaDetailMap =
                    Arrays.stream(vaDetailDyns).collect(Collectors.groupingBy(vaDetailDyn -> vaDetailDyn.getLong("entryid")));

            for(DynamicObject dynamicObject : query){
                DynamicObjectCollection entryDyns = dynamicObject.getDynamicObjectCollection("entryentity");
                // Keyed by entry id to test the bill against the collected ids. toMap requires
                // entry ids within a bill to be unique.
                Map<Long, DynamicObject> entryDynMap = entryDyns.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn->dyn));
                // Bills with no "A" entry are kept as queried; only bills with at least one are
                // rebuilt.
                if(CollectionUtils.isEmpty(CollectionUtils.intersection(entryDynMap.keySet(), entityIds))){
                    result.add(dynamicObject);
                }else{
                    DynamicObject target = createVaDyn(dynamicObject, entryVaDetailMap, dataEntityType);
                    result.add(target);
                }
            }
        }else{
            // Arrays.asList gives a fixed-size view of the query array, so callers cannot add to
            // or remove from this result.
            result = Arrays.asList(query);
        }
        return result;
    }

    /**
     * Builds a new object of the full vacation entity type and copies over the header fields the
     * query loaded. Reference fields such as personid are copied as objects, not ids.
     */
    private static DynamicObject createVaDyn(DynamicObject source, Map<Long, List<DynamicObject>> vaDetailDynMap, MainEntityType dataEntityType){
        DynamicObject target = new DynamicObject(dataEntityType);
        target.set("id", source.getLong("id"));
        target.set("billno",source.getString("billno"));
        target.set("billstatus",source.getString("billstatus"));
        target.set("personid",source.get("personid"));
        target.set("parentid",source.getLong("parentid"));
        target.set("attfilebasef7",source.get("attfilebasef7"));
        target.set("attfile",source.get("attfile"));
        // Entries are copied after the header so they attach to this new target.
        createVaEntryDyn(source, target, vaDetailDynMap);
        return target;
    }
    /**
     * Copies every entry of the source bill into the target, not only the "A" entries. Detail rows
     * are looked up by entry id; entries with no detail rows get an empty sub-entry, because the
     * map lookup returns null.
     */
    private static void createVaEntryDyn(DynamicObject source, DynamicObject target, Map<Long, List<DynamicObject>> vaDetailDynMap){
        DynamicObjectCollection sourceEntryList = source.getDynamicObjectCollection("entryentity");
        // The row type comes from the target's metadata so new rows match the full entity
        // structure.
        EntryProp entryProp = (EntryProp) target.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType)entryProp.getItemType();
        DynamicObjectCollection entries = target.getDynamicObjectCollection("entryentity");
        for(DynamicObject sourceEntry : sourceEntryList){
            DynamicObject newRow = new DynamicObject(entryType);
            newRow.set("id",sourceEntry.getLong("id"));
            newRow.set("entryvacationtype",sourceEntry.get("entryvacationtype"));
            newRow.set("owndate",sourceEntry.getDate("owndate"));
            newRow.set("entrystartdate",sourceEntry.getDate("entrystartdate"));
            newRow.set("entryenddate",sourceEntry.getDate("entryenddate"));
            newRow.set("entrystartmethod",sourceEntry.getString("entrystartmethod"));
            newRow.set("entryendmethod",sourceEntry.getString("entryendmethod"));
            newRow.set("specialvatype",sourceEntry.getString("specialvatype"));
            newRow.set("specialextjson",sourceEntry.getString("specialextjson"));
            newRow.set("specialvamethod",sourceEntry.get("specialvamethod"));
            newRow.set("storageto",sourceEntry.get("storageto"));
            newRow.set("isdisposable",sourceEntry.get("isdisposable"));
            newRow.set("entryunit",sourceEntry.get("entryunit"));
            newRow.set("entryvatimehour",sourceEntry.get("entryvatimehour"));

            // The result is null for entries whose id was not in the detail query;
            // createVaSubEntryDyns treats that as nothing to add.
            List<DynamicObject> subEntryDyns = vaDetailDynMap.get(sourceEntry.getLong("id"));
            createVaSubEntryDyns(newRow, subEntryDyns);
            entries.add(newRow);
        }
    }

    /**
     * Null or empty subEntryDyns leaves the entry's vadetailentry collection untouched.
     */
    private static void createVaSubEntryDyns(DynamicObject entryDyn, List<DynamicObject> subEntryDyns){
        if(CollectionUtils.isNotEmpty(subEntryDyns)){
            // Sub-entry row type is read from the entry row's own metadata, which is why entryDyn
            // must be created from the full entry type.
            SubEntryProp subEntryProp = (SubEntryProp) entryDyn.getDataEntityType().getProperties().get("vadetailentry");
            SubEntryType itemType = (SubEntryType)subEntryProp.getItemType();
            DynamicObjectCollection subEntryDynList = entryDyn.getDynamicObjectCollection("vadetailentry");
            for(DynamicObject dyn : subEntryDyns){
                DynamicObject subEntryDyn = new DynamicObject(itemType);
                subEntryDyn.set("id", dyn.getLong("id"));
                subEntryDyn.set("vaentrystarttime", dyn.getDate("vaentrystarttime"));
                subEntryDyn.set("vaentryendtime", dyn.getDate("vaentryendtime"));
                subEntryDyn.set("vaentrydate", dyn.getDate("vaentrydate"));
                subEntryDynList.add(subEntryDyn);
            }
        }
    }
    /**
     * Unlike the vacation filter, the entry start must be strictly before toDate rather than on or
     * before it. The end test is the same: on or after fromDate.
     */
    private static QFilter[] getTravelQueryCondition(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate) {
        QFilter attPersonIdsFilter = new QFilter("personid","in",attPersonIds);
        QFilter fromDateFilter = new QFilter("entryentity.startdate","<",WTCDateUtils.toDate(toDate));
        QFilter toDateDateFilter = new QFilter("entryentity.enddate",">=",WTCDateUtils.toDate(fromDate));
        // 仅显示为否
        QFilter isNotLeave = new QFilter("isnottrip","=","0");
        //单据状态为已审批
        QFilter audit = new QFilter("billstatus","=","C");
        return new QFilter[]{attPersonIdsFilter, fromDateFilter, toDateDateFilter, audit, isNotLeave};
    }

    /**
     * Goes through each overtime bill's sdentry collection and joins the buckets of all bills. A
     * null or empty bill array gives an empty list.
     */
    private static List<AttBillTimeBucket> getWorkEntityList(DynamicObject[] workApplyBills,
                                                                     LocalDate fromDate, LocalDate toDate) {
        List<AttBillTimeBucket> result = new ArrayList<>(16);
        if (workApplyBills == null || workApplyBills.length == 0) {
            return result;
        }
        for (DynamicObject workApplyBill : workApplyBills) {
            DynamicObjectCollection sentryEntry = workApplyBill.getDynamicObjectCollection("sdentry");
            result.addAll(getWorkEntityList(workApplyBill, fromDate, toDate, sentryEntry));
        }
        return result;
    }

    /**
     * Keeps only entry rows whose otdutydate is non-null and inclusively within [fromDate,
     * toDate]. For a range of day 1 to day 10, duty dates on day 1 and day 10 both pass and day 11
     * is dropped.
     */
    private  static List<AttBillTimeBucket> getWorkEntityList(DynamicObject dynamicObject, LocalDate fromDate,
                                                              LocalDate toDate, DynamicObjectCollection entry) {
        List<AttBillTimeBucket> attBillTimeBucketList = new ArrayList<>();
        // Converted to Date so compareTo can check each row's Date value against the range.
        Date startDate = WTCDateUtils.toDate(fromDate);
        Date endDate = WTCDateUtils.toDate(toDate);
        String dutyDateStr = "otdutydate";
        if (!CollectionUtils.isEmpty(entry)) {
            List<DynamicObject> sentryEntry = entry.stream()
                    .filter(object -> object.getDate(dutyDateStr) != null
                            && object.getDate(dutyDateStr).compareTo(startDate) >= 0
                            && object.getDate(dutyDateStr).compareTo(endDate) <= 0)
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(sentryEntry)) {
                sentryEntry.forEach(object -> attBillTimeBucketList.add(getWorkEntity(dynamicObject, object)));
            }
        }
        return attBillTimeBucketList;
    }

    /**
     * sdentry rows always have explicit start and end times here, read from otstartdate/otenddate.
     * Compensation and type come from compentyped and sdottype, and the big type is fixed as "OT".
     */
    private static AttBillTimeBucket getWorkEntity(DynamicObject dynamicObject, DynamicObject object) {
        long attPersonId = dynamicObject.getLong("personid.id");
        LocalDateTime otdEndDate = WTCDateUtils.toLocalDateTime(object.getDate("otenddate"));
        LocalDateTime otdStartDate = WTCDateUtils.toLocalDateTime(object.getDate("otstartdate"));
        LocalDate shiftDate = WTCDateUtils.toLocalDate(object.getDate("otdutydate"));
        // 造一个时间段
        return AttBillTimeBucket.with()
                .attPersonId(attPersonId)
                .billId(dynamicObject.getLong("id"))
                .compenTypeId(object.getLong("compentyped.id"))
                .billTypeBig("OT")
                .endTime(otdEndDate)
                .id(object.getLong("id"))
                .number(dynamicObject.getString("billno"))
                .rosterDate(shiftDate)
                .startTime(otdStartDate)
                .entryRowDy(object)
                .billType(object.getLong("sdottype.id"))
                .compenType(CompenTypeEnum.form(object.getString("compentyped.number")).getType())
                .otpBillDyn(dynamicObject)
                .build();
    }

    /**
     * Header-level filter for overtime bills: the startdate/enddate range overlaps [fromDate,
     * toDate], the bill is approved and it is not cancelled. The LocalDate values are passed
     * straight to QFilter without WTCDateUtils.toDate.
     */
    private static QFilter[] getQueryScentryWorkCondition(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate) {
        QFilter attPersonIdsFilter = new QFilter("personid.id","in",attPersonIds);
        //单据状态为已审批
        QFilter billStatus = new QFilter("billstatus","=","C");
        QFilter dateFilter = new QFilter("startdate","<=",toDate)
                .and(new QFilter("enddate", ">=", fromDate));
        // 未取消
        QFilter iscancel = new QFilter("iscancel","=","0");
        QFilter[] qs = {attPersonIdsFilter, dateFilter, billStatus, iscancel};
        return qs;
    }

    /**
     * Filters on sdentry.otdutydate over the half-open range [fromDate, toDate): a duty date equal
     * to toDate is excluded.
     */
    private static QFilter[] getQuerySdentryWorkCondition(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate) {
        QFilter attPersonIdsFilter = new QFilter("personid.id","in",attPersonIds);
        //单据状态为已审批
        QFilter billStatus = new QFilter("billstatus","=","C");
        QFilter dentryDateFilter = new QFilter("sdentry.otdutydate","<",WTCDateUtils.toDate(toDate))
                .and(new QFilter("sdentry.otdutydate", ">=", WTCDateUtils.toDate(fromDate)));
        return new QFilter[]{attPersonIdsFilter, dentryDateFilter, billStatus};
    }


    /**
     * Same walk as getWorkEntityList, but over each bill's scentry collection.
     */
    private static List<AttBillTimeBucket> getScentWorkEntityList(DynamicObject[] workApplyBills,
                                                              LocalDate fromDate, LocalDate toDate) {
        List<AttBillTimeBucket> result = new ArrayList<>(16);
        if (workApplyBills == null || workApplyBills.length == 0) {
            return result;
        }
        for (DynamicObject workApplyBill : workApplyBills) {
            DynamicObjectCollection scentEntry = workApplyBill.getDynamicObjectCollection("scentry");
            result.addAll(getScentWorkEntityList(workApplyBill, fromDate, toDate, scentEntry));
        }
        return result;
    }

    /**
     * Same inclusive duty-date filter as the sdentry version, on the scentry field dutydate. Rows
     * without a duty date are dropped.
     */
    private static List<AttBillTimeBucket> getScentWorkEntityList(DynamicObject dynamicObject, LocalDate fromDate,
                                                              LocalDate toDate, DynamicObjectCollection entry) {
        List<AttBillTimeBucket> attBillTimeBucketList = new ArrayList<>();
        Date startDate = WTCDateUtils.toDate(fromDate);
        Date endDate = WTCDateUtils.toDate(toDate);
        String dutyDateStr = "dutydate";
        if (!CollectionUtils.isEmpty(entry)) {
            List<DynamicObject> dutyEntry = entry.stream()
                    .filter(object -> object.getDate(dutyDateStr) != null
                            && object.getDate(dutyDateStr).compareTo(startDate) >= 0
                            && object.getDate(dutyDateStr).compareTo(endDate) <= 0)
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(dutyEntry)) {
                dutyEntry.forEach(object -> attBillTimeBucketList.add(getScentWorkEntity(dynamicObject, object)));
            }
        }
        return attBillTimeBucketList;
    }

    /**
     * Builds a timed bucket when both otdstarttime and otdendtime are set. Otherwise it builds a
     * SELF_DURATION bucket that carries only the otdtime length, e.g. a row with no times and
     * otdtime 120 gives a bucket with duration 120 and no start or end.
     */
    private static AttBillTimeBucket getScentWorkEntity(DynamicObject dynamicObject, DynamicObject object) {
        LocalDate shiftDate = WTCDateUtils.toLocalDate(object.getDate("dutydate"));
        // 加班起止时间
        LocalDateTime otdEndDate = WTCDateUtils.toLocalDateTime(object.getDate("otdendtime"));
        LocalDateTime otdStartDate = WTCDateUtils.toLocalDateTime(object.getDate("otdstarttime"));
        // If only one of the two times is present, the row still takes the duration branch.
        if (otdStartDate != null && otdEndDate != null) {
            return builderBaseInfo(dynamicObject, object, shiftDate)
                    .endTime(otdEndDate)
                    .startTime(otdStartDate)
                    .build();
        } else {
            // 无起止时间时按加班时长
            long otTime = object.getLong("otdtime");
            // The duration path still sets rosterDate from the duty date, so the bucket stays tied
            // to a day.
            return builderBaseInfo(dynamicObject, object, shiftDate).billNonPlanEnum(BillNonPlanEnum.SELF_DURATION)
                    .duration(otTime)
                    .build();
        }
    }

    /**
     * Sets the fields shared by both scentry bucket shapes and returns the unfinished builder. The
     * caller must add times or a duration and then call build(). Compensation and type are read
     * from compentype and scottype, unlike the sdentry fields.
     */
    private static AttBillTimeBucket.Builder builderBaseInfo(DynamicObject dynamicObject, DynamicObject object,
                                                             LocalDate shiftDate) {
        long attPersonId = dynamicObject.getLong("personid.id");
        return AttBillTimeBucket.with().attPersonId(attPersonId).billId(dynamicObject.getLong("id"))
                .compenTypeId(object.getLong("compentype.id"))
                .billTypeBig("OT")
                .id(object.getLong("id")) .number(dynamicObject.getString("billno")).rosterDate(shiftDate)
                .billType(object.getLong("scottype.id"))
                .compenType(CompenTypeEnum.form(object.getString("compentype.number")).getType())
                .otpBillDyn(dynamicObject)
                .entryRowDy(object);
    }

    /**
     * 加班单 数据查询 QFilter 构造
     */
    private static QFilter[] onBuildOTQFilterExp(QFilter[] originalFilter) {
        // Without a TieInitOTBillExtPlugin the original array is returned as is; otherwise the
        // plugin may change a copy.
        WTCPluginProxy<TieInitOTBillExtPlugin> pluginProxy =
            WTCPluginProxyFactory.create(TieInitOTBillExtPlugin.class, TieInitOTBillExtPlugin.class.getName());
        return !pluginProxy.hasPlugin() ? originalFilter : filterDataByProxy(pluginProxy, originalFilter);
    }

    /**
     * 二开过滤器结果
     */
    private static QFilter[] filterDataByProxy(WTCPluginProxy<TieInitOTBillExtPlugin> pluginProxy,
        QFilter[] originalFilter) {
        // A mutable copy, so the plugin can add, remove or replace filters through the event.
        ArrayList<QFilter> qFilters = new ArrayList<>(Arrays.asList(originalFilter));
        pluginProxy.invokeReplace(extPlugin -> extPlugin.onBuildQFilter(new OnBuildOTQFilterEvent(qFilters)));
        // Whatever the list holds after the plugin runs becomes the filter set for the query.
        return qFilters.toArray(new QFilter[0]);
    }

    /**
     * 出差过滤器
     */
    private static QFilter[] onBuildTPQFilterExp(QFilter[] originalFilter) {
        // Same pattern as the overtime filter hook, using TieInitTPBillExtPlugin for trip bills.
        WTCPluginProxy<TieInitTPBillExtPlugin> pluginProxy =
            WTCPluginProxyFactory.create(TieInitTPBillExtPlugin.class, TieInitTPBillExtPlugin.class.getName());
        return !pluginProxy.hasPlugin() ? originalFilter : filterDataTPByProxy(pluginProxy, originalFilter);
    }

    /**
     * 二开过滤器结果
     */
    private static QFilter[] filterDataTPByProxy(WTCPluginProxy<TieInitTPBillExtPlugin> pluginProxy,
        QFilter[] originalFilter) {
        // Mutable copy handed to the trip plugin; the original array is left unchanged.
        ArrayList<QFilter> qFilters = new ArrayList<>(Arrays.asList(originalFilter));
        pluginProxy.invokeReplace(extPlugin -> extPlugin.onBuildQFilter(new OnBuildTPQFilterEvent(qFilters)));
        return qFilters.toArray(new QFilter[0]);
    }
}

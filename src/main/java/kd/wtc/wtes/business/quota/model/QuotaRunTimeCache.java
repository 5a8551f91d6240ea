/*
 * Caches one QTRuntime per file BO id for a quota run and writes them back to the database. On
 * write, each newest line detail is linked to the ids of its wtte_quotadetail rows, and rows no
 * line claims are deleted. getRunTimeByAttFileBoId creates runtimes lazily; a BO outside the save
 * set gets a discarded runtime, which is skipped when linking and when collecting bill-apply
 * packages. flushDB4FileBoAndRevTmpData writes selected BOs from items buffered by
 * cacheType2Id4FileBo, while flushDb loads items for all cached runtimes from the database. When
 * the task parameter selects the old storage logic, buffering, pairing and the per-BO flush do
 * nothing.
 */
package kd.wtc.wtes.business.quota.model;

import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 额度运行时数据缓存
 */
public class QuotaRunTimeCache {
	private static final Log log = LogFactory.getLog(QuotaRunTimeCache.class);

	/**
	 * Data access for wtte_quotadetail, whose rows the line details point to by id; flushDb loads
	 * through it and every delete goes through it.
	 */
	private static final HRBaseServiceHelper quotaDetailDao = new HRBaseServiceHelper("wtte_quotadetail");

	/**
	 * Keyed by file BO id and created as a ConcurrentHashMap in of(); flushDB4FileBoAndRevTmpData
	 * removes the runtimes it writes, while flushDb leaves the map intact.
	 */
	private Map<Long, QTRuntime> qtRuntimeMap;

	/**
	 * File BO ids whose runtimes are persisted; a runtime created for any other id is marked
	 * discarded.
	 */
	private Set<Long> needSaveBoIdSet;
	private String version;

	/**
	 * Items buffered by cacheType2Id4FileBo until takeTmpData moves out the ones for the requested
	 * BOs, removing them through the iterator while scanning.
	 */
	private final List<QuotaItemDebris> cacheQuotaItemDebrisList = new LinkedList<>();
	/**
	 * File BO ids seen an odd number of times by actPimp; changed under the instance lock there
	 * and emptied by flushDb.
	 */
	private final Set<Long> singleDogFileBo = WTCCollections.modifiableEmptySet();

	/**
	 * Working factory: the map is presized with initSize and the save set is copied into a new
	 * HashSet, so later changes to needSaveBoIdColl do not affect discarding. The implicit
	 * constructor leaves the map, version and save set null.
	 */
	public static QuotaRunTimeCache of(final int initSize, final String version, final Collection<Long> needSaveBoIdColl) {
		QuotaRunTimeCache quotaRunTimeCache = new QuotaRunTimeCache();
		quotaRunTimeCache.qtRuntimeMap = new ConcurrentHashMap<>(initSize);
		quotaRunTimeCache.version = version;
		quotaRunTimeCache.needSaveBoIdSet = new HashSet<>(needSaveBoIdColl);
		return quotaRunTimeCache;
	}

	/**
	 * Pairs file BO ids across calls: an id already held is removed and returned, otherwise it is
	 * stored, so an id comes back on every second sighting. Example: a first call with {1,2}
	 * stores both and returns {}; a later call with {2,3} returns {2} and leaves {1,3} held. Under
	 * the old storage logic it returns a new empty set and stores nothing.
	 */
	public synchronized Set<Long> actPimp(final Set<Long> fileBoIdList) {
		if (QuotaRuntimeCacheCTRLParam.useOldVersionStoreLogic()) {
			return WTCCollections.modifiableEmptySet();
		}
		final Set<Long> lovers = WTCCollections.modifiableEmptySet();
		for (Long fileBo : fileBoIdList) {
			if (singleDogFileBo.remove(fileBo)) {
				lovers.add(fileBo);
			} else {
				singleDogFileBo.add(fileBo);
			}
		}

		log.info("actPimp for bo:{}, lovers bo:{}", fileBoIdList, lovers);
		return lovers;
	}

	/**
	 * Duplicates are kept as given; nothing is buffered under the old storage logic.
	 */
	public synchronized void cacheType2Id4FileBo(final List<QuotaItemDebris> list) {
		if (QuotaRuntimeCacheCTRLParam.useOldVersionStoreLogic()) {
			return;
		}
		cacheQuotaItemDebrisList.addAll(list);
	}

	/**
	 * Moves the buffered items whose fileBoId is in the given set into a map grouped by that id;
	 * items of other BOs stay buffered. It holds the instance lock, so it does not interleave with
	 * buffering or pairing.
	 */
	private synchronized Map<Long, List<QuotaItemDebris>> takeTmpData(final Set<Long> fileBoIdList) {
		if (QuotaRuntimeCacheCTRLParam.useOldVersionStoreLogic()) {
			return WTCCollections.modifiableEmptyMap();
		}
		Iterator<QuotaItemDebris> iterator = cacheQuotaItemDebrisList.iterator();
		Map<Long, List<QuotaItemDebris>> res = new HashMap<>(fileBoIdList.size());
		while (iterator.hasNext()) {
			final QuotaItemDebris debris = iterator.next();
			if (fileBoIdList.contains(debris.fileBoId)) {
				res.computeIfAbsent(debris.fileBoId, key -> WTCCollections.modifiableEmptyList()).add(debris);
				iterator.remove();
			}
		}
		return res;
	}

	/**
	 * Writes the given BOs using only previously buffered items, with no load of quota details.
	 * Every buffered item id starts as unused. Each BO's runtime is removed from the map and,
	 * unless absent or discarded, its newest lines claim items with a matching bid, taking those
	 * ids out of the unused set. The claimed runtimes are flushed, then the unused and replaced
	 * ids are deleted. Example: items 10 and 11 are buffered for BO 5 and only item 10's bid is on
	 * a line, so runtime 5 is flushed and row 11 is deleted.
	 */
	public void flushDB4FileBoAndRevTmpData(final Set<Long> fileBoIdList) {
		if (QuotaRuntimeCacheCTRLParam.useOldVersionStoreLogic()) {
			return;
		}
		if (fileBoIdList.isEmpty()) {
			return;
		}

		final Map<Long, List<QuotaItemDebris>> fileBo2DebrisMap = takeTmpData(fileBoIdList);
		// Grouped across all BOs of this call, so a line may claim an item buffered under another
		// BO in the same set.
		final Map<Long, List<QuotaItemDebris>> quotaItemClusterByBID = fileBo2DebrisMap.values().stream().flatMap(Collection::stream)
				.collect(groupingBy(ele -> ele.bid, toList()));

		final Set<Long> notUseQuotaDetailIdSet = WTCCollections.modifiableEmptySet();
		final Set<Long> needDelQuotaDetailId = WTCCollections.modifiableEmptySet();

		final List<QTRuntime> needStoreRuntime = WTCCollections.modifiableEmptyList();
		for (Map.Entry<Long, List<QuotaItemDebris>> entry : fileBo2DebrisMap.entrySet()) {
			final Long fileBo = entry.getKey();
			final List<QuotaItemDebris> fileBoQuotaItemList = entry.getValue();
			notUseQuotaDetailIdSet.addAll(fileBoQuotaItemList.stream().map(ele -> ele.id).collect(Collectors.toList()));
			final QTRuntime runtime = qtRuntimeMap.remove(fileBo);
			// An absent or discarded runtime is not written, yet its BO's item ids stay unused and
			// are deleted below.
			if (runtime == null || runtime.isDiscard()) {
				continue;
			}
			fillQuotaItemId4Cache(notUseQuotaDetailIdSet, quotaItemClusterByBID, needDelQuotaDetailId, runtime);
			needStoreRuntime.add(runtime);
		}

		if (!needStoreRuntime.isEmpty()) {
			flushQtRuntime(needStoreRuntime);
		}
		// Deletion follows the flush and runs even when no runtime was written.
		deleteQuotaDetail(notUseQuotaDetailIdSet, needDelQuotaDetailId);
	}

	/**
	 * Returns the cached runtime or creates one stamped with the current time and this cache's
	 * version. The new runtime is stored even when discarded, so later lookups return the same
	 * object.
	 */
	public QTRuntime getRunTimeByAttFileBoId(final Long attFileBoId) {
		final QTRuntime qtRuntime = qtRuntimeMap.get(attFileBoId);
		if (qtRuntime != null) {
			return qtRuntime;
		}
		QTRuntime runtime = new QTRuntime(attFileBoId, new Date(), version);
		if (!needSaveBoIdSet.contains(attFileBoId)) {
			// 不落库的 fileBO 标记上
			runtime.discard();
		}
		qtRuntimeMap.put(attFileBoId, runtime);
		return runtime;
	}

	/**
	 * Writes all cached runtimes, loading their quota items from the database instead of the
	 * buffer. All loaded ids start as unused; linking removes the ones a non-discarded line
	 * claims. The rest, together with replaced references, are deleted after the flush. Runtimes
	 * stay in the map.
	 */
	public void flushDb() {
		// Buffered items and pairing state are dropped first, even when the map is empty.
		cacheQuotaItemDebrisList.clear();
		singleDogFileBo.clear();

		if (WTCCollections.isEmpty(qtRuntimeMap)) {
			return;
		}
		final Set<Long> lineBidSet = qtRuntimeMap.values().stream().flatMap(runtime -> runtime.getNewestDetail().stream()).map(QTLineDetail::getBid)
				.collect(toSet());
		// Only rows of this cache's version are loaded, so rows of other versions sharing a bid
		// are neither linked nor counted as unused.
		final QFilter filter = new QFilter("bid", "in", lineBidSet).and("version", "=", version);
		final List<QuotaItemDebris> quotaItemDebrisList = Arrays.stream(quotaDetailDao.loadDynamicObjectArray(filter.toArray()))
				.map(QuotaItemDebris::newQuotaItemDebris).collect(toList());
		final Set<Long> notUseQuotaDetailIdSet = quotaItemDebrisList.stream().map(ele -> ele.id).collect(toSet());
		final Map<Long, List<QuotaItemDebris>> quotaItemClusterByBID = quotaItemDebrisList.stream().collect(groupingBy(ele -> ele.bid, toList()));
		final Set<Long> needDelQuotaDetailId = WTCCollections.modifiableEmptySet();

		for (QTRuntime value : qtRuntimeMap.values()) {
			if (value.isDiscard()) {
				continue;
			}
			fillQuotaItemId4Cache(notUseQuotaDetailIdSet, quotaItemClusterByBID, needDelQuotaDetailId, value);
		}

		if (WTCCollections.isNotEmpty(qtRuntimeMap)) {
			flushQtRuntime(qtRuntimeMap.values());
		}
		deleteQuotaDetail(notUseQuotaDetailIdSet, needDelQuotaDetailId);
	}

	/**
	 * Deletes the union of unused ids and replaced-reference ids in one statement. The union is
	 * built inside needDelQuotaDetailId itself, and nothing is sent when it is empty.
	 */
	private void deleteQuotaDetail(final Set<Long> notUseQuotaDetailIdSet, final Set<Long> needDelQuotaDetailId) {
		needDelQuotaDetailId.addAll(notUseQuotaDetailIdSet);
		// An id of 0 is dropped so it never enters the delete filter.
		needDelQuotaDetailId.remove(0L);
		if (!needDelQuotaDetailId.isEmpty()) {
			quotaDetailDao.deleteByFilter(new QFilter("id", "in", needDelQuotaDetailId).toArray());
		}
	}

	/**
	 * Flushes inside a required transaction, marking rollback and rethrowing on failure, so no
	 * package work follows a failed flush. The package delete and save run after that transaction
	 * block has closed.
	 */
	private void flushQtRuntime(final Collection<QTRuntime> qtRuntimeColl) {
		try (TXHandle txHandle = TX.required()) {
			try {
				QTRuntime.flush(qtRuntimeColl);
			} catch (Exception exp) {
				txHandle.markRollback();
				throw exp;
			}
		}
		// Keyed by package id, so a package that is dirty in several runtimes is saved once, with
		// the last one seen winning.
		final Map<Long, BillApply> usePackage = new HashMap<>(qtRuntimeMap.size());
		final Set<Long> needDelBillId = new HashSet<>(16);
		for (QTRuntime value : qtRuntimeColl) {
			if (value.isDiscard()) {
				continue;
			}
			final List<BillApply> dirtyBillApplyPackage = value.getDirtyBillApplyPackage();
			needDelBillId.addAll(dirtyBillApplyPackage.stream().map(BillApply::getId).collect(toList()));
			needDelBillId.addAll(dirtyBillApplyPackage.stream().map(BillApply::getParentId).collect(toSet()));
			for (BillApply billApply : dirtyBillApplyPackage) {
				usePackage.put(billApply.getId(), billApply);
			}
		}
		// The delete runs before the save, and its id set contains every id that is then saved,
		// along with their parent ids.
		QTDealRecordDBService.deleteBillApplyPackage(needDelBillId);
		QTDealRecordDBService.saveBillApplyPackage(usePackage.values());
	}

	/**
	 * For each newest line, hands the line and the delete set to the two QuotaDetailClearUtils
	 * pour methods. It then links every item with the line's bid, taking that item's id out of the
	 * unused set so it is not deleted as unused.
	 */
	private void fillQuotaItemId4Cache(final Set<Long> notUseQuotaDetailIdSet, final Map<Long, List<QuotaItemDebris>> quotaItemClusterByBID,
			final Set<Long> needDelQuotaDetailId, final QTRuntime value) {
		for (QTLineDetail qtLineDetail : value.getNewestDetail()) {
			QuotaDetailClearUtils.pourAllOldReferId(qtLineDetail, needDelQuotaDetailId);
			QuotaDetailClearUtils.pourDeductItem(qtLineDetail, needDelQuotaDetailId);

			final List<QuotaItemDebris> quotaItemList = quotaItemClusterByBID.get(qtLineDetail.getBid());
			if (WTCCollections.isNotEmpty(quotaItemList)) {
				for (QuotaItemDebris quotaItem : quotaItemList) {
					notUseQuotaDetailIdSet.remove(quotaItem.id);
					fillQuotaItemIdForLine(needDelQuotaDetailId, qtLineDetail, quotaItem);
				}
			}
		}
	}

	/**
	 * The item's type code selects the line field. The field's current id goes to addOldReferId
	 * with the delete set, then the item id overwrites it, so of two same-type items on one bid
	 * the later stays. A code matching no branch changes nothing.
	 */
	private void fillQuotaItemIdForLine(final Set<Long> needDelQuotaDetailId, final QTLineDetail qtLineDetail, final QuotaItemDebris quotaItem) {
		final String type = quotaItem.type;
		final long quotaItemId = quotaItem.id;

		if (QuotaAttItemType.STANDARD.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getGenValueId, qtLineDetail);
			qtLineDetail.setGenValueId(quotaItemId);
		} else if (QuotaAttItemType.DURATION_ENJOYMENT.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getOwnValueId, qtLineDetail);
			qtLineDetail.setOwnValueId(quotaItemId);
		} else if (QuotaAttItemType.OVERDRAW_STANDARD.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getOwnOdValueId, qtLineDetail);
			qtLineDetail.setOwnOdValueId(quotaItemId);
		} else if (QuotaAttItemType.EXCEEDING.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getNoUseGenValueId, qtLineDetail);
			qtLineDetail.setNoUseGenValueId(quotaItemId);
		} else if (QuotaAttItemType.QUIT_CODE.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getBalanceId, qtLineDetail);
			qtLineDetail.setBalanceId(quotaItemId);
		} else if (QuotaAttItemType.AVAILABLE.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getUsableValueId, qtLineDetail);
			qtLineDetail.setUsableValueId(quotaItemId);
		} else if (QuotaAttItemType.FREEZE.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getFreezeValueId, qtLineDetail);
			qtLineDetail.setFreezeValueId(quotaItemId);
		} else if (QuotaAttItemType.USING.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getUsedValueId, qtLineDetail);
			qtLineDetail.setUsedValueId(quotaItemId);
		} else if (QuotaAttItemType.OVERDRAW_AVAILABLE.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getCanBeOdValueId, qtLineDetail);
			qtLineDetail.setCanBeOdValueId(quotaItemId);
		} else if (QuotaAttItemType.OVERDRAWN.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getUseOdValueId, qtLineDetail);
			qtLineDetail.setUseOdValueId(quotaItemId);
		} else if (QuotaAttItemType.CARRYDOWN_DURATION.code.equals(type) || QuotaAttItemType.QUIT_DEPART.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getCarryDownedValueId, qtLineDetail);
			qtLineDetail.setCarryDownedValueId(quotaItemId);
		} else if (QuotaAttItemType.CARRYDOWN_EXPIRE.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getPastValueId, qtLineDetail);
			qtLineDetail.setPastValueId(quotaItemId);
		} else if (QuotaAttItemType.INVALID_VALUE_ITEM.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getInvalidValueId, qtLineDetail);
			qtLineDetail.setInvalidValueId(quotaItemId);
		} else if (QuotaAttItemType.QUIT_SETTLEMENT.code.equals(type)) {
			QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getSettlementValueId, qtLineDetail);
			qtLineDetail.setSettlementValueId(quotaItemId);
		}
	}

	/**
	 * Id, bid, file BO id and type code of one wtte_quotadetail row; these are enough to link the
	 * row to a line detail.
	 */
	public static class QuotaItemDebris {
		private long id;
		private long bid;
		private long fileBoId;
		private String type;

		public QuotaItemDebris(DynamicObject quotaItem) {
			this.id = quotaItem.getLong("id");
			this.bid = quotaItem.getLong("bid");
			this.fileBoId = quotaItem.getLong("attfileid");
			this.type = quotaItem.getString("type");
		}

		public QuotaItemDebris() {
		}

		/**
		 * Reads the file BO id from attfileid.id, where the constructor reads attfileid; flushDb
		 * builds its items through this factory.
		 */
		public static QuotaItemDebris newQuotaItemDebris(DynamicObject quotaItem) {
			QuotaItemDebris res = new QuotaItemDebris();
			res.id = quotaItem.getLong("id");
			res.bid = quotaItem.getLong("bid");
			res.fileBoId = quotaItem.getLong("attfileid.id");
			res.type = quotaItem.getString("type");
			return res;
		}

	}


	/**
	 * Kept for its signature; every call throws UnsupportedOperationException.
	 */
	@Deprecated
	public void flushDb(final List<Long> needSaveBoIds) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Always throws; of(int, String, Collection) is the working factory.
	 */
	@Deprecated
	public static QuotaRunTimeCache of(final Map<Long, QTRuntime> qtRunTime, final String version) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the live map rather than a copy, so callers see the removals made by
	 * flushDB4FileBoAndRevTmpData.
	 */
	public Map<Long, QTRuntime> getQtRunTime() {
		return qtRuntimeMap;
	}

	/**
	 * Process-wide flag for the old storage logic: true when any wtbs_taskpara row has category
	 * wtte_qttieoldstore. It is re-read at most once per interval.
	 */
	private static class QuotaRuntimeCacheCTRLParam {
		/**
		 * 10 × 60 × 1000 = 600000 ms, so ten minutes between reloads.
		 */
		private static final long updateIntervalMills = 10 * 60 * 1000;
		private static volatile Date lastUpdateTime = null;
		private static volatile boolean useOldVersionStoreLogic = false;

		public static boolean useOldVersionStoreLogic() {
			updateParamIfNeed();
			return useOldVersionStoreLogic;
		}

		private static boolean needUpdate() {
			final Date tmp = lastUpdateTime;
			// Reads the volatile field once, so the null test and the time test see the same
			// value. It is true before the first load or once the interval has passed.
			return tmp == null || tmp.getTime() + updateIntervalMills <= new Date().getTime();
		}

		private static void updateParamIfNeed() {
			// The second needUpdate inside the class lock stops threads that waited for the lock
			// from querying again right after another thread reloaded.
			if (needUpdate()) {
				synchronized (QuotaRuntimeCacheCTRLParam.class) {
					if (needUpdate()) {
						final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbs_taskpara");
						final DynamicObject[] query = helper.query("category", new QFilter("category", "=", "wtte_qttieoldstore").toArray());
						// The flag is written before the timestamp, so a reader that sees the new
						// time also sees the new flag. A failing query leaves the time unchanged,
						// and the next call retries.
						useOldVersionStoreLogic = query.length != 0;
						lastUpdateTime = new Date();
						log.info("QuotaRuntimeCacheCTRLParam update success: useOldVersionStoreLogic={},lastUpdateTime={}",
								useOldVersionStoreLogic, lastUpdateTime);
					}
				}
			}
		}
	}

}

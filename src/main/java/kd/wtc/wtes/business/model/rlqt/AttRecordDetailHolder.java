/*
 * Shared lookup data for a quota calculation over attendance record details. It holds a detail
 * table, quota cycle info keyed by string, bills grouped per attendance file business id and then
 * per DetailLogicKey, bill applications keyed by bill id, and an index from string keys to
 * DetailLogicKey. getBillInfo joins two of these maps: it builds an index key from four ids,
 * resolves it through indexMap, then reads that key's bill list from the file's group. The cycle
 * date bounds are derived from successful cycles and cached on their first non-null result, so
 * cycSetMap must be set before either bound is first read.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;

/**
 * description: 考勤记录详情缓存holder
 */
public class AttRecordDetailHolder {


    private AttRecordDetailTable attRecordDetailTable;

    private Map<String, QuotaCycInfo> cycSetMap;

    //根据BoId分button的单据列表
    private Map<Long,Map<DetailLogicKey,List<QTBillDeal>>> boDetailLKListMap;
    //单据buttonMap
    private Map<Long, BillApply> billApplyMap;

    /**
     * Maps the string from DetailLogicKey.getIndexKey to the key object used by the inner maps of
     * boDetailLKListMap, so callers holding only ids can reach a bill list without building a
     * DetailLogicKey.
     */
    private Map<String, DetailLogicKey> indexMap;

    /**
     * Caches for getCycMinDate and getCycMaxDate. Once set, they are returned as they are, even if
     * setCycSetMap later supplies different cycles.
     */
    private Date cycMinDate;

    private Date cycMaxDate;

    /**
     * Returns an empty list when the four ids have no entry in indexMap. Otherwise it returns the
     * inner map's value for the resolved key, which is null if that file's group has no list for
     * the key.
     */
    public List<QTBillDeal> getBillInfo(long attFileBoId, long qtTypeId, long cycleId, long cycleIndex) {
        Map<DetailLogicKey, List<QTBillDeal>> detailLogicKeyListMap = boDetailLKListMap.get(attFileBoId);
        DetailLogicKey detailLogicKey = indexMap.get(DetailLogicKey.getIndexKey(attFileBoId, qtTypeId, cycleId, cycleIndex));
        if (null == detailLogicKey) {
            return Collections.emptyList();
        }
        return detailLogicKeyListMap.get(detailLogicKey);
    }

    public Map<DetailLogicKey, List<QTBillDeal>> getDetailLogicKeyListMap(long attFileBoId) {
        return this.boDetailLKListMap.get(attFileBoId);
    }

    public void setDetailLogicKeyListMap(Map<Long, Map<DetailLogicKey, List<QTBillDeal>>> boDetailLKListMap) {
        this.boDetailLKListMap = boDetailLKListMap;
    }

    public Map<Long, Map<DetailLogicKey, List<QTBillDeal>>> getBoDetailLKListMap() {
        return boDetailLKListMap;
    }

    public Map<String, DetailLogicKey> getIndexMap() {
        return indexMap;
    }

    public void setIndexMap(Map<String, DetailLogicKey> indexMap) {
        this.indexMap = indexMap;
    }

    public Map<String, QuotaCycInfo> getCycSetMap() {
        return cycSetMap;
    }

    public void setCycSetMap(Map<String, QuotaCycInfo> cycSetMap) {
        this.cycSetMap = cycSetMap;
    }

    /**
     * A null argument is replaced by an immutable empty map, so getBillApplyById can call get
     * without a null check and returns null for any id.
     */
    public void setBillApplyMap(Map<Long, BillApply> billApplyMap) {
        if (null == billApplyMap) {
            this.billApplyMap = Collections.EMPTY_MAP;
        } else {
            this.billApplyMap = billApplyMap;
        }
    }

    public BillApply getBillApplyById(Long billId) {
        return billApplyMap.get(billId);
    }


    public AttRecordDetailTable getAttRecordDetailTable() {
        return attRecordDetailTable;
    }

    public void setAttRecordDetailTable(AttRecordDetailTable attRecordDetailTable) {
        this.attRecordDetailTable = attRecordDetailTable;
    }

    /**
     * Takes each successful cycle's earliest rest start date, keeps the earliest of those, and
     * caches the day before it. For example, starts on the 10th and the 14th give the 9th. It
     * returns null without caching when the map is empty or no successful cycle has a rest period,
     * so a later call tries again.
     */
    public Date getCycMinDate() {
        if (null != cycMinDate) {
            return cycMinDate;
        }
        if (WTCCollections.isEmpty(cycSetMap)) {
            return null;
        }
        CircleRestVo restVo = cycSetMap.values()
                .stream().filter(QuotaCycInfo::isSuccessFlag)
                .map(quotaCycInfo -> quotaCycInfo.getRestVos()
                        .stream()
                        .min(Comparator.comparing(CircleRestVo::getStartDate))
                        .orElse(null))
                .filter(Objects::nonNull).
                        min(Comparator.comparing(CircleRestVo::getStartDate))
                .orElse(null);
        if (null != restVo) {
            cycMinDate = WTCDateUtils.addDays(restVo.getStartDate(), -1);
            return cycMinDate;
        }
        return null;
    }

    public Date getCycMaxDate() {
        if (null != cycMaxDate) {
            return cycMaxDate;
        }
        if (WTCCollections.isEmpty(cycSetMap)) {
            return null;
        }
        CircleRestVo restVo = cycSetMap.values()
                .stream().filter(QuotaCycInfo::isSuccessFlag)
                .map(quotaCycInfo -> quotaCycInfo.getRestVos()
                        .stream()
                        .max(Comparator.comparing(CircleRestVo::getEndDate))
                        .orElse(null))
                .filter(Objects::nonNull).
                        max(Comparator.comparing(CircleRestVo::getEndDate))
                .orElse(null);
        if (null != restVo) {
            // Unlike the minimum, the latest end date across successful cycles is cached
            // unchanged, with no day shift.
            this.cycMaxDate = restVo.getEndDate();
            return cycMaxDate;
        }
        return null;
    }
}

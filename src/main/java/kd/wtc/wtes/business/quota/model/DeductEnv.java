/*
 * Holds the deduction data for a run, keyed by attendance file BO id: line details, bills, bill
 * allocations, per-line rules, deduct rules, repair allocations and per-file load failures, plus
 * an item VID-to-BO-id map. Setters install the maps from outside and the lookups read them. The
 * handOver methods remove the entry so the caller takes it over, and a later call for the same
 * file gets an empty list or null. Bill lookups check the failure map first and throw its message.
 * initLineUseDateRange needs the line map already set and fills the earliest start and latest end
 * dates.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 扣减运行期环境信息
 *
 */
public class DeductEnv {
    /** 物料VID-物料BoId **/
    private Map<Long, Long> itemVid2ItemBoIdMap;
    /** 考勤档案规则 key档案BO ID **/
    private final Map<Long, Map<Long, QTCalRule>> fileBo2LineRuleMap = new ConcurrentHashMap<>(16);
    /** 考勤档案扣减规则 key档案BO ID **/
    private Map<Long, QTDeductRule> deductRuleMap;

    /** 考勤档案明细 key档案BO ID **/
    private Map<Long, List<QTLineDetail>> fileBo2LineMap;
    /** 考勤档案单据 key档案BO ID **/
    private Map<Long, List<BillApply>> fileBo2BillMap;
    /** 单据分摊 key档案BO ID **/
    private Map<Long, List<QTBillDeal>> fileBo2BillDealMap;
    /** 存在重复分摊的单据 **/
    private Set<Long> billSetExistRepeatBillDeal;
    /** 用于修复额度明细的单据分摊 key档案BO ID **/
    private Map<Long, List<QTBillDeal>> useToRepairLineBDMap;

    /** 档案获取明细、单据失败记录 key档案BO ID **/
    private Map<Long, String> failAttFileBoMap;

    /** 明细的最早生成开始日期 **/
    private Date minLineStartDate;
    /** 明细的最晚生成结束日期 **/
    private Date maxLineEndDate;

    /**
     * Reads without removing and needs setUseToRepairLineBDMap called first. When the file has no
     * entry, the default list is not stored in the map, so adding to it leaves the map unchanged.
     */
    public List<QTBillDeal> getRepairLineBDByFileBoId(long fileBoId) {
        return useToRepairLineBDMap.getOrDefault(fileBoId, WTCCollections.modifiableEmptyList());
    }

    public List<QTBillDeal> getBillDealListByFileBoId(long fileBoId) {
        return getFileBo2BillDealMap().getOrDefault(fileBoId, WTCCollections.modifiableEmptyList());
    }

    /**
     * Removes the file's allocation list so the caller owns it; calling again for the same file
     * returns an empty list rather than the earlier one.
     */
    public List<QTBillDeal> handOverBillDealListByFileBoId(long fileBoId) {
        List<QTBillDeal> remove = getFileBo2BillDealMap().remove(fileBoId);
        return remove == null ? WTCCollections.modifiableEmptyList() : remove;
    }

    public List<QTLineDetail> getLineDetailByFileBoId(Long fileBoId) {
        return fileBo2LineMap.getOrDefault(fileBoId, WTCCollections.modifiableEmptyList());
    }

    /**
     * When loading this file failed, this throws WtesException with the recorded message, so a
     * failed file is not mistaken for one with no bills. Otherwise it returns the list, or an
     * empty one if the file is absent. The failure map is read unconditionally, so it must be set
     * first.
     */
    public List<BillApply> getBillsByFileBoId(Long fileBoId) {
        String errMsg = getFailAttFileBoMap().get(fileBoId);
        if (WTCStringUtils.isNotEmpty(errMsg)) {
            throw new WtesException(errMsg);
        }
        List<BillApply> bills = getFileBo2BillMap().get(fileBoId);
        return bills == null ? WTCCollections.modifiableEmptyList() : bills;
    }

    /**
     * Same failure check as getBillsByFileBoId, but removes the file's bill list so it is handed
     * over only once.
     */
    public List<BillApply> handOverBillsByFileBoId(Long fileBoId) {
        String errMsg = getFailAttFileBoMap().get(fileBoId);
        if (WTCStringUtils.isNotEmpty(errMsg)) {
            throw new WtesException(errMsg);
        }
        List<BillApply> bills = getFileBo2BillMap().remove(fileBoId);
        return bills == null ? WTCCollections.modifiableEmptyList() : bills;
    }

    /**
     * Walks every line of every file and keeps the earliest generation start and the latest
     * generation end. For example, lines running from day 5 to day 20 and from day 1 to day 10
     * give day 1 to day 20. The bounds are only ever widened and never reset, and with no lines
     * both stay null.
     */
    public void initLineUseDateRange() {
        for (List<QTLineDetail> lineList : fileBo2LineMap.values()) {
            for (QTLineDetail line : lineList) {
                // The null check lets the first line seen set both starting bounds before any
                // comparison.
                if (minLineStartDate == null || line.getGenStartDate().before(minLineStartDate)) {
                    minLineStartDate = line.getGenStartDate();
                }
                if (maxLineEndDate == null || line.getGenEndDate().after(maxLineEndDate)) {
                    maxLineEndDate = line.getGenEndDate();
                }
            }
        }
    }

    /**
     * The backing map is a ConcurrentHashMap, so files can be registered from several threads, and
     * a null rule map cannot be stored.
     */
    public void putLineRuleMap(long fileBoId, Map<Long, QTCalRule> lineRuleMap) {
        fileBo2LineRuleMap.put(fileBoId, lineRuleMap);
    }

    /**
     * Returns null, not an empty map, when no rules were put for the file or they were already
     * handed over.
     */
    public Map<Long, QTCalRule> getLineRuleMap(long fileBoId) {
        return fileBo2LineRuleMap.get(fileBoId);
    }

    public Map<Long, QTCalRule> handOverLineRuleMap(long fileBoId) {
        return fileBo2LineRuleMap.remove(fileBoId);
    }

    /**
     * Needs the repeat-allocation bill set installed first; bills absent from it give false.
     */
    public boolean existRepeatBillDeal(long billId) {
        return billSetExistRepeatBillDeal.contains(billId);
    }

    /**
     * An item VID with no mapping returns 0.
     */
    public long getItemBoIdByVid(long itemVid) {
        return itemVid2ItemBoIdMap.getOrDefault(itemVid, 0L);
    }

    public Map<Long, Long> getItemVid2ItemBoIdMap() {
        return itemVid2ItemBoIdMap;
    }

    public void setItemVid2ItemBoIdMap(Map<Long, Long> itemVid2ItemBoIdMap) {
        this.itemVid2ItemBoIdMap = itemVid2ItemBoIdMap;
    }

    public Map<Long, QTDeductRule> getDeductRuleMap() {
        return deductRuleMap;
    }

    public void setDeductRuleMap(Map<Long, QTDeductRule> deductRuleMap) {
        this.deductRuleMap = deductRuleMap;
    }

    public Map<Long, String> getFailAttFileBoMap() {
        return failAttFileBoMap;
    }

    public void setFailAttFileBoMap(Map<Long, String> failAttFileBoMap) {
        this.failAttFileBoMap = failAttFileBoMap;
    }

    public Map<Long, List<BillApply>> getFileBo2BillMap() {
        return fileBo2BillMap;
    }

    public void setFileBo2BillMap(Map<Long, List<BillApply>> fileBo2BillMap) {
        this.fileBo2BillMap = fileBo2BillMap;
    }

    public Map<Long, List<QTLineDetail>> getFileBo2LineMap() {
        return fileBo2LineMap;
    }

    public void setFileBo2LineMap(Map<Long, List<QTLineDetail>> fileBo2LineMap) {
        this.fileBo2LineMap = fileBo2LineMap;
    }

    /**
     * Stays null until initLineUseDateRange runs over at least one line.
     */
    public Date getMinLineStartDate() {
        return minLineStartDate;
    }

    public Date getMaxLineEndDate() {
        return maxLineEndDate;
    }

    /**
     * Returns the live map, which the allocation lookup and handOver methods read and remove from
     * through this getter.
     */
    public Map<Long, List<QTBillDeal>> getFileBo2BillDealMap() {
        return fileBo2BillDealMap;
    }

    public void setFileBo2BillDealMap(Map<Long, List<QTBillDeal>> fileBo2BillDealMap) {
        this.fileBo2BillDealMap = fileBo2BillDealMap;
    }

    public Set<Long> getBillSetExistRepeatBillDeal() {
        return billSetExistRepeatBillDeal;
    }

    public void setBillSetExistRepeatBillDeal(Set<Long> billSetExistRepeatBillDeal) {
        this.billSetExistRepeatBillDeal = billSetExistRepeatBillDeal;
    }

    public Map<Long, List<QTBillDeal>> getUseToRepairLineBDMap() {
        return useToRepairLineBDMap;
    }

    /**
     * In the shown code the repair map is read only by getRepairLineBDByFileBoId, which never
     * removes entries.
     */
    public void setUseToRepairLineBDMap(Map<Long, List<QTBillDeal>> useToRepairLineBDMap) {
        this.useToRepairLineBDMap = useToRepairLineBDMap;
    }
}

/*
 * Indexes leave pool records loaded for processing. of groups QTPool objects by attendance file id
 * and, in the same pass over the input, records the bid of every line detail under its
 * DetailLogicKey. The lookup methods read only the grouped map, filtering each pool's line details
 * by leave type id and, in some overloads, by period number. getOldDBLineDetailId reads the bid
 * record instead. Both maps are filled only by of; no other method here writes to them.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.ScalableExtObj;

/**
 * 临时存储假期池数据
 */
public class QTPoolHolder extends ScalableExtObj {
    /**
     * Maps each attendance file id to all pools of that file, kept in the order they appeared in
     * the input list.
     */
    private Map<Long, List<QTPool>> qtPoolMap = new HashMap<>();
    /**
     * 务必存数据库中已有的明细bid
     */
    private Map<DetailLogicKey, Set<Long>> dbDetailIdRecorder = new HashMap<>(16);

    /**
     * Returns the stored set for the key, so changes to it are kept in the holder. For an unknown
     * key it returns an empty set that is never put into the recorder, so additions to that set
     * are lost.
     */
    public Set<Long> getOldDBLineDetailId(DetailLogicKey logicKey) {
        return dbDetailIdRecorder.getOrDefault(logicKey, WTCCollections.modifiableEmptySet());
    }

    /**
     * When WTCCollections.isEmpty reports the list empty, both maps stay empty and every lookup
     * then finds nothing.
     */
    public static QTPoolHolder of(List<QTPool> qtPoolList) {
        QTPoolHolder qtPoolHolder = new QTPoolHolder();
        if (WTCCollections.isEmpty(qtPoolList)) {
            return qtPoolHolder;
        }
        qtPoolHolder.qtPoolMap = qtPoolList.stream()
                .collect(Collectors.groupingBy(QTPool::getAttFileBoId));

        for (QTPool qtPool : qtPoolList) {
            for (QTLineDetail lineDetail : qtPool.getLineDetailList()) {
                qtPoolHolder.dbDetailIdRecorder.computeIfAbsent(new DetailLogicKey(lineDetail)
                        , o -> WTCCollections.modifiableEmptySet()).add(lineDetail.getBid());
            }
        }

        return qtPoolHolder;
    }

    /**
     * Returns null for an unknown file id, while the other lookups return an empty list in that
     * case.
     */
    public List<QTPool> getQtPoolByFileBoId(Long attFileBoId) {
        return qtPoolMap.get(attFileBoId);
    }

    /**
     * Flattens the line details of every pool of the file and keeps those whose leave type id
     * matches. The result is an unmodifiable empty list when the file has no pools or nothing
     * matches.
     */
    public List<QTLineDetail> getQtPoolByFileBoId(Long attFileBoId, Long qtTypeId) {
        List<QTPool> qtPools = qtPoolMap.get(attFileBoId);
        if (WTCCollections.isEmpty(qtPools)) {
            return Collections.emptyList();
        }
        List<QTLineDetail> qtLineDetailList = qtPools.stream()
                .flatMap(qtPool -> qtPool.getLineDetailList().stream().filter(l -> qtTypeId == l.getQtTypeId()))
                .collect(Collectors.toList());
        if (WTCCollections.isEmpty(qtLineDetailList)) {
            return Collections.emptyList();
        }
        return qtLineDetailList;
    }

    /**
     * Same as the two-argument lookup, but a detail must also have exactly the given period
     * number.
     */
    public List<QTLineDetail> getQtPoolByFileBoId(Long attFileBoId, int periodNum, Long qtTypeId) {
        List<QTPool> qtPools = qtPoolMap.get(attFileBoId);
        if (WTCCollections.isEmpty(qtPools)) {
            return Collections.emptyList();
        }
        List<QTLineDetail> qtLineDetailList = qtPools.stream()
                .flatMap(qtPool -> qtPool.getLineDetailList().stream().filter(l -> periodNum == l.getPeriodNum() && qtTypeId == l.getQtTypeId()))
                .collect(Collectors.toList());
        if (WTCCollections.isEmpty(qtLineDetailList)) {
            return Collections.emptyList();
        }
        return qtLineDetailList;
    }

    /**
     * Keeps only periods strictly before periodNum. For example, with periodNum 5, details of
     * period 4 and below are returned, while those of period 5 are left out.
     */
    public List<QTLineDetail> getBeforeCurPeriodNumQtPool(Long attFileBoId, int periodNum, Long qtTypeId) {
        List<QTPool> qtPools = qtPoolMap.get(attFileBoId);
        if (WTCCollections.isEmpty(qtPools)) {
            return Collections.emptyList();
        }
        List<QTLineDetail> qtLineDetailList = qtPools.stream()
                .flatMap(qtPool -> qtPool.getLineDetailList().stream().filter(l -> periodNum > l.getPeriodNum() && qtTypeId == l.getQtTypeId()))
                .collect(Collectors.toList());
        if (WTCCollections.isEmpty(qtLineDetailList)) {
            return Collections.emptyList();
        }
        return qtLineDetailList;
    }

}

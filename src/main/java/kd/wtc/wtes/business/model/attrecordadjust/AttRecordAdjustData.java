/*
 * Groups a flat list of record adjustments into two lookup tables, one holding the adjustments
 * whose trimType is "reset" and one holding all others. Each table is keyed by calculation date,
 * then by file id, and keeps each list oldest first. The lookup methods return an empty list
 * instead of null when nothing matches.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttRecordAdjustData {

    private Map<LocalDate, Map<Long, List<AttRecordAdjust>>> resetRecord;
    private Map<LocalDate, Map<Long, List<AttRecordAdjust>>> besideResetRecord;

    private AttRecordAdjustData() {
    }

    /**
     * A stable sort by createTime runs first, so each inner list ends up in creation order, and
     * entries with equal times keep their input order. For example, for one file and date, two
     * "reset" entries created late and then early, plus one of another type, give resetRecord a
     * list of early then late and besideResetRecord a list holding the third. A null list throws
     * NullPointerException.
     */
    public static AttRecordAdjustData of(List<AttRecordAdjust> btbs) {
        List<AttRecordAdjust> orderBtbs = btbs.stream()
                .sorted(Comparator.comparing(AttRecordAdjust::getCreateTime))
                .collect(Collectors.toList());

        AttRecordAdjustData attRecordAdjustData = new AttRecordAdjustData();

        Map<LocalDate, Map<Long, List<AttRecordAdjust>>> resetRecord = new HashMap<>(btbs.size());
        Map<LocalDate, Map<Long, List<AttRecordAdjust>>> besideResetRecord = new HashMap<>(16);

        for (AttRecordAdjust btb : orderBtbs) {

            // Sends each adjustment to one of the two tables based on its trimType.
            Map<LocalDate, Map<Long, List<AttRecordAdjust>>> adjustRecord = StringUtils.equals(btb.getTrimType(), "reset") ? resetRecord : besideResetRecord;

            Map<Long, List<AttRecordAdjust>> date2Btbs = adjustRecord.computeIfAbsent(btb.getCalculateDate(), key -> new HashMap<>(16));
            List<AttRecordAdjust> btbList = date2Btbs.computeIfAbsent(btb.getAttfileId(), key -> new LinkedList<>());
            btbList.add(btb);
        }

        attRecordAdjustData.resetRecord = resetRecord;
        attRecordAdjustData.besideResetRecord = besideResetRecord;
        return attRecordAdjustData;
    }

    /**
     * An empty list comes back when either the date or the file is missing. A match returns the
     * stored LinkedList itself, so changes made by the caller alter this object's data, while the
     * empty result cannot be modified.
     */
    public @NotNull
    List<AttRecordAdjust> getResetRecords(long attfileId, LocalDate inDate) {
        Map<Long, List<AttRecordAdjust>> date2Btbs = resetRecord.get(inDate);
        if (CollectionUtils.isEmpty(date2Btbs)) {
            return Collections.emptyList();
        }
        return date2Btbs.getOrDefault(attfileId, Collections.emptyList());
    }

    public @NotNull
    List<AttRecordAdjust> getBesideResetRecords(long attfileId, LocalDate inDate) {
        Map<Long, List<AttRecordAdjust>> date2Btbs = besideResetRecord.get(inDate);
        if (CollectionUtils.isEmpty(date2Btbs)) {
            return Collections.emptyList();
        }
        return date2Btbs.getOrDefault(attfileId, Collections.emptyList());
    }

    /**
     * Returns the internal map, not a copy, so changes made through it are visible to later
     * lookups.
     */
    public Map<LocalDate, Map<Long, List<AttRecordAdjust>>> getResetRecord() {
        return resetRecord;
    }

    public Map<LocalDate, Map<Long, List<AttRecordAdjust>>> getBesideResetRecord() {
        return besideResetRecord;
    }
}

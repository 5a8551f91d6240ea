/*
 * Indexes fine-grained attendance rows three levels deep, either by person id or by file id, then
 * by owning date, then by item id, so that a caller can fetch or detach one person's whole set of
 * dates in a single map call. The two indexes are separate maps handed in by the caller and used
 * as given.
 */
package kd.wtc.wtes.business.model.attrecord;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Map;

/**
 * 精细化考勤结果detail数据
 */
public class AttRecordDetailTable implements Serializable {
    private static final long serialVersionUID = 7457581893835442388L;
    /**
     * key:attPersonId
     * value:
     *      key:ownDate
     *      value:
     *          key:itemId
     */
    private Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap;

    /**
     * key:attFileBoId
     * value:
     *      key:ownDate
     *      value:
     *          key:itemId
     */
    private Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMapByBid;

    /**
     * The file-id index stays null, so getByAttFileBoId and removeByFileBoId throw
     * NullPointerException on an object built this way.
     */
    public AttRecordDetailTable(Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap) {
        this.attRecordDetailTableMap = attRecordDetailTableMap;
    }


    public AttRecordDetailTable(Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap,
                                Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMapByBid) {
        this.attRecordDetailTableMap = attRecordDetailTableMap;
        this.attRecordDetailTableMapByBid = attRecordDetailTableMapByBid;
    }

    /**
     * Both indexes stay null, and every lookup or remove on the object then throws
     * NullPointerException.
     */
    public AttRecordDetailTable() {

    }

    /**
     * The long argument is boxed to Long for the lookup, and the result is null when the person
     * has no rows.
     */
    public Map<LocalDate, Map<Long, AttRecordDetailSingle>> getByAttPersonId(long attPersonId) {
        return this.attRecordDetailTableMap.get(attPersonId);
    }

    public Map<LocalDate, Map<Long, AttRecordDetailSingle>> getByAttFileBoId(long boId) {
        return this.attRecordDetailTableMapByBid.get(boId);
    }

    /**
     * The person's branch is taken out of the map and returned, null if absent, so a later
     * getByAttPersonId for that id returns null.
     */
    public Map<LocalDate, Map<Long, AttRecordDetailSingle>> removeByPersonId(long attPersonId) {
        return this.attRecordDetailTableMap.remove(attPersonId);
    }

    public Map<LocalDate, Map<Long, AttRecordDetailSingle>> removeByFileBoId(long fileBoId) {
        return this.attRecordDetailTableMapByBid.remove(fileBoId);
    }
}

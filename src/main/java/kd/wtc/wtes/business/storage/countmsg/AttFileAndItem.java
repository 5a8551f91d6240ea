/*
 * Serializable holder that pairs an attendance file record with attendance item ids, an owning
 * date and a list of count messages presized for 16 entries. Getters return the held lists
 * themselves, so callers that add to them change this object, and setters replace the references
 * outright. toString renders twelve named fields of the file record together with the other
 * members for logging.
 */
package kd.wtc.wtes.business.storage.countmsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class AttFileAndItem implements Serializable {

    /**
     * Fixed serial version so the serialized form stays readable as long as the fields are
     * compatible.
     */
    private static final long serialVersionUID = 6970734748222910255L;
    /**
     * 档案数据
     */
    private DynamicObject attFile;

    /**
     * 考勤项目id
     */
    private List<Long> attItemIds = new ArrayList<>();

    /**
     * 归属日期
     */
    private Date ownDate;

    /**
     * 计数消息列表
     */
    private List<String> countMsgList = Lists.newArrayListWithExpectedSize(16);

    public DynamicObject getAttFile() {
        return attFile;
    }

    public void setAttFile(DynamicObject attFile) {
        this.attFile = attFile;
    }

    /**
     * Returns the live list; adding to it changes this object, and after setAttItemIds(null) it
     * returns null.
     */
    public List<Long> getAttItemIds() {
        return attItemIds;
    }

    public void setAttItemIds(List<Long> attItemIds) {
        this.attItemIds = attItemIds;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public List<String> getCountMsgList() {
        return countMsgList;
    }

    /**
     * Replaces the presized list with the caller's list, which is then shared rather than copied.
     */
    public void setCountMsgList(List<String> countMsgList) {
        this.countMsgList = countMsgList;
    }

    @Override
    public String toString() {
        // Reads attFile directly, so calling toString while attFile is null throws
        // NullPointerException.
        StringBuilder stringBuilder = new StringBuilder();
        // Each name=value pair is appended with no separator, giving text like
        // "org=<org>position=<position>job=<job>", and the last file field also runs straight into
        // "attItemIds=".
        stringBuilder.append("org");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("org"));
        stringBuilder.append("position");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("position"));
        stringBuilder.append("job");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("job"));
        stringBuilder.append("managingscope");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("managingscope"));
        stringBuilder.append("company");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("company"));
        stringBuilder.append("affiliateadminorg");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("affiliateadminorg"));
        stringBuilder.append("adminorg");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("adminorg"));
        stringBuilder.append("agreedlocation");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("agreedlocation"));
        stringBuilder.append("empgroup");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("empgroup"));
        stringBuilder.append("dependency");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("dependency"));
        stringBuilder.append("dependencytype");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("dependencytype"));
        stringBuilder.append("workplace");
        stringBuilder.append("=");
        stringBuilder.append(attFile.get("workplace"));
        return "AttFileAndItem{"  +
                "attFile=" + stringBuilder.toString() +
                "attItemIds=" + attItemIds +
                ", ownDate=" + ownDate +
                ", countMsgList=" + countMsgList +
                '}';
    }
}

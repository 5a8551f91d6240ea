/*
 * Describes the attendance range of one person across a period, holding its own file identifiers,
 * date range, validity flag and quota-cycle map. It also holds the AttFileInfo entries the period
 * spans, the current chain entry, and the entries just before and after it. buildCurCalDate fills
 * five period dates from a DynamicObject, and the same dates can also be set one by one.
 * getAllFileBoIdList builds a new list of bo ids each time it is called, from whatever file list
 * and neighbours have been set by then, so those setters must run first. The fields are plain
 * references shared with callers, and nothing here copies or checks them.
 */
package kd.wtc.wtes.business.model.attcaltask;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @Description 考勤人员范围
 **/
public class AttPersonRange {


    /**
     * 考勤责任人id
     */
    private Long personId;

    /**
     * 考勤档案id
     */
    private Long attFileBaseId;

    /**
     * 考勤档案bo id
     */
    private Long attFileBaseBoId;

    /**
     * 开始时间
     */
    private Date startDate;

    /**
     * 结束时间
     */
    private Date endDate;


    /**
     * 连续档案是否连续  true合法  false非法
     */
    private Boolean legal = true;

    /**
     * This message sits next to the legal flag, but neither setter reads or changes the other
     * field.
     */
    private String message;


    /**
     * 额度类型周期Map
     */
    private Map<Long, QuotaCycInfo> typeCircleMap;


    /**
     * 考勤档案boId
     */
    private Set<Long> attFileBoIdList;

    /**
     * 本期间跨越的考勤档案
     */
    private List<AttFileInfo> attFileInfoList;

    /**
     * 当前连续考勤档案
     */
    private AttFileInfo currentChainAttFileInfo;

    /**
     * 前一个考勤档案
     */
    private AttFileInfo preAttFileInfo;

    /**
     * 后一个考勤档案
     */
    private AttFileInfo nextAttFileInfo;

    /**
     * These five period dates stay null until buildCurCalDate or their own setters assign them.
     */
    private Date attFileStartDate;

    private Date attFileEndDate;

    private Date calculateTo;

    private Date lockTo;

    private Date reCalDate;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getAttFileBaseId() {
        return attFileBaseId;
    }

    public void setAttFileBaseId(Long attFileBaseId) {
        this.attFileBaseId = attFileBaseId;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }


    /**
     * The flag defaults to true, and setLegal can replace it with false or with null.
     */
    public Boolean getLegal() {
        return legal;
    }

    public void setLegal(Boolean legal) {
        this.legal = legal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<Long, QuotaCycInfo> getTypeCircleMap() {
        return typeCircleMap;
    }

    public void setTypeCircleMap(Map<Long, QuotaCycInfo> typeCircleMap) {
        this.typeCircleMap = typeCircleMap;
    }

    /**
     * The method returns the stored Set as it is. getAllFileBoIdList does not read this set; it
     * gathers its ids from the AttFileInfo fields instead.
     */
    public Set<Long> getAttFileBoIdList() {
        return attFileBoIdList;
    }

    public void setAttFileBoIdList(Set<Long> attFileBoIdList) {
        this.attFileBoIdList = attFileBoIdList;
    }

    public List<AttFileInfo> getAttFileInfoList() {
        return attFileInfoList;
    }

    public void setAttFileInfoList(List<AttFileInfo> attFileInfoList) {
        this.attFileInfoList = attFileInfoList;
    }

    public AttFileInfo getCurrentChainAttFileInfo() {
        return currentChainAttFileInfo;
    }

    public void setCurrentChainAttFileInfo(AttFileInfo currentChainAttFileInfo) {
        this.currentChainAttFileInfo = currentChainAttFileInfo;
    }

    public AttFileInfo getPreAttFileInfo() {
        return preAttFileInfo;
    }

    public void setPreAttFileInfo(AttFileInfo preAttFileInfo) {
        this.preAttFileInfo = preAttFileInfo;
    }

    public AttFileInfo getNextAttFileInfo() {
        return nextAttFileInfo;
    }

    public void setNextAttFileInfo(AttFileInfo nextAttFileInfo) {
        this.nextAttFileInfo = nextAttFileInfo;
    }

    public Date getAttFileStartDate() {
        return attFileStartDate;
    }

    public void setAttFileStartDate(Date attFileStartDate) {
        this.attFileStartDate = attFileStartDate;
    }

    public Date getAttFileEndDate() {
        return attFileEndDate;
    }

    public void setAttFileEndDate(Date attFileEndDate) {
        this.attFileEndDate = attFileEndDate;
    }

    public Date getCalculateTo() {
        return calculateTo;
    }

    public void setCalculateTo(Date calculateTo) {
        this.calculateTo = calculateTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getReCalDate() {
        return reCalDate;
    }

    public void setReCalDate(Date reCalDate) {
        this.reCalDate = reCalDate;
    }

    /**
     * 填充考勤期间信息
     *
     * @param dynamicObject 期间DO
     */
    public void buildCurCalDate(DynamicObject dynamicObject) {
        // The method reads the same keys as AttFileInfo.buildCurCalDate and overwrites all five
        // dates. A null argument throws a NullPointerException here, before any field is set.
        setAttFileStartDate(dynamicObject.getDate("startdate"));
        setAttFileEndDate(dynamicObject.getDate("enddate"));
        setCalculateTo(dynamicObject.getDate("wtteinfo.accountto"));
        setLockTo(dynamicObject.getDate("wtteinfo.lockto"));
        setReCalDate(dynamicObject.getDate("wtteinfo.allowreaccounttime"));
    }

    /**
     * 取考勤档案bo集合
     * @return List<Long>
     */
    public List<Long> getAllFileBoIdList() {
        // The expected size of 10 only sizes the first allocation, and the list grows past it as
        // needed. A new list is returned on every call, so changing it does not affect this
        // object.
        List<Long> allFileBoIdList = Lists.newArrayListWithExpectedSize(10);
        // The file list is only read when CollectionUtils.isNotEmpty accepts it. Its bo ids are
        // added in list order, and null ids are kept as they are.
        if (CollectionUtils.isNotEmpty(this.attFileInfoList)) {
            this.attFileInfoList.forEach(attFileInfo -> allFileBoIdList.add(attFileInfo.getAttFileBaseBoId()));
        }
        // The previous file's bo id comes after the spanned files. The method does not remove
        // duplicates, so an id that is also in attFileInfoList appears twice.
        if (this.preAttFileInfo != null) {
            allFileBoIdList.add(this.preAttFileInfo.getAttFileBaseBoId());
        }
        // The next file's bo id is added last. For example, spanned files with bo ids 1 and 2, a
        // previous file with id 0 and no next file give [1, 2, 0].
        if (this.nextAttFileInfo != null) {
            allFileBoIdList.add(this.nextAttFileInfo.getAttFileBaseBoId());
        }
        // If the file list was not read and both neighbours are null, the result is an empty list
        // rather than null.
        return allFileBoIdList;
    }
}

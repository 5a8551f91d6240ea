/*
 * Gives calculation extensions read access to rule initialization data held in one map of named
 * entries. It looks up item specs, rosters, attendance files and person data by person id or bid
 * and date, and wraps each result in its extension type. Every lookup reads the map on demand, so
 * results depend on what the map holds at call time. The item spec and person lookups return null
 * when their data is missing.
 */
package kd.wtc.wtes.business.ext.model.daily;

import java.time.LocalDate;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContentPersistentExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.AttendPersonExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;
import kd.wtc.wtes.business.ext.model.attenperson.AttendPersonExtImpl;
import kd.wtc.wtes.business.ext.model.attfile.AttFileExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.roster.RosterExtMapImpl;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;

/**
 * kd.sdk.wtc.wtes.business.tie.core.chain.TieContentPersistentExt
 */
public class TieContentPersistentExtImpl implements TieContentPersistentExt {
    /**
     * Keys read here are ATT_ITEM_SPEC, ROSTER, ATT_FILE, ATT_PERINFO and TIE_EXT_PARAM. Each
     * value is cast to the type its lookup expects.
     */
    private Map<String, Object> initParams;

    /**
     * 上下文构造函数
     *
     * @param initParams 计算规则初始化参数
     */
    public TieContentPersistentExtImpl(Map<String, Object> initParams) {
        this.initParams = initParams;
    }


    /**
     * 考勤项目信息
     *
     * @param bid       考勤项目bid
     * @param chainDate 打卡日期
     * @return 打卡有效期内的考勤项目信息
     */
    @Override
    public AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate) {
        // Any exception is caught and turned into a null result. This covers a missing
        // ATT_ITEM_SPEC entry and a value of another type failing the cast.
        try {
            AttItemSpecData attItemSpecData = (AttItemSpecData) initParams.get("ATT_ITEM_SPEC");
            AttItemSpec attItemSpec =  attItemSpecData.getByBidAndDate(bid, chainDate);
            return new AttItemSpecExtImpl(attItemSpec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 班次信息
     *
     * @param attPersonId 考勤人员id
     * @param chainDate   打卡日期
     * @return 班次信息
     */
    @Override
    public RosterExt getRosterExt(long attPersonId, LocalDate chainDate) {
        // Builds a fresh roster map covering the person's whole calculation period on each call,
        // then picks the entry for chainDate.
        RosterExtMap rosterExtMap = getRosterExtMap(attPersonId);

        return rosterExtMap.getByDate(chainDate);
    }

    /**
     * 根据考勤人员id和日期获取考勤档案扩展类
     *
     * @param attPersonId 考勤人员id
     * @param inDate      获取考勤档案扩展的日期
     * @return 考勤档案模型
     */
    @Override
    public AttFileExt getAttFileByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        return new AttFileExtImpl(attFileCabinet.getByAttPersonIdAndDate(attPersonId, inDate));
    }

    @Override
    public Object getExtInitData() {
        // Returned as stored, with no cast. Its type is whatever was placed under TIE_EXT_PARAM.
        return initParams.get("TIE_EXT_PARAM");
    }

    /**
     * 根据考勤人员id和日期获取考勤档案对应的人员信息
     * @param attPersonId 考勤人员id
     * @param chainDate   打卡日期
     * @return 人员信息
     */
    @Override
    public AttendPersonExt getAttendPersonByAttPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        // 获取对应考勤档案
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        // If the person has no file on that date, or there is no ATT_PERINFO entry, the method
        // returns null instead of throwing. The file found is then used to locate the person
        // record for chainDate.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
        // 获取对应人员信息
        if (null == attFileModel) {
            return null;
        }
        AttendPersonData attendPersonData = (AttendPersonData) initParams.get("ATT_PERINFO");
        if (attendPersonData == null) {
            return null;
        }
        AttendPersonModel attendPersonModel = attendPersonData.getByBidAndDate(attFileModel, chainDate);
        return new AttendPersonExtImpl(attendPersonModel);
    }

    /**
     * 获取计算周期内的排班信息
     *
     * @param attPersonId 考勤人员id
     * @return 计算周期的排班信息
     */
    private RosterExtMap getRosterExtMap(long attPersonId) {
        // Resolves the person's single shift table from the ROSTER entry and wraps its date-keyed
        // roster map in RosterExtMapImpl.
        ShiftTable shiftTable = (ShiftTable) initParams.get("ROSTER");
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(attPersonId);
        Map<LocalDate, Roster> rosterSpecMap = shiftTableSingle.getRosterSpecMap();

        return new RosterExtMapImpl(rosterSpecMap);
    }
}

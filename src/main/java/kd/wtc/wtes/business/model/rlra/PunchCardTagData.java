/*
 * Indexes time-sequenced punch-card tag versions by bid, so a lookup by bid and date returns the
 * version in force that day. of builds the index from a list, and the getters resolve a version
 * through TimeSeqBo.getVersionByDate. getPunchCardTagByParam reads from that version the relation
 * code for a timecard relation, shift time bucket property and exception type, falling back to
 * PunchCardTagEnum.OTHER's code.
 */
package kd.wtc.wtes.business.model.rlra;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class PunchCardTagData {

	private static final Log logger = LogFactory.getLog(PunchCardTagData.class);


	/**
	 * Stored as given, without a copy; getBid2SpecBo hands out this same map.
	 */
	private final Map<Long, TimeSeqBo<PunchCardTagEntity>> bid2SpecBo;


	public PunchCardTagData(Map<Long, TimeSeqBo<PunchCardTagEntity>> bid2SpecBo) {
		this.bid2SpecBo = bid2SpecBo;
	}

	/**
	 * punchCardTagList构建打卡标签数据.
	 *
	 * @param punchCardTagList 打卡标签时序数据
	 * @return 打卡数据实体
	 */
	public static PunchCardTagData of(List<TimeSeqBo<PunchCardTagEntity>> punchCardTagList){
		Map<Long,TimeSeqBo<PunchCardTagEntity>> bid2SpecBo=new HashMap<>(punchCardTagList.size());
		// On a duplicate bid the later entry replaces the earlier one, so the last one in list
		// order wins.
		punchCardTagList.forEach(bo->{
			TimeSeqBo<PunchCardTagEntity> exstis =bid2SpecBo.put(bo.getBid(),bo);
		});
		return new PunchCardTagData(bid2SpecBo);
	}


	public TimeSeqBo<PunchCardTagEntity> getByBide(Long bid) {
		// A bid with no entry falls back to TimeSeqBo.empty() instead of null, so the version
		// lookup still runs.
		return bid2SpecBo.getOrDefault(bid,TimeSeqBo.empty());
	}

	public PunchCardTagEntity getByBideAndDate(Long bid, LocalDate inDate) {
		return  getByBide(bid).getVersionByDate(inDate);
	}
	public PunchCardTagEntity getDate(Long bid, LocalDate inDate) {
		return  getByBide(bid).getVersionByDate(inDate);
	}


	/**
	 * @param bid 考勤档案id
	 * @param inDate 日期
	 *
	 * @return 根据参数获取映射的类型
	 **/
	public PunchCardTagEntity getPunchCardTagEntity(Long bid, LocalDate inDate){

		return  getByBide(bid).getVersionByDate(inDate);
	}
	/**
	 * 获取打卡相关属性
	 * @param inDate 日期
	 * @param timeCardRelation 表头属性
	 * @param shiftTimeBucketProperty 班次时间段属性
	 * @param exceptionType 异常类型
	 */
	public String getPunchCardTagByParam(Long bid, LocalDate inDate,String timeCardRelation,String shiftTimeBucketProperty,String exceptionType){
		// The default code stays when no entity exists for that bid and date or when the entity
		// has no relation map; both cases are logged at debug level.
		PunchCardTagEntity entity =getPunchCardTagEntity(bid,inDate);
		String result = PunchCardTagEnum.OTHER.code;
		if(null==entity||null==entity.getTimeCardRelationMap()){
			logger.debug("未获取到打卡映射列表实体,入参id{},localDate{}",bid,inDate);
		}else {
			result=entity.getRelationByParam(timeCardRelation,shiftTimeBucketProperty,exceptionType);
		}
		if(result==PunchCardTagEnum.OTHER.code){
			logger.debug("未获取到打卡映射列表,入参id{},localDate{},timeCardRelation{}, shiftTimeBucketProperty{}, exceptionType{}",bid,inDate,timeCardRelation,shiftTimeBucketProperty,exceptionType);
		}
		return result;
	}
	public Map<Long, TimeSeqBo<PunchCardTagEntity>> getBid2SpecBo() {
		return bid2SpecBo;
	}


}

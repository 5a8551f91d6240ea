/*
 * Applies the use qualification of each matched quota calculation rule to duration-enjoyment
 * values. doEvaluate keeps only leaf nodes of that type and checks each node's qualification,
 * whose version is chosen by the node's org end day, through the inherited checkCondition. For
 * each node that passes, it builds a child node carrying the converted value and writes that value
 * as own value into the matching line details held in the line scope. Nodes whose rule has no
 * qualification, or that fail the check, produce no output. The collected values go to the
 * extension-plugin hook together with buildQuotaDetail before being returned as a success result.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailUseQualification;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 
 * 时长使用资格评估器
 */
public class QTUseQualificationsEvaluator extends QTQualificationsEvaluator implements QuotaEvaluatorStd {
	
	@Override
	public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
		// Evaluates every data node of the context.
		return doEvaluate(context, context.getAllDataNodes());
	}

	@Override
	public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
		// An empty input and an input with no leaf duration-enjoyment nodes both give the same
		// informational exclusion result, not an error.
		if (CollectionUtils.isEmpty(dataNodes)) {
			return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("没有享有时长生成。", "QTUseQualificationsEvaluator_0", "wtc-wtes-business", new Object[0])));
		}
		List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
		
		quotaAttStds = quotaAttStds.stream().
				filter(dataNode -> dataNode.isLeaf() && QuotaAttItemType.DURATION_ENJOYMENT == dataNode.getAttItemInstance().getQuotaAttItemType())
				.collect(Collectors.toList());
		if (CollectionUtils.isEmpty(quotaAttStds)) {
			return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("没有享有时长生成。", "QTUseQualificationsEvaluator_0", "wtc-wtes-business", new Object[0])));
		}
		context.getChainDate();
		AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
		AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
		
		List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(quotaAttStds.size());
		quotaAttStds.forEach(quotaAttItemValueStd -> {
			QTCalRule qtCalRule = (QTCalRule)quotaAttItemValueStd.getMatchedRule();
			// A missing matched rule aborts the whole evaluation with a business exception instead
			// of skipping the node.
			if (qtCalRule == null) throw new KDBizException(ResManager.loadKDString("没有规则。", "QTUseQualificationsEvaluator_2", "wtc-wtes-business", new Object[0]));

			// The config and qualification versions are both resolved by the node's org end day,
			// so they share one effective date.
			QTGenConfig qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());
			
			if(qtCalRule.getUseQualification() == null) {
				// This return leaves only the current forEach step; a rule with no use
				// qualification, or no version for that date, leaves the node out of the result.
				return;
			}
			QTQualification qtQualification = qtCalRule.getUseQualification().getVersionByDate(quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());
			if(qtQualification == null) {
				return;
			}
			if(checkCondition(qtQualification, context)) { // 资格满足
				QuotaAttItemInstance attItemInstance = quotaAttItemValueStd.getAttItemInstance();
				// The converted value replaces the item value; every other field of the original
				// instance, including generation, use and change dates and file ids, is copied
				// onto a new instance.
				BigDecimal value = convertedValue(context, attItemInstance.getQtDetailId(), qtGenConfig, qtQualification, quotaAttItemValueStd.getAttItemInstance().getItemValue());
				Date genStartDate = attItemInstance.getGenStartDate();
				Date genEndDate = attItemInstance.getGenEndDate();
				Date useEndDate = attItemInstance.getUseEndDate();
				Date useStartDate = attItemInstance.getUseStartDate();
				QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(), attItemInstance.getAttItemSpec(), value,
						attItemInstance.getUntil(), attItemInstance.getQuotaAttItemType(),
						attItemInstance.getSource(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion());
				quotaAttItemInstance.setGenEndDate(genEndDate);
				quotaAttItemInstance.setGenStartDate(genStartDate);
				quotaAttItemInstance.setUseEndDate(useEndDate);
				quotaAttItemInstance.setUseStartDate(useStartDate);
				quotaAttItemInstance.setChangeEnd(attItemInstance.getChangeEnd());
				quotaAttItemInstance.setChangeSatrt(attItemInstance.getChangeSatrt());
				quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
				quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
				quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
				// The new value has the original node as its parent and keeps its matched rule. It
				// is tagged with the qualification id and entity name so the value can be traced
				// to the qualification.
				QuotaAttItemValue attItemValue = QuotaAttItemValue.builder()
					.appendParentDataNode(quotaAttItemValueStd)
					.attItemInstance(quotaAttItemInstance)
					.build();
				attItemValue.setEvaluationRule(EvaluationRuleModel.of(qtQualification.getId(), "wtp_qtqualification"));
				attItemValue.setMatchedRule(quotaAttItemValueStd.getMatchedRule());
				avAttItemValues.add(attItemValue);
				// Line details are kept in the line scope under a key built from the attendance
				// file bid, quota type, period circle and period number.
				String key = DetailLogicKey.getIndexKey(attFileModel.getBid(),
						attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum());
				@SuppressWarnings("unchecked")
				List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
				if (!CollectionUtils.isEmpty(qtDetails)) {
					BigDecimal finalItemValue = value;
					qtDetails.forEach(qtLineDetail -> {
						// Only details whose bid equals the instance's detail id get the converted
						// value as own value; the listed objects are changed in place, so later
						// reads of this line variable see it.
						if (qtLineDetail.getBid() == attItemInstance.getQtDetailId()) {
							qtLineDetail.setOwnValue(finalItemValue);
						}
					});
				}

			}
		});
		
		// The hook receives the context, the qualified values, the tag "useql" and
		// buildQuotaDetail as a method reference.
		QteGenExtPluginUtils.afterDoEvalua(context, avAttItemValues,"useql", QTUseQualificationsEvaluator::buildQuotaDetail);
		
		return QuotaDataResultStd.success(avAttItemValues);
	}
	
	/**
	 * Copies a line detail's identifiers, period, source, values and generation and use dates
	 * field by field into a use-qualification quota detail, adding the given change date.
	 */
	public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
		QuotaDetail detailStandardGen = new QuotaDetailUseQualification(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(),
				qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), qtLineDetail.getSource(),
				qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(),
				qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(),
				qtLineDetail.getOwnValue(), qtLineDetail.getOwnOdValue(),
				qtLineDetail.getUsableValue(), qtLineDetail.getCanBeOdValue(), changeDate

		);
		return detailStandardGen;
	}

}

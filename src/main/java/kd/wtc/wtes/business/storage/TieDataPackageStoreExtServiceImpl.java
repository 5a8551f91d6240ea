/*
 * Store service whose batch store and both delete-after-error-date operations do nothing; only the
 * data clean step has an effect. doCalDataClean wraps each AttSubject in a TieAttSubjectExtImpl
 * and passes that list with the version in an AfterCleanHisDataEvent to TieCleanHisDataExtPlugin
 * through a proxy from WTCPluginProxyFactory. getServiceReportNodeName supplies the calculation
 * report node name for this service.
 */
package kd.wtc.wtes.business.storage;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;
import kd.sdk.wtc.wtes.business.tie.persistent.clean.AfterCleanHisDataEvent;
import kd.sdk.wtc.wtes.business.tie.persistent.clean.TieCleanHisDataExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.ext.model.common.TieAttSubjectExtImpl;
import kd.wtc.wtes.business.service.IDataPackageStoreService;

/**
 * <pre>
 * 默认的引擎结算结果保存实现，保存逻辑为空，清除数据时调用扩展插件
 * </pre>
 */
public class TieDataPackageStoreExtServiceImpl implements IDataPackageStoreService {

    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        // do nothing
    }

    @Override
    public void deleteRecoredAfterErrorDate(Long attPersionId, Date errorDate) {
        // do nothing
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // do nothing
    }

    @Override
    public String getServiceReportNodeName() {
        // Returns the extension store time constant as this service's report node name.
        return CalcReportConstants.EXT_STORE_TIME;
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        // The subject conversion sits inside the lambda, so it runs each time the proxy invokes it
        // and the extension list is built from the attSubjects argument at that moment.
        WTCPluginProxyFactory.create(TieCleanHisDataExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.persistent.clean.TieCleanHisDataExtPlugin")
                .invokeReplace(plugin -> {
                    List<TieAttSubjectExt> tieAttSubjectExtList = attSubjects
                            .stream()
                            .map(TieAttSubjectExtImpl::new)
                            .collect(Collectors.toList());
                    // The event carries the version argument unchanged alongside the converted
                    // subjects.
                    AfterCleanHisDataEvent afterCleanExDataEvent = new AfterCleanHisDataEvent(tieAttSubjectExtList, version);
                    plugin.afterCleanHisData(afterCleanExDataEvent);
                });

    }
}

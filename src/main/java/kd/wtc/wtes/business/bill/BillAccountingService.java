/*
 * Runs the bill accounting engine synchronously and packs its outcome into a BillAccountingResult.
 * After run(), it reads the exporter's global error, the per-file errors, the bill apply map
 * collected by the router factory and the accounted subjects, then clears the factory. The casts
 * assume TieEngineConfigs.BILL_ACCOUNTING_CONFIG builds a BillAccountingDataPackageRouterFactory
 * and a BillAccountingExporterStdImpl; any other types throw ClassCastException.
 */
package kd.wtc.wtes.business.bill;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieEngine;
import kd.wtc.wtes.business.drouter.BillAccountingDataPackageRouterFactory;
import kd.wtc.wtes.business.engine.TieEngineConfigs;
import kd.wtc.wtes.business.engine.TieEngineServiceSupport;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class BillAccountingService {

    public BillAccountingResult submit(TieRequest request){
        // Delegates with a null batch request.
        return this.submit(request, null);
    }

    public BillAccountingResult submit(TieRequest request, QuotaCalBatchReq req){
        TieEngine<TieDataNodeStd> tieEngine = TieEngineServiceSupport.buildTieEngine(TieEngineConfigs.BILL_ACCOUNTING_CONFIG, request);
        tieEngine.run();

        Map<String, Object> initParams = tieEngine.getInitParams();
        BillAccountingDataPackageRouterFactory dataPackageRouterFactory = (BillAccountingDataPackageRouterFactory) tieEngine.getDataPackageRouterFactory();
        @SuppressWarnings("all")
        BillAccountingExporterStdImpl exporter = (BillAccountingExporterStdImpl)tieEngine.getExporter();

        // 用于接收外部的错误消息
        String globalErrorMsg = exporter.getGlobalErrorMsg();
        // 当错误消息不为空，并且存在核算人员时，则认为本次核算无效
        List<AttSubject> attSubjects = tieEngine.getAttSubjects();
        // A global error with no accounted subjects is ignored and a result is still returned;
        // with at least one subject it aborts the call.
        if(globalErrorMsg.length() > 0 && !attSubjects.isEmpty())
        {
            throw new KDBizException(globalErrorMsg);
        }

        Map<Long, String> attFileBoErrorMsg = exporter.getAttFileBoErrorMsg();
        Map<Long, BillApply> billApplyResMap = dataPackageRouterFactory.getBillApplyResMap();
        // Built before the factory is cleared; the constructor copies the map, so the result keeps
        // its own entries.
        BillAccountingResult billAccountingResult = new BillAccountingResult(initParams, billApplyResMap);
        billAccountingResult.setErrorMsgMap(attFileBoErrorMsg);

        billAccountingResult.setRealRange(attSubjects);

        // Called only after every value needed from the factory has been read.
        dataPackageRouterFactory.clear();
        return billAccountingResult;
    }

}

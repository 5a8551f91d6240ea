/*
 * Handles each committed data package of a bill accounting run. When the package holds VA bills,
 * it builds attendance records for the package through an AttRecordRouter and hands them with the
 * package to VaBillCalService, whose parsed results replace the bill apply map. The map starts as
 * the one given to the constructor, and each parse receives the map left by the previous one.
 * setTieRequest must run before commitStd, because the bill ids are read from the cast request.
 */
package kd.wtc.wtes.business.bill;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.billcal.va.VaBillCalFilterService;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.drouter.AbstractDataPackageRouterStd;
import kd.wtc.wtes.business.drouter.AttRecordRouter;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class BillAccountingRouter extends AbstractDataPackageRouterStd {

    private Map<Long,BillApply> billApplyResMap;
    private BillAccountingRequest request;
    private AttRecordRouter attRecordRouter = new AttRecordRouter();
    private VaBillCalFilterService vaBillCalFilterService = WTCAppContextHelper.getBean(VaBillCalFilterService.class);

    public BillAccountingRouter(Map<Long,BillApply> billApplyResMap) {
        this.billApplyResMap = billApplyResMap;
    }

    @Override
    public void setTieRequest(TieRequest tieRequest) {
        // Throws ClassCastException for any request that is not a BillAccountingRequest.
        request = (BillAccountingRequest) tieRequest;
    }

    @Override
    public void commitStd(DataPackageStd dataPackage) {
        // 按数据包生成考勤记录，并解析单据核算结果
        attRecordRouter.setInitParams(getInitParams());
        // The shared record router is reconfigured with this router's current request and subject
        // on every commit, before it is used.
        attRecordRouter.setTieRequest(getTieRequestStd());
        attRecordRouter.setAttSubject(getAttSubject());

        // Packages without VA bills are skipped, leaving the map unchanged.
        boolean hasVaBill = vaBillCalFilterService.filterDataPackage(dataPackage);
        if(hasVaBill){
            List<TieDataNodeStd> dataNodes = dataPackage.getAllDataNodes();
            List<AttRecordModel> recordModelList = attRecordRouter.geneRecordModelListByDateNodes(dataNodes, dataPackage.getAttPersonId(), dataPackage.getChainDate());
            VaBillCalService resParser = new VaBillCalService();
            billApplyResMap = resParser.parseResults(request, request.getBillIds(),
                    new BillAccountingDaily(dataPackage, recordModelList), resParser.getAccountStage(),
                    getInitParams(),billApplyResMap);
        }

    }
}

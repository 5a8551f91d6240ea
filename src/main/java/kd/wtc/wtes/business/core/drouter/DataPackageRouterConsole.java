/*
 * Router that prints each setter argument and every committed package to standard output,
 * numbering the commits from zero.
 */
package kd.wtc.wtes.business.core.drouter;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;

public class DataPackageRouterConsole<T extends ITieDataNode<T>> implements DataPackageRouter<T> {

    private AttSubject attSubject;

    /**
     * Commit counter for this instance; it is printed before the increment, so the first package
     * shows num=0 and the second shows num=1.
     */
    private int commitNum = 0;

    @Override
    public void setTieRequest(TieRequest tieRequest) {
        System.out.println("DataPackageRouterConsole-setTieRequest:" + tieRequest);
    }

    @Override
    public void setAttSubject(AttSubject attSubject) {
        this.attSubject = attSubject;
        System.out.println("DataPackageRouterConsole-attSubject:" + attSubject);
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        System.out.println("DataPackageRouterConsole-setEngineVariable:" + initParams);
    }

    @Override
    public void commit(DataPackage<T> dataPackage) {
        // Reads attSubject, so setAttSubject must be called before commit; if it is not,
        // attSubject is null and getAttPersonId throws NullPointerException.
        System.out.println("DataPackageRouterConsole-commit:attPersonId="+attSubject.getAttPersonId()
                + ",commit: " + "num=" + commitNum  + ", " + "chainDate=" + dataPackage.getChainDate() + ", " + "output=" + dataPackage);
        commitNum++;
    }

}

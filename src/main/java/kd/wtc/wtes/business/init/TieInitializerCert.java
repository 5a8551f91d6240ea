/*
 * Returns the set of attendance person IDs that pass the license check. A project parameter read
 * once at class load can turn the check off, in which case every requested ID passes. Otherwise
 * the IDs are checked through CertService and the returned successIds list becomes a set. A
 * missing successIds entry raises a TieParamInitException with code 500.
 */
package kd.wtc.wtes.business.init;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * 获取人员许可校验通过的id集合
 */
public class TieInitializerCert implements TieParamInitializer {


    /**
     * 是否关闭校验许可
     */
    private static final boolean IS_OFF_AUTH_CERT = Boolean.TRUE.equals(WTCAppContextHelper.getProjectParams()
            .getBoolean("kd.wtc.wtes.tie.init.isAuthOffCert", Boolean.FALSE));

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        // Being static final, the flag is fixed when the class is initialized, so later changes to
        // the project parameter are not seen by this class.
        if (IS_OFF_AUTH_CERT) {
            return InitParamResult.success(new HashSet<>(initRequest.getAttPersonIds()));
        }
        List<Long> attPersonIds = initRequest.getAttPersonIds();
        // The request list is copied into a HashSet first, so duplicate IDs are checked once.
        Map<String, Object> resMap = CertService.checkCertByPersonIds(new HashSet<>(attPersonIds), false, false);
        // A missing entry means the check itself failed. An empty list is a valid result and
        // yields an empty set.
        Object res = resMap.get("successIds");
        // 表明校验异常
        if (null == res) {
            throw new TieParamInitException(new ErrorCode("500",
                    ResManager.loadKDString("许可校验异常，请联系管理员。", "CertValidator_0", "wtc-wtes-business", new Object[0])));
        }

        // The value is cast to a list of Long without checking element types.
        List<Long> effectIds = (List<Long>)res;
        Set<Long> haveCertIds = new HashSet<>(effectIds);
        return InitParamResult.success(haveCertIds);
    }

    @Override
    public String category() {
        return "CERT";
    }
}

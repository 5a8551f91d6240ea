/*
 * Extension view of one contract work-location version that exposes only the agreed location's
 * name, reading it through the wrapped model on each call.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.ContrWorkLocExt;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

/**
 * description: 合同工作地点-扩展类实现类
 *
 */
public class ContrWorkLocExtImpl extends AbstractTimeSeqVersionExt implements ContrWorkLocExt {

    private ContrWorkLoc contrWorkLoc;

    public ContrWorkLocExtImpl(ContrWorkLoc contrWorkLoc) {
        super(contrWorkLoc.getTimeSeqInfo());
        this.contrWorkLoc = contrWorkLoc;
    }

    /**
     * 获取属性：（合同上的）工作地点
     *
     * @return 地点名称
     */
    @Override
    public String getName() {
        // Two-step read with no fallback: if getAgreedLocation returns null, this call throws a
        // NullPointerException.
        return contrWorkLoc.getAgreedLocation().getName();
    }
}

/*
 * Wraps a custom duration item model as its extension view. Version time-sequence info goes to the
 * shared parent at construction, and each getter reads straight from the wrapped model. The two
 * entry lists are passed through WTCCollections.unmodifiableList before being returned.
 */
package kd.wtc.wtes.business.ext.model.attconfig;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttCustomDurationExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.attconfig.AttCustomDuration;

/**
 * description: 自定义时长项-扩展类实现类
 *
 */
public class AttCustomDurationExtImpl extends AbstractTimeSeqVersionExt implements AttCustomDurationExt {

    private final AttCustomDuration attCustomDuration;

    /**
     * The model must be non-null, because its time sequence info is read in the super call before
     * the field is set.
     */
    public AttCustomDurationExtImpl(AttCustomDuration attCustomDuration) {
        super(attCustomDuration.getTimeSeqInfo());
        this.attCustomDuration = attCustomDuration;
    }

    /**
     * 获取属性：自定义时长项编码
     *
     * @return 业务编码
     */
    @Override
    public String getAttItemNumber() {
        return attCustomDuration.getAttItemNumber();
    }

    /**
     * 获取属性：自定义时长项Id
     *
     * @return 业务Id
     */
    @Override
    public Long getAttItemBid() {
        return attCustomDuration.getAttItemBid();
    }

    /**
     * 获取属性：自定义时长项条件明细-计算公式
     *
     * @return 计算公式，key:自定义时长项BID，value:公式
     */
    @Override
    public List<Tuple<Long, String>> getDurationEntryList() {
        // No copy is kept in this object: each call wraps whatever list the model holds at that
        // moment.
        return WTCCollections.unmodifiableList(attCustomDuration.getDurationEntryList());
    }

    /**
     * 获取属性：自定义时长项条件明细-条件描述
     *
     * @return 条件描述，key:自定义时长项BID，value:条件描述
     */
    @Override
    public List<Tuple<Long, Long>> getCondEntryList() {
        // Same wrapping as the formula list above, but the second tuple element here is a Long
        // rather than a formula string.
        return WTCCollections.unmodifiableList(attCustomDuration.getCondEntryList());
    }
}

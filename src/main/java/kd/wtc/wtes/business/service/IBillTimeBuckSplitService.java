package kd.wtc.wtes.business.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitEnum;

/**
 * 单据分割时间段服务
 */
public interface IBillTimeBuckSplitService {
    /**
     * 拆分外出记录的服务
     *
     * @param shiftTable    排班结果
     * @param billDys       参与拆分的单据
     * @param splitEnum     拆分处理枚举
     * @return              拆分结果
     */
    List<AttBillTimeBucket> splitTimeBucket4Bustrip(ShiftTable shiftTable,
                                                    Iterable<DynamicObject> billDys,
                                                    BillTimeBuckSplitEnum splitEnum);
}

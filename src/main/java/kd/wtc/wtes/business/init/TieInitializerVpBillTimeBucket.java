/*
 * Collects attendance bill time buckets for the VP plan and returns them wrapped in
 * AttBillTimeBucketData as the BILL_TIME_BUCKET result. It reads the ShiftTable stored under the
 * ROSTER key in the init params, so the roster initializer has to have run first. That table and
 * the request are passed to the bucket builder registered for the VP sign in
 * AttBillTimeBucketUtil.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.util.AttBillTimeBucketUtil;

/**
 * @ClassName kd.wtc.wtes.business.init.TieInitializerVpBillTimeBucket
 * @Description VP 单据时间桶初始化
 */
public class TieInitializerVpBillTimeBucket implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        List<AttBillTimeBucket> resTimeBuckets = new ArrayList<>(16);
        // If no ROSTER entry is present this is null, and the null is passed to the builder
        // unchanged.
        ShiftTable shiftTable = (ShiftTable) initRequest.getInitParams().get("ROSTER");
        for (Map.Entry<String, BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>>> entry : AttBillTimeBucketUtil.BILL_TIME_BUCKET_FUN.entrySet()) {
            // Builders registered under other plan signs are skipped; only the entry whose key
            // equals the VP sign is applied.
            if (AttFilePlanEnum.VP.getSign().equals(entry.getKey())) {
                List<AttBillTimeBucket> vpBillTimeBucket = entry.getValue().apply(initRequest, shiftTable);
                // Null or empty builder results add nothing, so with no VP builder or no buckets
                // the result wraps an empty list.
                if (WTCCollections.isNotEmpty(vpBillTimeBucket)) {
                    resTimeBuckets.addAll(vpBillTimeBucket);
                }
            }
        }
        AttBillTimeBucketData billTimeBucketData = AttBillTimeBucketData.of(resTimeBuckets);
        return InitParamResult.success(billTimeBucketData);
    }

    @Override
    public String category() {
        return "BILL_TIME_BUCKET";
    }

}

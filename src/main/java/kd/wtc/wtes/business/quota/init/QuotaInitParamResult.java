/*
 * Outcome of one initializer run, built only through three factories. success carries data and no
 * message, exclusion carries only a message, and partial requires both. hasParams tells the cases
 * apart by whether data is present.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.quota.service.QuotaMessage;
import kd.wtc.wtes.business.quota.service.QuotaResult;
import kd.wtc.wtes.common.util.Assert;

public class QuotaInitParamResult implements QuotaResult {

    private final Object initData;
    private final QuotaMessage message;

    private QuotaInitParamResult(Object initData, QuotaMessage message) {
        this.initData = initData;
        this.message = message;
    }

    public Object getInitData() {
        return initData;
    }

    public static QuotaInitParamResult success(Object initData) {
        Assert.nonNull(initData, "initData");
        return new QuotaInitParamResult(initData, null);
    }

    public static QuotaInitParamResult exclusion(QuotaMessage message) {
        // The message is not asserted here, so an exclusion may carry null for both fields.
        return new QuotaInitParamResult(null, message);
    }

    public static QuotaInitParamResult partial(Object initData, QuotaMessage message) {
        Assert.nonNull(initData, "initData");
        Assert.nonNull(message, "message");
        return new QuotaInitParamResult(initData, message);
    }

    public boolean hasParams() {
        // True for success and partial; false only for exclusion.
        return initData != null;
    }

    @Override
    public QuotaMessage getMessage() {
        return message;
    }
}

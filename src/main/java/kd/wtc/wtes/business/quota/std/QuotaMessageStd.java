/*
 * Holds one quota engine message as a fixed pair of level and text, set in the constructor and
 * exposed through getters with no validation.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.service.QuotaMessage;

/**
 * 定额引擎消息实现类
 */
public class QuotaMessageStd implements QuotaMessage {

    private final QuotaMsgLevel msgLevel;
    private final String msg;

    public QuotaMessageStd(QuotaMsgLevel msgLevel, String msg) {
        this.msgLevel = msgLevel;
        this.msg = msg;
    }

    @Override
    public QuotaMsgLevel getMsgLevel() {
        return msgLevel;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}

/*
 * Immutable pair of a message level and its text, produced during calculation.
 */
package kd.wtc.wtes.business.std;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;

/**
 * description: 计算过程中的提示消息
 */
public class TieMessageStd implements TieMessage {
    private final TieMsgLevel msgLevel;
    private final String msg;

    public TieMessageStd(TieMsgLevel msgLevel, String msg) {
        this.msgLevel = msgLevel;
        this.msg = msg;
    }

    @Override
    public TieMsgLevel getMsgLevel() {
        return this.msgLevel;
    }

    @Override
    public String getMsg() {
        return this.msg;
    }
}

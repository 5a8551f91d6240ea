/*
 * Exposes a LogicCard through LogicCardExt by passing each getter to the card, and hands the
 * card's extension attributes to the AbstractDataAttributeExtendable base.
 */
package kd.wtc.wtes.business.ext.model.card;

import java.time.LocalDateTime;

import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.wtc.wtes.business.ext.common.AbstractDataAttributeExtendable;
import kd.wtc.wtes.business.model.LogicCard;

/**
 * 逻辑卡扩展实现类：根据逻辑卡扩展类信息，组装逻辑卡扩展信息
 *
 */
public class LogicCardExtImpl extends AbstractDataAttributeExtendable implements LogicCardExt {
    private LogicCard logicCard;

    public LogicCardExtImpl(LogicCard logicCard) {
        // The card is dereferenced before it is stored, so a null card fails here at construction.
        // The base class receives the card's extension attribute holder.
        super(logicCard.getExtAttribute());
        this.logicCard = logicCard;
    }

    @Override
    public long getAttPersonId() {
        return logicCard.getAttPersonId();
    }

    @Override
    public LocalDateTime getEffectiveCardPoint() {
        return logicCard.getEffectiveCardPoint();
    }

    @Override
    public LocalDateTime getCardPointSupposed() {
        return logicCard.getCardPointSupposed();
    }

    @Override
    public Long getTimeZoneId() {
        return logicCard.getTimeZoneId();
    }

    @Override
    public int getTimeDiff() {
        return logicCard.getTimeDiff();
    }
}

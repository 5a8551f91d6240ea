/*
 * Carries one day's inputs through the splitting pipeline. The calculation date, valid cards and
 * attendance mode are fixed at construction, while the roster and the time interval can be
 * replaced later through setters or the public fields.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.Roster;

/**
 * 用于在计算过程中传递的原始参数
 */
public class RawPara {

    public final Date caculDate;

    public Roster roster;

    /**
     * Only the reference is final; OffShift sorts this list in place when it holds exactly two
     * cards.
     */
    public final List<LogicCard> logicCardDataList;

    public final String attMode;

    /**
     * Not set by the constructor, so it stays null until setTimeInterval is called;
     * ShiftSplitTrial reads it to place its bill points.
     */
    public TimeInterval timeInterval;

    public RawPara(Date caculDate, Roster roster,
                   List<LogicCard> logicCardDataList,
                   String attMode) {
        this.caculDate = caculDate;
        this.roster = roster;
        this.logicCardDataList = logicCardDataList;
        this.attMode = attMode;
    }

    public Date getCaculDate() {
        return caculDate;
    }

    public Roster getRoster() {
        return roster;
    }

    public void setRoster(Roster roster) {
        this.roster = roster;
    }

    public List<LogicCard> getLogicCardDataList() {
        return logicCardDataList;
    }

    public String getAttMode() {
        return attMode;
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }
}

/*
 * Merges a list of cut-range configurations into one overall time window and a set of items to
 * cut. Builder.setTimeCutConfigs stores the configurations, and build walks them once. It collects
 * every config's cut item and ORs the cut-item flags separately for configs with a pre-date and an
 * after-date condition. It then keeps the earliest start among entries of pre-date configs and the
 * latest end among entries of after-date configs. The merged window goes into fixtimeentity, which
 * stays null when no configurations were set, so the getters are meaningful only after build.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.common.model.common.Fixtimeentity;
import kd.wtc.wtes.business.executor.common.CalTimeCutHelper;

public class TimeCut implements IEntity {
    private static final long serialVersionUID = -6804330637240676152L;
    private List<TimeCutConfig> timeCutConfigs;
    private long id;
    private String number;
    private Fixtimeentity fixtimeentity;

    public List<TimeCutConfig> getTimeCutConfigs() {
        return timeCutConfigs;
    }

    /**
     * Both flags start false and build only ever ORs them toward true, so a single config with
     * iscutattitem set is enough to turn one on.
     */
    private boolean iscutattitemPre = false;
    private boolean iscutattitemAfter = false;
    /**
     * Filled by build with each config's cutattitem; a config whose item was never set adds null.
     */
    private Set<Long> cutattitems = new HashSet<>();
    public Set<Long> getCutattitems() {
        return cutattitems;
    }

    public Fixtimeentity getFixtimeentity() {
        return fixtimeentity;
    }

    public boolean isIscutattitemPre() {
        return iscutattitemPre;
    }

    public boolean isIscutattitemAfter() {
        return iscutattitemAfter;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public TimeCut() {
    }

    public static Builder builder() {
        return new Builder(new TimeCut());
    }

    @Override
    public String toString() {
        return "TimeCut{" +
                "timeCutConfigs=" + timeCutConfigs +
                ", id=" + id +
                ", number='" + number + '\'' +
                ", fixtimeentity=" + fixtimeentity +
                ", iscutattitemPre=" + iscutattitemPre +
                ", iscutattitemAfter=" + iscutattitemAfter +
                ", cutattitems=" + cutattitems +
                '}';
    }

    public static class Builder {
        private TimeCut timeCut;

        public Builder(TimeCut timeCut) {
            this.timeCut = timeCut;
        }

        public TimeCut build() {
            //起始时间组装
            LocalTime begintime = null;
            String stagdate = null;
            LocalTime endtime = null;
            String etagdate = null;
            if (timeCut != null) {
                if ((timeCut.timeCutConfigs != null)) {
                    for (TimeCutConfig config : timeCut.timeCutConfigs) {
                        //截取项
                        timeCut.cutattitems.add(config.getCutattitem());
                        if(config.getPreDateConditionAccessDto() != null){
                            timeCut.iscutattitemPre = timeCut.iscutattitemPre || config.isIscutattitem();
                        }
                        if(config.getAfterDateConditionAccessDto() != null){
                            timeCut.iscutattitemAfter = timeCut.iscutattitemAfter || config.isIscutattitem();
                        }
                        // Each config needs a non-null fixtimeentitys list at this point.
                        for(Fixtimeentity fixtimeentity : config.getFixtimeentitys()){
                            //过滤最小最大时间
                            if(config.getPreDateConditionAccessDto() != null) {
                                // Both candidate and current best are resolved against the same
                                // date, today, so only time and tag date decide the order; e.g.
                                // with equal tag dates, begin times 09:00 then 08:00 leave 08:00.
                                LocalDateTime temp = CalTimeCutHelper.getLocalDateTime(fixtimeentity.getStagdate(), fixtimeentity.getBegintime(), LocalDate.now());
                                LocalDateTime currentDate = CalTimeCutHelper.getLocalDateTime(stagdate, begintime, LocalDate.now());
                                // The first entry always wins because begintime is still null; a
                                // null from the helper for the current best also lets the
                                // candidate replace it.
                                if ((begintime == null) || (currentDate == null) || (temp.compareTo(currentDate) < 0)) {
                                    begintime = fixtimeentity.getBegintime();
                                    stagdate = fixtimeentity.getStagdate();
                                }
                            }

                            if(config.getAfterDateConditionAccessDto() != null) {
                                LocalDateTime temp = CalTimeCutHelper.getLocalDateTime(fixtimeentity.getEtagdate(), fixtimeentity.getEndtime(), LocalDate.now());
                                LocalDateTime currentDate = CalTimeCutHelper.getLocalDateTime(etagdate, endtime, LocalDate.now());
                                // Mirrors the start rule but keeps the later end: with equal tag
                                // dates, end times 17:00 then 18:00 leave 18:00.
                                if ((endtime == null) || (currentDate == null) || (temp.compareTo(currentDate) > 0)) {
                                    endtime = fixtimeentity.getEndtime();
                                    etagdate = fixtimeentity.getEtagdate();
                                }
                            }
                        }
                    }
                    LocalDateTime startTime = CalTimeCutHelper.getLocalDateTime(stagdate,begintime,LocalDate.now());
                    LocalDateTime endTime = CalTimeCutHelper.getLocalDateTime(etagdate,endtime,LocalDate.now());
                    // If the earliest start falls after the latest end, e.g. start 10:00 and end
                    // 09:00 on the same tag date, the window collapses to a zero-length point at
                    // the start; if either side is missing, the pair is stored as is, possibly
                    // with nulls.
                    if((startTime != null) && (endTime != null) && (startTime.compareTo(endTime) > 0)){
                        timeCut.fixtimeentity = new Fixtimeentity(begintime, stagdate, begintime, stagdate);
                    }else {
                        timeCut.fixtimeentity = new Fixtimeentity(begintime, stagdate, endtime, etagdate);
                    }
                }
            }
            // Drops the builder's reference, so a second build returns null and later setters
            // throw NullPointerException.
            TimeCut temp = timeCut;
            timeCut = null;
            return temp;
        }

        public Builder setId(long id) {
            timeCut.id = id;
            return this;
        }

        public Builder setNumber(String number) {
            timeCut.number = number;
            return this;
        }

        public Builder setTimeCutConfigs(List<TimeCutConfig> timeCutConfigs) {
            timeCut.timeCutConfigs = timeCutConfigs;
            return this;
        }
    }
}

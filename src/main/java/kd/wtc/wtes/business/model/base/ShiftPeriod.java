/*
 * Holds a shift period as an IEntity with a numeric id, a number code and a localized name, built
 * through chaining setters.
 */
package kd.wtc.wtes.business.model.base;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.wtc.wtbs.business.IEntity;

public class ShiftPeriod implements IEntity {

    private long id;
    private String number;
    private OrmLocaleValue name;

    @Override
    public long getId() {
        return this.id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Fluent setter that returns this so the three setters can be chained; an id that was never
     * set reads as 0 through getId.
     */
    public ShiftPeriod setId(long id) {
        this.id = id;
        return this;
    }

    public ShiftPeriod setNumber(String number) {
        this.number = number;
        return this;
    }

    public OrmLocaleValue getName() {
        return name;
    }

    public ShiftPeriod setName(OrmLocaleValue name) {
        this.name = name;
        return this;
    }

}

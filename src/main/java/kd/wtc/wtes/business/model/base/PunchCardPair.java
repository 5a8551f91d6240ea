/*
 * Holds a punch-card pair as an IEntity with a numeric id, a number code and a localized name. The
 * setters return this, so a caller can build one in a single chain.
 */
package kd.wtc.wtes.business.model.base;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.wtc.wtbs.business.IEntity;

public class PunchCardPair implements IEntity {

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
     * Returns this instead of void so setId, setNumber and setName chain, e.g. new
     * PunchCardPair().setId(1).setNumber(n); the id reads as 0 until set.
     */
    public PunchCardPair setId(long id) {
        this.id = id;
        return this;
    }

    public PunchCardPair setNumber(String number) {
        this.number = number;
        return this;
    }

    public OrmLocaleValue getName() {
        return name;
    }

    public PunchCardPair setName(OrmLocaleValue name) {
        this.name = name;
        return this;
    }
}

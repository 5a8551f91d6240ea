/*
 * Identity-only entity for a travel time type, holding just the id and number kept by Entity; of
 * is shorthand for the constructor.
 */
package kd.wtc.wtes.business.model.rltl;

import kd.wtc.wtbs.business.Entity;

/**
 * 差旅时间类型
 */
public class TravelType extends Entity {

    private static final long serialVersionUID = 2909131175066045567L;


    public TravelType(long id, String number) {
        super(id, number);
    }

    public static TravelType of(long id, String number) {
        return new TravelType(id, number);
    }
}

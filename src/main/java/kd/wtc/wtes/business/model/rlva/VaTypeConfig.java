/*
 * Identity-only entity for a type configuration. Its constructor assigns the inherited id and
 * number fields directly instead of calling the Entity(id, number) constructor.
 */
package kd.wtc.wtes.business.model.rlva;

import kd.wtc.wtbs.business.Entity;

public class VaTypeConfig extends Entity {

    private static final long serialVersionUID = 8166521043649207585L;

    public VaTypeConfig(long id,String number){
        this.id = id;
        this.number = number;
    }

}

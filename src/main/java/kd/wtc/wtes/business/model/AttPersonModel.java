/*
 * Attendance person entity that passes only its id and number to Entity.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.Entity;

public class AttPersonModel extends Entity{
    private static final long serialVersionUID = -2476312906293840177L;


    public AttPersonModel(long attPersonId, String number) {
        super(attPersonId,number);
    }


}

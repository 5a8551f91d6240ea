// Stand-in for the attendance-person query result (kd.wtc.wtbs.business.model.attendperson): the persons found.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.List;

public class AttendPersonHisResult {

    private List<AttendPerson> attendPeople;

    public AttendPersonHisResult() {
        this.attendPeople = new java.util.ArrayList<>();
    }

    public AttendPersonHisResult(List<AttendPerson> attendPeople) {
        this.attendPeople = attendPeople;
    }

    public List<AttendPerson> getAttendPeople() {
        return attendPeople;
    }

}

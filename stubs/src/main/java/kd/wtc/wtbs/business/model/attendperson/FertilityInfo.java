// Stand-in for the HR person fertility record (kd.wtc.wtbs.business.model.attendperson): a child birthday and the number of children after it.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

public class FertilityInfo {

    private Long id;
    private Date birthday;
    private Integer childrenNumber;

    public void setId(Long id) {
        this.id = id;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Integer getChildrenNumber() {
        return childrenNumber;
    }

    public void setChildrenNumber(Integer childrenNumber) {
        this.childrenNumber = childrenNumber;
    }

}

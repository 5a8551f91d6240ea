// Stand-in helper type for a referenced base-data item of the HR person model (kd.wtc.wtbs.business.model.attendperson): id, number, name.
package kd.wtc.wtbs.business.model.attendperson;

public class BaseDataInfo {

    private Long id;
    private String number;
    private String name;

    public BaseDataInfo() {
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

}

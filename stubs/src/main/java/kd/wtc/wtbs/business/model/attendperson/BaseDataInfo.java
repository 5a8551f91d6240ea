// Stand-in helper type for a referenced base-data item of the HR person model (kd.wtc.wtbs.business.model.attendperson): id, number, name.
package kd.wtc.wtbs.business.model.attendperson;

public class BaseDataInfo {

    private Long id;
    private String number;
    private String name;

    public BaseDataInfo() {
    }

    public BaseDataInfo(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

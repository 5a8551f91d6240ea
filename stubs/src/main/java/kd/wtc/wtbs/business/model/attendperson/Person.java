// Stand-in for the HR person (kd.wtc.wtbs.business.model.attendperson): fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

public class Person {

    private Long id;
    private Long bid;
    private String number;
    private String name;
    private Long personIndexId;
    private String headSculpture;
    private boolean hrCreate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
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

    public Long getPersonIndexId() {
        return personIndexId;
    }

    public String getHeadSculpture() {
        return headSculpture;
    }

    public boolean isHrCreate() {
        return hrCreate;
    }

}

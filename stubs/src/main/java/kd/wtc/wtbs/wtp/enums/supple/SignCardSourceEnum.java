// Stand-in for the sources of supplementary punch cards (kd.wtc.wtbs.wtp.enums.supple): ids of the preset source data.
package kd.wtc.wtbs.wtp.enums.supple;

public enum SignCardSourceEnum {

    SOURCE_1010_S(2061010L);

    private final Long id;

    SignCardSourceEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}

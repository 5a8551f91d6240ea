// Stand-in for the sibling module wtp's formula data provider (kd.wtc.wtp.business.formula.adapt.provider): hands a formula variable's value to the formula service; callers subclass it.
package kd.wtc.wtp.business.formula.adapt.provider;

import java.util.Map;

public class DataProvider {

    public DataProvider() {
    }

    /** The value of the variable for the calculation context in the map (null = no value). */
    public <T> T getDataCustom(Map<String, Object> paramMap) {
        return null;
    }
}

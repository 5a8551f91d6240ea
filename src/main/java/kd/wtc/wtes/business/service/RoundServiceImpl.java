/*
 * Converts every wtbd_roundrule record loaded through the platform cache into a RoundWrapper keyed
 * by rule id, turning each entry row into a Round range. The result is stored in
 * TieInitializerCache.ROUNDMAP along with the hash code of the loaded map. A later call whose
 * loaded map has the same hash code returns the stored result without rebuilding it.
 */
package kd.wtc.wtes.business.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.Round;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.init.cache.TieInitializerCache;

public class RoundServiceImpl implements IRoundService {

    /**
     * These name the two ROUNDMAP slots: one holds the source map's hash code and the other the
     * built result.
     */
    private static String ROUND_HASH_KEY = "roundHashKey";
    private static String ROUND_MAP_KEY = "roundMapKey";

    @Override
    public Map<Long, RoundWrapper> queryAllRoundRule() {
        Map<Object, DynamicObject> roundDyMap = BusinessDataServiceHelper.loadFromCache("wtbd_roundrule", new QFilter[]{});


        int dyHashCode = roundDyMap.hashCode();
        Object odHashCode = TieInitializerCache.ROUNDMAP.get(ROUND_HASH_KEY);
        // Reuse is decided by equal hash codes alone, and a missing hash entry forces a rebuild.
        if (odHashCode != null && dyHashCode == ((int) odHashCode)) {
            return (Map<Long, RoundWrapper>) TieInitializerCache.ROUNDMAP.get(ROUND_MAP_KEY);
        }

        // The map is sized to the number of rules. Each rule's entryentity rows become its Round
        // list, in row order.
        Map<Long, RoundWrapper> map = Maps.newHashMapWithExpectedSize(roundDyMap.size());
        for (Map.Entry<Object, DynamicObject> entry : roundDyMap.entrySet()) {
            DynamicObject roundDy = entry.getValue();
            RoundWrapper roundWrapper = new RoundWrapper();
            DynamicObjectCollection entryDys = roundDy.getDynamicObjectCollection("entryentity");
            List<Round> roundList = Lists.newArrayListWithCapacity(entryDys.size());
            for (DynamicObject entryDy : entryDys) {
                Round round = new Round();
                round.setLowerLimitValue(entryDy.getBigDecimal("lowerlimitvalue"));
                round.setContainLower(entryDy.getBoolean("containlower"));
                round.setUpperLimitValue(entryDy.getBigDecimal("upperlimitvalue"));
                round.setContainUpper(entryDy.getBoolean("containupper"));
                round.setOriginValue(entryDy.getBoolean("isoriginvalue"));
                round.setTargetValue(entryDy.getBigDecimal("targetvalue"));
                round.setCirculate(entryDy.getBoolean("circulate"));
                roundList.add(round);
            }
            roundWrapper.setId(roundDy.getLong("id"));
            roundWrapper.setRoundList(roundList);
            roundWrapper.setSettingMode(roundDy.getString("settingmode"));
            roundWrapper.setFunctionMode(roundDy.getString("function"));
            roundWrapper.setAccuracy(roundDy.getInt("accuracy"));
            // Results are keyed by the rule's id field, not by the key of the loaded cache map.
            map.put(roundDy.getLong("id"), roundWrapper);
        }
        // Both slots are refreshed after a rebuild, so the next call compares against the hash
        // code that produced this map.
        TieInitializerCache.ROUNDMAP.put(ROUND_HASH_KEY, dyHashCode);
        TieInitializerCache.ROUNDMAP.put(ROUND_MAP_KEY, map);
        return map;
    }
}

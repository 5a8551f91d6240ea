/*
 * Copies the values of the requested keys from a DynamicObject into a new map under the same
 * names, or returns an empty immutable map when no keys are given.
 */
package kd.wtc.wtes.business.ext.utils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class TieInitExtUtil {

    public static Map<String, Object> buildDataAttribute(DynamicObject dyn, Set<String> extKeys) {
        if(WTCCollections.isNotEmpty(extKeys)){
            Map<String, Object> extParam = Maps.newHashMapWithExpectedSize(extKeys.size());
            for(String extKey : extKeys){
                // Each key is read with dyn.get, so dyn is dereferenced whenever at least one key
                // is requested.
                extParam.put(extKey, dyn.get(extKey));
            }
            return extParam;
        }else{
            return Collections.emptyMap();
        }
    }
}

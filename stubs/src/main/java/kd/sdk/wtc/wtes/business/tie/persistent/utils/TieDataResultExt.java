// Stand-in for the Cosmic SDK view of one result row handed to extensions: reads any field, writes only fields off the black list.
package kd.sdk.wtc.wtes.business.tie.persistent.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class TieDataResultExt {
    private final Set<String> blackList;
    private final DynamicObject dataEntity;

    public TieDataResultExt(Set<String> blackList, DynamicObject dataEntity) {
        this.blackList = blackList;
        this.dataEntity = dataEntity;
    }

    public Object get(String key) {
        return dataEntity.get(key);
    }

    public void set(String key, Object value) {
        TieDataResultUtils.checkWritable(blackList, key);
        dataEntity.set(key, value);
    }

    public boolean isWritable(String key) {
        return !TieDataResultUtils.isBlack(blackList, key);
    }
}

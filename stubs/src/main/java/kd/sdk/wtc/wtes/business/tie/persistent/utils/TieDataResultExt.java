// Stand-in for the Cosmic SDK view of one result row handed to extensions: reads any field, writes only fields off the black list.
package kd.sdk.wtc.wtes.business.tie.persistent.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class TieDataResultExt {

    public TieDataResultExt(Set<String> blackList, DynamicObject dataEntity) {
    }
}

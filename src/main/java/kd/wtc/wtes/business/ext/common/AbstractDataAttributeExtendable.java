/*
 * Holds a caller-supplied attribute map and answers lookups only for keys that map contains,
 * rejecting any other key with a business exception.
 */
package kd.wtc.wtes.business.ext.common;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.sdk.wtc.wtes.business.tie.model.common.DataAttributeExtendable;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.WTCCollections;

public abstract class AbstractDataAttributeExtendable implements DataAttributeExtendable {

    private Map<String, Object> attributes;
    /**
     * Assigned only when the map is non-empty, so it stays null for a null or empty map, and
     * getExtKeys then returns null rather than an empty set.
     */
    private Set<String> extKeys;

    protected AbstractDataAttributeExtendable(Map<String, Object> attributes) {
        this.attributes = attributes;
        if (WTCCollections.isNotEmpty(attributes)) {
            this.extKeys = attributes.keySet();
        }
    }

    @Override
    public Object getExtAttribute(String extKey) {
        // Every lookup fails when no keys were captured. A key that is present but mapped to null
        // passes this check and returns null.
        if(WTCCollections.isEmpty(extKeys) || !extKeys.contains(extKey)){
            String errorMsg = ResManager.loadKDString("获取的字段编码：{0}不在字段扩展的列表中。", "AttFileExtImpl_0", "wtc-wtes-business");
            throw new WTCBizException(new ErrorCode("getAttribute", MessageFormat.format(errorMsg, extKey)));
        }
        return attributes.get(extKey);
    }

    @Override
    public Set<String> getExtKeys() {
        return extKeys;
    }
}

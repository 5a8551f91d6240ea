// Stand-in for the Cosmic SDK interface an extension's init data implements to feed extra quota generation condition values.
package kd.sdk.wtc.wtes.business.qte.init.model;

import java.util.Date;
import java.util.Map;

public interface QuotaGenConditionExt {
    Map<String, Object> getConditionValue(Long attFileBoId, Date date);
}

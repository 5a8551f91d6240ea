// Stand-in for the WTC limit-scope service (kd.wtc.wtbs): matches an attendance-file version's data against a rule's "limit scope" condition (JSON).
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.utils.ConditionMatcher;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.business.web.file.AttFileStore;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

/**
 * The limit scope is an access-condition JSON ({"conditionList": [...], "conditionExpressStr": "..."}). A line with
 * retrievalWay "1" reads its value from the retrieved dimension (see RuleConditionCommonService); any other line reads
 * the file version's property named by the last segment of its param ("wtp_attfilebase.adminorg.id" -> "adminorg").
 * Lines compare as in ConditionMatcher and join by the expression. An empty limit scope holds for every file.
 * The version data: every property of the "wtp_attfilebase" row (references as ids), plus adminorg, position, job
 * and company from the file's position relation (empposorgrel) when the row has none of its own.
 */
public class AttfileLimitScopeServiceImpl implements IAttfileLimitScopeService {

    @Override
    public Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Collection<Long> attFileVids, Collection<Long> attPersonIds) {
        Map<Long, AttfileLimitScope> map = new HashMap<>(16);
        List<QFilter> filters = new ArrayList<>(2);
        if (attFileVids != null) {
            if (attFileVids.isEmpty()) {
                return map;
            }
            filters.add(new QFilter("id", "in", attFileVids));
        }
        if (attPersonIds != null) {
            if (attPersonIds.isEmpty()) {
                return map;
            }
            filters.add(AttFileStore.persons(attPersonIds));
        }
        for (DynamicObject row : AttFileStore.validVersions(filters)) {
            AttfileLimitScope scope = new AttfileLimitScope();
            scope.setAttFileVid(row.getLong("id"));
            scope.setAttFileBoid(row.getLong("boid"));
            scope.setAttPersonId(row.getLong("attperson.id"));
            Map<String, Object> values = new LinkedHashMap<>(32);
            for (String p : row.propertyNames()) {
                values.put(p, ConditionMatcher.plain(row.get(p)));
            }
            for (String p : new String[]{"adminorg", "position", "job", "company"}) {
                if (values.get(p) == null || Long.valueOf(0L).equals(values.get(p))) {
                    long id = row.getLong("empposorgrel." + p + ".id");
                    if (id != 0L) {
                        values.put(p, id);
                    }
                }
            }
            scope.setValues(values);
            map.put(scope.getAttFileVid(), scope);
        }
        return map;
    }

    @Override
    public boolean matchLimit(AttfileLimitScope limitScope, String limitJson) {
        return matchLimit(limitScope, limitJson, null, null);
    }

    @Override
    public boolean matchLimit(AttfileLimitScope limitScope, String limitJson, LimitConditionExpBundle bundle) {
        return matchLimit(limitScope, limitJson, bundle, null);
    }

    @Override
    public boolean matchLimit(AttfileLimitScope limitScope, String limitJson, LimitConditionExpBundle bundle, RuleConditionValues retrievalDimension) {
        if (limitJson == null || limitJson.trim().isEmpty()) {
            return true;
        }
        AccessDto dto = JSON.parseObject(limitJson, AccessDto.class);
        if (dto == null || dto.getConditionList() == null || dto.getConditionList().isEmpty()) {
            return true;
        }
        Map<String, Boolean> results = new LinkedHashMap<>(8);
        int i = 0;
        for (ConditionDto line : dto.getConditionList()) {
            i++;
            String key = line.getName() != null ? line.getName() : String.valueOf(line.getIndex() != null ? line.getIndex() : i);
            if ("1".equals(line.getRetrievalWay())) {
                line.setName(key);
                RuleConditionCommonService.configItemRetrieval(line, results, retrievalDimension);
                continue;
            }
            results.put(key, ConditionMatcher.match(value(limitScope, line.getParam()), line.getOperators(), line.getValue()));
        }
        return ConditionMatcher.evaluate(dto.getConditionExpressStr(), results);
    }

    private static Object value(AttfileLimitScope scope, String param) {
        if (scope == null || param == null) {
            return null;
        }
        String p = param.endsWith(".id") ? param.substring(0, param.length() - 3) : param;
        String last = p.substring(p.lastIndexOf('.') + 1).toLowerCase();
        Object v = scope.getValue(last);
        return v != null ? v : scope.getValue(p.toLowerCase());
    }
}

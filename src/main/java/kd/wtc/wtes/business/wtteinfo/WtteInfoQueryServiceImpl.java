/*
 * Loads the attendance state records for a list of file ids and groups them by each record's file
 * id; ids that have no record do not appear in the map.
 */
package kd.wtc.wtes.business.wtteinfo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class WtteInfoQueryServiceImpl implements WtteInfoQueryService {


    @Override
    public Map<Long, List<AttStateInfoBO>> queryAttStatusByAttBoId(List<Long> attFileBoIds) {
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileBoIds);
        return attStateInfoBOS.stream().collect(Collectors.groupingBy(AttStateInfoBO::getFileBoid));
    }

}

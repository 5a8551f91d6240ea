// Stand-in for the WTC attendance-file query service interface (kd.wtc.wtbs): attendance-file versions by query parameters.
package kd.wtc.wtbs.business.web.file;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public interface IAttFileQueryService {

    List<DynamicObject> queryAttFiles(AttFileQueryParam param);

    List<DynamicObject> queryAttFiles(List<AttFileQueryParam> params);

    List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param);

    DynamicObject queryOneAttFile(String properties, long attFileId);
}

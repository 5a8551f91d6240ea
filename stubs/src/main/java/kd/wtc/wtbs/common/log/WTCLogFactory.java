// Stand-in for the WTC base module's log factory (kd.wtc.wtbs.common.log): hands on to kd.bos.logging.LogFactory.
package kd.wtc.wtbs.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class WTCLogFactory {

    public static Log getLog(Class<?> clazz) {
        return LogFactory.getLog(clazz);
    }
}

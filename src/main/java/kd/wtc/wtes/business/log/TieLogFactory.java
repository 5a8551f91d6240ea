/*
 * Returns the platform LogFactory logger for the given class, whether or not test mode is on.
 */
package kd.wtc.wtes.business.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * TIE日志工厂
 */
public class TieLogFactory {

    public static Log getLog(Class<?> clazz) {
        if (TieLogConfig.isTest()) {
        }
        return LogFactory.getLog(clazz);
    }
}

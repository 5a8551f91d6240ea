// Stand-in for the Cosmic platform's instance info (kd.bos.instance): the id of this running process.
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {

    private static final String INSTANCE_ID = "local-" + ManagementFactory.getRuntimeMXBean().getName();

    public static String getInstanceId() {
        return INSTANCE_ID;
    }

    private Instance() {
    }
}

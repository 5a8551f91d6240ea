// Stand-in for the Cosmic platform's application metadata cache (kd.bos.entity): app number -> app info.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {

    /** An application: its id is its number (the stand-in has no separate app registry). */
    public static class AppInfo {
        private final String number;

        AppInfo(String number) {
            this.number = number;
        }

        public String getId() {
            return number;
        }
    }

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    public static AppInfo getAppInfo(String appNumber) {
        String key = appNumber == null ? "" : appNumber;
        return APPS.computeIfAbsent(key, AppInfo::new);
    }
}

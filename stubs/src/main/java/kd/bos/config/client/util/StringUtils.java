// Stand-in for the Cosmic platform's config-client string helpers (kd.bos.config.client.util): the empty string.
package kd.bos.config.client.util;

public class StringUtils {

    public static String getEmpty() {
        return "";
    }
}

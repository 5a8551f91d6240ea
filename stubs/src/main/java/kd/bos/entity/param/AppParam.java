// Stand-in for the Cosmic platform's application-parameter key (kd.bos.entity.param): the app id and org the parameter is read for.
package kd.bos.entity.param;

public class AppParam {

    private String appId;

    public AppParam() {
    }

    /**
     * The orgId is dropped in this stub, unlike the platform's AppParam, which keeps it.
     */
    public AppParam(String appId, Long orgId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

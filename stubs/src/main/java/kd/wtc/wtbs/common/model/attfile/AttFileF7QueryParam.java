// Stand-in for the attendance-file query parameters with a custom permission check (kd.wtc.wtbs.common.model.attfile).
package kd.wtc.wtbs.common.model.attfile;

public class AttFileF7QueryParam extends AttFileQueryParam {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String formId;
    private String permField;
    private boolean orgAuthCheck;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public void setOrgAuthCheck(boolean orgAuthCheck) {
        this.orgAuthCheck = orgAuthCheck;
    }

}

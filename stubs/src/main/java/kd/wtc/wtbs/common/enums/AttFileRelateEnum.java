// Stand-in for the plan pages related to an attendance file (kd.wtc.wtbs.common.enums): the plan page (form) number of each plan type.
package kd.wtc.wtbs.common.enums;

public enum AttFileRelateEnum {

    VP("wtp_vacationplan"),
    TP("wtp_taplan"),
    OTP("wtp_otplan"),
    EX("wtp_exscheme"),
    IDP("wtp_incdecplan"),
    ATT("wtp_attendplan"),
    AD("wtp_suppleplan"),
    FM("wtp_formulaplan");

    private final String pageName;

    AttFileRelateEnum(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }
}

// Stand-in for the attendance item types (kd.wtc.wtbs.wtbd.common.attitem): field "itemtype" of wtbd_attitem; "1" = detail (daily) item.
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItemItemType {

    DETAIL_ITEM("1");

    public final String type;

    AttItemItemType(String type) {
        this.type = type;
    }
}

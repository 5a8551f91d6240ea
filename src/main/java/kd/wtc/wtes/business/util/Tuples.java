/*
 * Gives the engine its own two- and three-item tuple types by subclassing the platform tuple and
 * the attendance base service tuple, adding only constructors.
 */
package kd.wtc.wtes.business.util;

/**
 * 元组，同平台及考勤基础服务的元组
 */
public final class Tuples {

    private Tuples() {
    }

    public static class Tuple2<A, B> extends kd.bos.dataentity.Tuple<A, B> {

        private static final long serialVersionUID = 3391440386226433342L;

        public Tuple2(A item1, B item2) {
            super(item1, item2);
        }
    }

    public static class Tuple3<A, B, C> extends kd.wtc.wtbs.common.util.Tuples.Tuple3<A, B, C> {

        public Tuple3(A item1, B item2, C item3) {
            super(item1, item2, item3);
        }
    }
}

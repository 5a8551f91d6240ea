// Stand-in for the WTC base module's tuple holder (kd.wtc.wtbs.common.util): Tuple3 with public final item1..item3.
package kd.wtc.wtbs.common.util;

import java.util.Objects;

public final class Tuples {

    private Tuples() {
    }

    public static class Tuple3<A, B, C> {

        public final A item1;

        public final B item2;

        public final C item3;

        public Tuple3(A item1, B item2, C item3) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Tuple3)) {
                return false;
            }
            Tuple3<?, ?, ?> t = (Tuple3<?, ?, ?>) o;
            return Objects.equals(item1, t.item1) && Objects.equals(item2, t.item2) && Objects.equals(item3, t.item3);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item1, item2, item3);
        }

        @Override
        public String toString() {
            return "Tuple3{" + item1 + ", " + item2 + ", " + item3 + '}';
        }
    }
}

// Stand-in internal: "f asc, g desc" ordering of the in-memory entity store.
package kd.bos.orm.datastore;

import java.util.ArrayList;
import java.util.List;

final class Ordering {
    static final class Item {
        final String path;
        final boolean desc;

        Item(String path, boolean desc) {
            this.path = path;
            this.desc = desc;
        }
    }

    private Ordering() {
    }

    static List<Item> parse(String orderBy) {
        List<Item> items = new ArrayList<>();
        if (orderBy == null) {
            return items;
        }
        for (String part : orderBy.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] w = s.split("\\s+");
            boolean desc = w.length > 1 && "desc".equalsIgnoreCase(w[w.length - 1]);
            boolean asc = w.length > 1 && "asc".equalsIgnoreCase(w[w.length - 1]);
            String path = (desc || asc) ? s.substring(0, s.length() - w[w.length - 1].length()).trim() : s;
            items.add(new Item(path, desc));
        }
        return items;
    }

    /** Nulls first in ascending order. */
    static int compareValues(Object a, Object b) {
        a = Values.plain(a);
        b = Values.plain(b);
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        Integer c = Values.compare(a, b);
        return c != null ? c : a.toString().compareTo(b.toString());
    }

    static int compareKeys(List<Item> items, Object[] a, Object[] b) {
        for (int i = 0; i < items.size(); i++) {
            int c = compareValues(a[i], b[i]);
            if (c != 0) {
                return items.get(i).desc ? -c : c;
            }
        }
        return 0;
    }
}

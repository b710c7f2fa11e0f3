/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Engine buffers by id. Each is a list of typed fields; adding a field id again gives it the next
 * index, and XBufGetNextUlong walks the buffer's long values (the ids of item buffers) in order.
 */
public class SciXBuffer {
    private static class Entry {
        final int field;
        final int idx;
        final Object value;

        Entry(int field, int idx, Object value) {
            this.field = field;
            this.idx = idx;
            this.value = value;
        }
    }

    private static class Buf {
        final List<Entry> entries = new ArrayList<Entry>();
        int cursor;
    }

    private static final Map<Long, Buf> buffers = new HashMap<Long, Buf>();
    private static long nextId = 1;

    public static synchronized long XBufCreate(String name) {
        long id = nextId++;
        buffers.put(id, new Buf());
        return id;
    }

    public static synchronized int XBufDelete(long id) {
        return buffers.remove(id) == null ? 1 : 0;
    }

    private static synchronized int add(long id, int field, Object value) {
        Buf buf = buffers.get(id);
        if (buf == null) {
            return 1;
        }
        int idx = 0;
        for (Entry e : buf.entries) {
            if (e.field == field) {
                idx++;
            }
        }
        buf.entries.add(new Entry(field, idx, value));
        return 0;
    }

    private static synchronized Object get(long id, int field, int idx) {
        Buf buf = buffers.get(id);
        if (buf != null) {
            for (Entry e : buf.entries) {
                if (e.field == field && e.idx == idx) {
                    return e.value;
                }
            }
        }
        return null;
    }

    public static int XBufAddStr(long id, int field, String value) {
        return add(id, field, value);
    }

    public static int XBufAddStrWithLen(long id, int field, String value, int len) {
        return add(id, field, value == null ? null : value.substring(0, Math.min(len, value.length())));
    }

    public static int XBufAddInt(long id, int field, int value) {
        return add(id, field, Integer.valueOf(value));
    }

    public static int XBufAddIntValue(long id, int field, int value) {
        return add(id, field, Integer.valueOf(value));
    }

    public static int XBufAddUInt(long id, int field, int value) {
        return add(id, field, Integer.valueOf(value));
    }

    public static int XBufAddLong(long id, int field, long value) {
        return add(id, field, Long.valueOf(value));
    }

    public static int XBufAddBool(long id, int field, boolean value) {
        return add(id, field, Boolean.valueOf(value));
    }

    public static int XBufGetFiledIntX(long id, int field, int idx, int dft) {
        Object v = get(id, field, idx);
        return v instanceof Number ? ((Number) v).intValue() : dft;
    }

    public static long XBufGetFiledLongX(long id, int field, int idx, long dft) {
        Object v = get(id, field, idx);
        return v instanceof Number ? ((Number) v).longValue() : dft;
    }

    public static boolean XBufGetFiledBoolX(long id, int field, int idx, boolean dft) {
        Object v = get(id, field, idx);
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : dft;
    }

    public static String XBufGetFiledStrX(long id, int field, int idx, String dft) {
        Object v = get(id, field, idx);
        return v instanceof String ? (String) v : dft;
    }

    /** The next long value of the buffer after the last one read, or 0 at the end. */
    public static synchronized long XBufGetNextUlong(long id) {
        Buf buf = buffers.get(id);
        while (buf != null && buf.cursor < buf.entries.size()) {
            Object v = buf.entries.get(buf.cursor++).value;
            if (v instanceof Long) {
                return ((Long) v).longValue();
            }
        }
        return 0;
    }

    /** The buffer's string fields in the order they were added, joined. */
    static synchronized String joinStrings(long id) {
        Buf buf = buffers.get(id);
        if (buf == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Entry e : buf.entries) {
            if (e.value instanceof String) {
                sb.append((String) e.value);
            }
        }
        return sb.toString();
    }

    /** A copy of the buffer under a fresh id (0 if there is none): what the engine keeps of it. */
    static synchronized long copy(long id) {
        Buf buf = buffers.get(id);
        if (buf == null) {
            return 0;
        }
        long copy = XBufCreate("copy");
        buffers.get(copy).entries.addAll(buf.entries);
        return copy;
    }
}

/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

import java.util.ArrayList;
import java.util.List;

/** A typed bag of fields by tag and index; values read back as they were added. */
public class UspBundle {
    public interface GetRunner {
        int doUint(Object cookie, int tag, int idx, int val);

        int doString(Object cookie, int tag, int idx, String val);

        int doByteArray(Object cookie, int tag, int idx, byte[] val);

        int doHandle(Object cookie, int tag, int idx, long val);

        int doBundle(Object cookie, int tag, int idx, UspBundle val);
    }

    private static class Field {
        final int tag;
        final int idx;
        final Object value;

        Field(int tag, int idx, Object value) {
            this.tag = tag;
            this.idx = idx;
            this.value = value;
        }
    }

    private final List<Field> fields = new ArrayList<Field>();

    private int put(int tag, int idx, Object value) {
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (f.tag == tag && f.idx == idx) {
                fields.set(i, new Field(tag, idx, value));
                return 0;
            }
        }
        fields.add(new Field(tag, idx, value));
        return 0;
    }

    private Object get(int tag, int idx) {
        for (Field f : fields) {
            if (f.tag == tag && f.idx == idx) {
                return f.value;
            }
        }
        return null;
    }

    public int addUint(int tag, int val) {
        return put(tag, 0, Integer.valueOf(val));
    }

    public int addUint(int tag, int idx, int val) {
        return put(tag, idx, Integer.valueOf(val));
    }

    public int addString(int tag, String val) {
        return put(tag, 0, val);
    }

    public int addString(int tag, int idx, String val) {
        return put(tag, idx, val);
    }

    public int addByteArray(int tag, int idx, byte[] val) {
        return put(tag, idx, val);
    }

    public int getUint(int tag, int dft) {
        return getUint(tag, 0, dft);
    }

    public int getUint(int tag, int idx, int dft) {
        Object v = get(tag, idx);
        return v instanceof Integer ? ((Integer) v).intValue() : dft;
    }

    public String getString(int tag) {
        return getString(tag, 0);
    }

    public String getString(int tag, int idx) {
        Object v = get(tag, idx);
        return v instanceof String ? (String) v : null;
    }

    public byte[] getByteArray(int tag, int idx) {
        Object v = get(tag, idx);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    /**
     * Only doUint, doString and doByteArray are ever called, because this stub has no way to store
     * a handle or a nested bundle, so doHandle and doBundle are never reached; the walk follows
     * insertion order and stops at the first non-zero return.
     */
    public int loopGetter(Object cookie, GetRunner runner) {
        for (Field f : fields) {
            int ret;
            if (f.value instanceof Integer) {
                ret = runner.doUint(cookie, f.tag, f.idx, ((Integer) f.value).intValue());
            } else if (f.value instanceof String) {
                ret = runner.doString(cookie, f.tag, f.idx, (String) f.value);
            } else {
                ret = runner.doByteArray(cookie, f.tag, f.idx, (byte[]) f.value);
            }
            if (ret != 0) {
                return ret;
            }
        }
        return 0;
    }
}

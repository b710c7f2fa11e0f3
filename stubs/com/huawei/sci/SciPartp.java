/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Participant lists by handle. Each participant holds {display name, URI, status, role}, the
 * last two as decimal text ("0" when added by lstAddPartp).
 */
public class SciPartp {
    /** One participant of a list. */
    public static class Partp {
        public final long handle;
        public final String[] info;

        Partp(long handle, String[] info) {
            this.handle = handle;
            this.info = info;
        }
    }

    /** The lists by handle. */
    public static final Map<Long, List<Partp>> lists = new HashMap<Long, List<Partp>>();
    /** The lists deleted so far, as they were when deleted. */
    public static final Map<Long, List<Partp>> deleted = new HashMap<Long, List<Partp>>();
    /** The lists whose invitation must not carry the participants. */
    public static final Map<Long, Boolean> withPartpLst = new HashMap<Long, Boolean>();
    private static long nextHandle = 1;

    public static synchronized long lstCreate() {
        long lst = nextHandle++;
        lists.put(lst, new ArrayList<Partp>());
        return lst;
    }

    public static synchronized long lstCreateWithType(int type) {
        return lstCreate();
    }

    public static synchronized void lstAddPartp(long lst, String dispName, String uri) {
        List<Partp> list = lists.get(lst);
        if (list != null) {
            list.add(new Partp(nextHandle++, new String[] {dispName, uri, "0", "0"}));
        }
    }

    public static synchronized int lstGetSize(long lst) {
        List<Partp> list = lists.get(lst);
        return list == null ? 0 : list.size();
    }

    /** Copies participant idx into out (up to 4 slots) and returns its handle; 0 if none. */
    public static synchronized long lstGetPartp(long lst, int idx, String[] out) {
        List<Partp> list = lists.get(lst);
        if (list == null || idx < 0 || idx >= list.size()) {
            return 0;
        }
        Partp p = list.get(idx);
        System.arraycopy(p.info, 0, out, 0, Math.min(out.length, p.info.length));
        return p.handle;
    }

    public static synchronized void lstRmvPartp(long lst, long partp) {
        List<Partp> list = lists.get(lst);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).handle == partp) {
                    list.remove(i);
                    return;
                }
            }
        }
    }

    public static synchronized void lstDelete(long lst) {
        List<Partp> list = lists.remove(lst);
        if (list != null) {
            deleted.put(lst, list);
        }
        withPartpLst.remove(lst);
    }

    public static synchronized void setWithPartpLst(long lst, boolean with) {
        withPartpLst.put(lst, with);
    }
}

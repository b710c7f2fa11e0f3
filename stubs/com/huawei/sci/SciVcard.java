/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * vCard files by handle. Mode 0 holds the parts of N (FAMILYNAME, FIRSTNAME, MIDDLENAME), mode 1
 * the formatted name FN (under FAMILYNAME), mode 2 the phone numbers by type (CELL, HOME, WORK);
 * reading mode 2 gives the next number of that type on each call, then null.
 */
public class SciVcard {
    private static class Card {
        final Map<String, String> names = new HashMap<String, String>();
        String formattedName;
        final Map<String, List<String>> tels = new HashMap<String, List<String>>();
        final Map<String, Integer> cursors = new HashMap<String, Integer>();
    }

    private static final Map<Long, Card> cards = new HashMap<Long, Card>();
    private static long nextHandle = 1;
    private static final String[] N_PARTS = {"FAMILYNAME", "FIRSTNAME", "MIDDLENAME"};

    public static synchronized int create(long[] handle) {
        handle[0] = nextHandle++;
        cards.put(handle[0], new Card());
        return 0;
    }

    public static synchronized int delete(long handle) {
        return cards.remove(handle) == null ? 1 : 0;
    }

    public static synchronized int setInfo(long handle, int mode, String name, String value) {
        Card card = cards.get(handle);
        if (card == null) {
            return 1;
        }
        if (mode == 0) {
            card.names.put(name, value);
        } else if (mode == 1) {
            card.formattedName = value;
        } else {
            List<String> list = card.tels.get(name);
            if (list == null) {
                list = new ArrayList<String>();
                card.tels.put(name, list);
            }
            list.add(value);
        }
        return 0;
    }

    public static synchronized String getInfo(long handle, int mode, String name) {
        Card card = cards.get(handle);
        if (card == null) {
            return null;
        }
        if (mode == 0) {
            return card.names.get(name);
        }
        if (mode == 1) {
            return card.formattedName;
        }
        List<String> list = card.tels.get(name);
        Integer pos = card.cursors.get(name);
        int i = pos == null ? 0 : pos.intValue();
        if (list == null || i >= list.size()) {
            return null;
        }
        card.cursors.put(name, i + 1);
        return list.get(i);
    }

    public static synchronized int loadFile(long[] handle, String path) {
        create(handle);
        Card card = cards.get(handle[0]);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String[] key = line.substring(0, colon).toUpperCase().split(";");
                String value = line.substring(colon + 1);
                if ("N".equals(key[0])) {
                    String[] parts = value.split(";", -1);
                    for (int i = 0; i < N_PARTS.length && i < parts.length; i++) {
                        card.names.put(N_PARTS[i], parts[i]);
                    }
                } else if ("FN".equals(key[0])) {
                    card.formattedName = value;
                } else if ("TEL".equals(key[0])) {
                    String type = "CELL";
                    for (int i = 1; i < key.length; i++) {
                        String t = key[i].startsWith("TYPE=") ? key[i].substring(5) : key[i];
                        if ("HOME".equals(t) || "WORK".equals(t) || "CELL".equals(t)) {
                            type = t;
                        }
                    }
                    setInfo(handle[0], 2, type, value);
                }
            }
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    public static synchronized int saveFile(long handle, String path) {
        Card card = cards.get(handle);
        if (card == null) {
            return 1;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            out.write("BEGIN:VCARD\r\nVERSION:2.1\r\nN:");
            for (int i = 0; i < N_PARTS.length; i++) {
                String part = card.names.get(N_PARTS[i]);
                out.write((i > 0 ? ";" : "") + (part == null ? "" : part));
            }
            out.write(";;\r\n");
            if (card.formattedName != null) {
                out.write("FN:" + card.formattedName + "\r\n");
            }
            for (Map.Entry<String, List<String>> e : card.tels.entrySet()) {
                for (String number : e.getValue()) {
                    out.write("TEL;" + e.getKey() + ":" + number + "\r\n");
                }
            }
            out.write("END:VCARD\r\n");
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }
}

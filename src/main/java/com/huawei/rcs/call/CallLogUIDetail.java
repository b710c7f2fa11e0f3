/*
 * Immutable value for one call-log entry in the detail view: six strings set once in the
 * constructor and returned by getters, with no parsing or checks. The time and type stay as text,
 * so callers convert them.
 */
package com.huawei.rcs.call;

/** One call of a number, as the call-history detail view lists it. */
public class CallLogUIDetail {
    private final String id;
    private final String number;
    private final String name;
    private final String time;
    private final String type;
    private final String duration;

    public CallLogUIDetail(String id, String number, String name, String time, String type, String duration) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.time = time;
        this.type = type;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }
}

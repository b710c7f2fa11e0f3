/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.HashMap;
import java.util.Map;

public class CsfNty {
    /** The receivers the project registered, by notification name; the network side calls them. */
    public static final Map<String, INotifyReceiver> receivers = new HashMap<String, INotifyReceiver>();

    public static int registerReceiver(INotifyReceiver receiver, String name) {
        receivers.put(name, receiver);
        return 0;
    }
}

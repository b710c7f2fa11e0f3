/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /** The app's data folder, which holds files/, databases/ and the engine's config/. */
    public static String getAppPath(Context context) {
        return context.getFilesDir().getParent();
    }

    /** The names of the per-user folders under the work path's users folder. */
    public static List<String> getLoginedUserList(Context context) {
        List<String> names = new ArrayList<String>();
        String[] files = new File(getAppPath(context), "users").list();
        if (files != null) {
            for (String name : files) {
                names.add(name);
            }
        }
        return names;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        return file.delete();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The size of the file in bytes, 0 when it does not exist. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }
}

/*
 * Helpers for file transfer: an integer percentage from bytes transferred and total size, a coarse
 * MIME type chosen from a path's extension, and the last "/" segment of a path used as the file
 * name.
 */
package com.huawei.rcs.utils;

import java.util.Arrays;

public class FileTransUtils {
    
    public static final String CONTENT_TYPE_TEXT = "text/*";

    public static final String CONTENT_TYPE_AUDIO = "audio/*";

    public static final String CONTENT_TYPE_IMAGE = "image/*";

    public static final String CONTENT_TYPE_VIDEO = "video/*";

    public static final String CONTENT_TYPE_OTHER = "*/*";

    /**
     * Suffix lists, "|"-separated; a suffix matches only a whole entry.
     */
    private static final String audioFileSuffix = "mp3|wma|wmv|wav|ogg|amr";

    private static final String textFileSuffix = "txt|xml|java|html|htm|sh|log|h|c|cpp";

    private static final String imageFileSuffix = "png|jpg|jpeg|bmp|gif";

    private static final String videoFileSuffix = "3gp|avi|mp4|mpeg|asf";

    private static final String powerpointFileSuffix = "ppt|pps";

    /**
     * Integer percentage that truncates. For example, 512 of 2048 gives 25, and a totalSize of 0
     * or less gives 0 instead of dividing by zero.
     */
    public static long getFileProgress(long trsfSize, long totalSize) {
        long tempTrfs = totalSize;
        long progress = 0;
        if (tempTrfs > 0) {
            progress = trsfSize * 100 / tempTrfs;
        }
        return progress;
    }

    public static String getFileType(String path) {

        if (path == null) {
            return CONTENT_TYPE_OTHER;
        }
        String fileType = CONTENT_TYPE_OTHER;
        // Lowercasing lets "PIC.JPG" match "jpg". With no dot, lastIndexOf gives -1, so the whole
        // path becomes the suffix and usually matches nothing.
        path = path.toLowerCase();

        // get file suffix;
        String pathSuffix = path.substring(path.lastIndexOf(".") + 1);
        // content type
        if (Arrays.asList(audioFileSuffix.split("\\|")).contains(pathSuffix)) {
            // Each check may overwrite fileType, but the suffix groups do not overlap, so at most
            // one of them matches and the order does not change the result.
            fileType = CONTENT_TYPE_AUDIO;
        }
        if (Arrays.asList(textFileSuffix.split("\\|")).contains(pathSuffix)) {
            fileType = CONTENT_TYPE_TEXT;
        }
        // Single-type extensions are tested with endsWith on the full lowercased path instead of a
        // list lookup.
        if (path.endsWith(".pdf")) {
            fileType = "application/pdf";
        }
        if (path.endsWith(".zip")) {
            fileType = "application/zip";
        }

        if (Arrays.asList(imageFileSuffix.split("\\|")).contains(pathSuffix)) {
            fileType = CONTENT_TYPE_IMAGE;
        }

        if (Arrays.asList(videoFileSuffix.split("\\|")).contains(pathSuffix)) {
            fileType = CONTENT_TYPE_VIDEO;
        }

        // doc
        if (path.endsWith(".doc")) {
            fileType = "application/msword";
        }
        // powerpoint
        if (Arrays.asList(powerpointFileSuffix.split("\\|")).contains(pathSuffix)) {
            fileType = "application/vnd.ms-powerpoint";
        }

        return fileType;
    }

    public static String getFileName(String path) {
        // A null path gives "unknown".
        String name = "unknown";
        if (path != null) {
            // String.split drops trailing empty strings, so "a/b/c.txt" gives "c.txt" and "a/b/"
            // gives "b".
            String[] splitName = path.split("\\/");
            name = splitName[splitName.length - 1];
        }
        return name;
    }

}

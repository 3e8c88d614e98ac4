/*
 * Maps a path's extension to a numeric file type and a MIME type through a table filled once in
 * the static block. getFileType does the lookup, and isVideo tells video types from image types by
 * numeric range, so image codes sit in 1 to 5 and video codes in 21 to 24.
 */
package com.image.decode;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media type of a file, told by its name's extension.
 */
public class MediaTypes {

    public static final int FILE_TYPE_JPEG = 1;
    public static final int FILE_TYPE_PNG = 2;
    public static final int FILE_TYPE_GIF = 3;
    public static final int FILE_TYPE_BMP = 4;
    public static final int FILE_TYPE_WEBP = 5;

    public static final int FILE_TYPE_MP4 = 21;
    public static final int FILE_TYPE_3GPP = 22;
    public static final int FILE_TYPE_WEBM = 23;
    public static final int FILE_TYPE_MKV = 24;

    /**
     * isVideo relies on every video code lying between these two bounds and no image code doing
     * so, so a new video type must fall inside the range or move a bound.
     */
    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_MKV;

    public static class FileType {
        public final int fileType;
        public final String mimeType;

        FileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final HashMap<String, FileType> TYPES = new HashMap<>();

    static {
        add("jpg", FILE_TYPE_JPEG, "image/jpeg");
        add("jpeg", FILE_TYPE_JPEG, "image/jpeg");
        add("png", FILE_TYPE_PNG, "image/png");
        add("gif", FILE_TYPE_GIF, "image/gif");
        add("bmp", FILE_TYPE_BMP, "image/bmp");
        add("webp", FILE_TYPE_WEBP, "image/webp");
        add("mp4", FILE_TYPE_MP4, "video/mp4");
        add("m4v", FILE_TYPE_MP4, "video/mp4");
        add("3gp", FILE_TYPE_3GPP, "video/3gpp");
        add("3gpp", FILE_TYPE_3GPP, "video/3gpp");
        add("webm", FILE_TYPE_WEBM, "video/webm");
        add("mkv", FILE_TYPE_MKV, "video/x-matroska");
    }

    private static void add(String extension, int fileType, String mimeType) {
        TYPES.put(extension, new FileType(fileType, mimeType));
    }

    /**
     * The type for the path's extension (case ignored), or null when there is none or it is not
     * known.
     */
    public static FileType getFileType(String path) {
        // A dot before the last slash belongs to a folder name: for "/a.b/file" the dot is at 2
        // and the slash at 4, so null is returned rather than looking up "b/file"; "Photo.JPG" is
        // lowered to "jpg".
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static boolean isVideo(int fileType) {
        return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
    }
}

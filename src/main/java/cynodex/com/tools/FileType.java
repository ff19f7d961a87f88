/*
 * Four file categories: image, music, video and anything else.
 */
package cynodex.com.tools;

public enum FileType {
    FILE_IMAGE,
    FILE_MUSIC,
    FILE_VIDEO,
    FILE_OTHER
}

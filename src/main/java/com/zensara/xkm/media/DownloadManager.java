/*
 * Declares DownloadManager in the media package with no fields or methods.
 */
package com.zensara.xkm.media;

public class DownloadManager {
}

/*
 * Plain holder for a presigned upload URL and its file reference.
 */
package com.veldatia.sdk;

public class UploadUrlInfo {
    public String url;
    public String inputNdsFile;
}

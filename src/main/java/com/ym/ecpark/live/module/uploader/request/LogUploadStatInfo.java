/*
 * Subclass of UploadStatInfo that adds nothing; LogUpLoadManager uses it as its cached record
 * type.
 */
package com.ym.ecpark.live.module.uploader.request;

@SuppressWarnings("All")
public class LogUploadStatInfo extends UploadStatInfo{
}

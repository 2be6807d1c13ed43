/*
 * Carries the state of one pending upload as a plain bean with no logic of its own. Every value
 * lives in an instance field read or written through accessors. Being Serializable lets the whole
 * record be written out and read back, including the fileId and partId progress.
 */
package com.ym.ecpark.live.module.uploader.request;

import java.io.Serializable;

/**
 * 一个待上传文件的状态，序列化保存以便断点续传。partId 从 1 开始，表示下一个要上传的分片
 */
@SuppressWarnings("All")
public class UploadStatInfo implements Serializable {

    private String fileName;
    private String senderId;
    private long size;
    private String mobile;
    private String filePath;
    /**
     * vehicleActionId and address start as empty strings rather than null. This class offers no
     * setter for them, nor for longitude, latitude and sequence.
     */
    private String vehicleActionId = "";
    private double longitude;
    private double latitude;
    private int sequence;
    private int actionTime;
    private String address = "";
    private String fileId;
    /**
     * Starts at 1 for a new record; setPartId accepts any int without checking it.
     */
    private int partId = 1;
    /**
     * firstUploadTime and hash have setters in this class but no getters.
     */
    private long firstUploadTime;
    private String hash;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVehicleActionId() {
        return vehicleActionId;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getSequence() {
        return sequence;
    }

    public int getActionTime() {
        return actionTime;
    }

    public void setActionTime(int actionTime) {
        this.actionTime = actionTime;
    }

    public String getAddress() {
        return address;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setFirstUploadTime(long firstUploadTime) {
        this.firstUploadTime = firstUploadTime;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}

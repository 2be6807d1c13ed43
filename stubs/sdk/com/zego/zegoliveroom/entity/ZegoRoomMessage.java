/*
 * Stand-in for the Zego LiveRoom video SDK (not served by any registry): only the members this
 * project calls. A plain in-memory room so the controller code runs; see stubs/README in README.md.
 */
package com.zego.zegoliveroom.entity;

public class ZegoRoomMessage {
    /** 1: text */
    public int messageType;
    /** 2: command */
    public int messageCategory;
    public String content;
}

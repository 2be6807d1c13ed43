/*
 * Serializable holder for a string-to-string map and a linked list of strings, both starting
 * empty.
 */
package com.ym.ecpark.live.module.uploader.data.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class UploadCacheData implements Serializable {
    public Map<String, String> map = new HashMap<>();
    public LinkedList<String> linkedList = new LinkedList<>();
}

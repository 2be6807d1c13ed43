/*
 * Callback with no arguments whose run may throw checked exceptions.
 */
package com.ym.ecpark.live.commons.timer.interfaces;

public interface Action {
    void run() throws Exception;
}

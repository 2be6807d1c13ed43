/*
 * Callback receiving one value of type T; accept may throw checked exceptions.
 */
package com.ym.ecpark.live.commons.timer.interfaces;

public interface Consumer<T> {
    void accept(T t) throws Exception;
}

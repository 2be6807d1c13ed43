/*
 * Mutable serializable holder pairing any payload with a type code and two int arguments;
 * serializing it needs a serializable or null payload.
 */
package com.ym.ecpark.live.commons;

import java.io.Serializable;

public class Data implements Serializable {
    public Object data;
    public int type;
    public int arg0;
    public int arg1;

    public Data() {
    }

    public Data(Object data) {
        this.data = data;
    }
}

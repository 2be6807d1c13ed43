/*
 * Text cipher shared with the server. Encryption pads the UTF-8 bytes to a multiple of 8 and runs
 * 32 TEA rounds on each 8-byte block, reading big-endian words under a 128-bit key. It then
 * Base64-encodes the result without line breaks. Decryption reverses those steps and strips the
 * padding. Each block is transformed in place on its own.
 */
package com.ym.ecpark.live.commons.http.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 与服务端约定的 TEA 加解密：UTF-8 文本按 8 字节分组加密(PKCS5 补齐)，结果为 Base64 文本
 */
public class Tea {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 客户端与服务端共用的密钥
     */
    private static final int[] KEY = {0x7A6D7831, 0x4C697665, 0x2D446576, 0x69636521};

    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 32;
    private static final int BLOCK = 8;

    public static String encryptByBase64Tea(String content) {
        byte[] data = content.getBytes(UTF_8);
        // This always adds 1 to 8 bytes: 13 bytes get 3 bytes of value 3, and 16 bytes get a full
        // block of eight 8s, so the last byte always gives the pad length.
        int pad = BLOCK - data.length % BLOCK;
        byte[] padded = new byte[data.length + pad];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < padded.length; i++) {
            padded[i] = (byte) pad;
        }
        for (int i = 0; i < padded.length; i += BLOCK) {
            encryptBlock(padded, i);
        }
        return Base64.encodeToString(padded, Base64.NO_WRAP);
    }

    /**
     * 密文或补齐不合法时抛出 IllegalArgumentException
     */
    public static String decryptByBase64Tea(String content) {
        // DEFAULT decoding accepts the NO_WRAP output of encryption as well as wrapped text.
        byte[] data = Base64.decode(content, Base64.DEFAULT);
        if (data.length == 0 || data.length % BLOCK != 0) {
            throw new IllegalArgumentException("bad tea length " + data.length);
        }
        for (int i = 0; i < data.length; i += BLOCK) {
            decryptBlock(data, i);
        }
        // Java bytes are signed, so a last byte above 127 becomes negative and fails the range
        // check.
        int pad = data[data.length - 1];
        if (pad < 1 || pad > BLOCK) {
            throw new IllegalArgumentException("bad tea padding");
        }
        return new String(data, 0, data.length - pad, UTF_8);
    }

    private static void encryptBlock(byte[] data, int offset) {
        int v0 = readInt(data, offset);
        int v1 = readInt(data, offset + 4);
        int sum = 0;
        for (int i = 0; i < ROUNDS; i++) {
            // sum grows by DELTA before each round and reaches DELTA*32 after the last one, which
            // is where decryptBlock starts.
            sum += DELTA;
            v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
            v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
        }
        writeInt(data, offset, v0);
        writeInt(data, offset + 4, v1);
    }

    private static void decryptBlock(byte[] data, int offset) {
        int v0 = readInt(data, offset);
        int v1 = readInt(data, offset + 4);
        // The multiplication wraps in 32-bit arithmetic to the same value encryption ended with;
        // the rounds then run in reverse, updating v1 before v0.
        int sum = DELTA * ROUNDS;
        for (int i = 0; i < ROUNDS; i++) {
            v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
            v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
            sum -= DELTA;
        }
        writeInt(data, offset, v0);
        writeInt(data, offset + 4, v1);
    }

    private static int readInt(byte[] data, int offset) {
        // Big-endian: bytes 01 02 03 04 read as 0x01020304, and & 0xff stops sign extension of
        // negative bytes.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }
}

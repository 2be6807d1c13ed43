/*
 * Computes the upload content hash for a file or an in-memory byte array. Both public entry points
 * pass a stream and its declared length into one private routine. That routine reads the stream
 * block by block into a single reused 4 MiB buffer, hashes each block with a fresh SHA-1 digest,
 * and Base64-encodes the prefixed result. The class keeps no mutable state, and its one instance
 * is reached through getInstance.
 */
package com.ym.ecpark.live.module.uploader.request;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 上传服务的内容哈希：按 4M 分块取 SHA-1。只有一块时为 0x16 + 该块 SHA-1；多块时为 0x96 + 各块 SHA-1
 * 拼接后的 SHA-1。结果做 URL 安全的 Base64
 */
public class QETag {

    /**
     * 4 MiB is 4,194,304 bytes, and it is also the size of the buffer each call allocates.
     */
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;
    private static final byte SINGLE_BLOCK = 0x16;
    private static final byte MULTI_BLOCK = (byte) 0x96;

    private static final QETag sInstance = new QETag();

    private QETag() {
    }

    public static QETag getInstance() {
        return sInstance;
    }

    public String calcETag(File file) throws IOException, NoSuchAlgorithmException {
        // try-with-resources closes the stream even if hashing throws, and file.length() decides
        // the block count.
        try (InputStream in = new FileInputStream(file)) {
            return calcETag(in, file.length());
        }
    }

    public String calcETag(byte[] data) throws IOException, NoSuchAlgorithmException {
        return calcETag(new ByteArrayInputStream(data), data.length);
    }

    private String calcETag(InputStream in, long length) throws IOException, NoSuchAlgorithmException {
        // This is ceiling division on the given length, not on the bytes actually read, so the
        // length must match the stream. For example, 9 MiB gives (9M + 4M - 1) / 4M = 3 blocks. A
        // length of 0 gives 0 blocks, which takes the single-block branch and hashes an empty
        // range.
        int blockCount = (int) ((length + BLOCK_SIZE - 1) / BLOCK_SIZE);
        byte[] block = new byte[BLOCK_SIZE];
        byte[] hash;
        byte prefix;
        if (blockCount <= 1) {
            hash = sha1(block, readBlock(in, block));
            prefix = SINGLE_BLOCK;
        } else {
            // 20 is the SHA-1 digest size, so each block's digest lands at offset i * 20; 3 blocks
            // need 60 bytes.
            byte[] allHashes = new byte[blockCount * 20];
            for (int i = 0; i < blockCount; i++) {
                System.arraycopy(sha1(block, readBlock(in, block)), 0, allHashes, i * 20, 20);
            }
            hash = sha1(allHashes, allHashes.length);
            prefix = MULTI_BLOCK;
        }
        // 1 prefix byte plus 20 digest bytes makes 21 bytes, which Base64 encodes as 28 characters
        // with no padding. URL_SAFE uses - and _, and NO_WRAP leaves out line breaks.
        byte[] result = new byte[hash.length + 1];
        result[0] = prefix;
        System.arraycopy(hash, 0, result, 1, hash.length);
        return Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * This loops because read may return fewer bytes than asked. It stops when the buffer is full
     * or the stream ends, so every block but the last is exactly 4 MiB, and it returns the byte
     * count (0 at end of stream).
     */
    private int readBlock(InputStream in, byte[] block) throws IOException {
        int total = 0;
        int read;
        while (total < block.length && (read = in.read(block, total, block.length - total)) != -1) {
            total += read;
        }
        return total;
    }

    private byte[] sha1(byte[] data, int length) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(data, 0, length);
        return digest.digest();
    }
}

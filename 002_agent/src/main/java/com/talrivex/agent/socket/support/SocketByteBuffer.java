package com.talrivex.agent.socket.support;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Bytes received on a socket, kept until a whole message (up to its delimiter) is taken out.
 * Positions are byte indexes. subString(end) and delete(end) both cover bytes 0..end inclusive,
 * so with end = indexOf(delimiter) the message is taken together with its one-byte delimiter and
 * the next message starts at index 0. The buffer grows past its initial capacity when needed.
 */
public class SocketByteBuffer {
    private byte[] buf;
    private int len = 0;
    private final Charset charset;

    public SocketByteBuffer(int capacity, String charset) {
        this.buf = new byte[capacity];
        this.charset = Charset.forName(charset);
    }

    /** Appends the first n bytes of b; n <= 0 (end of stream) adds nothing. */
    public void append(byte[] b, int n) {
        if (n <= 0) {
            return;
        }
        if (len + n > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
        }
        System.arraycopy(b, 0, buf, len, n);
        len += n;
    }

    /** Byte index of the first occurrence of s (encoded in the buffer's charset), or -1. */
    public int indexOf(String s) {
        byte[] d = s.getBytes(charset);
        for (int i = 0; i + d.length <= len; i++) {
            int j = 0;
            while (j < d.length && buf[i + j] == d[j]) {
                j++;
            }
            if (j == d.length) {
                return i;
            }
        }
        return -1;
    }

    /** Text of bytes 0..end inclusive, or null if end is negative (no delimiter found). */
    public String subString(int end) {
        if (end < 0) {
            return null;
        }
        return new String(buf, 0, end + 1, charset);
    }

    /** Drops bytes 0..end inclusive; the rest moves to the front. */
    public void delete(int end) {
        int n = Math.min(end + 1, len);
        if (n <= 0) {
            return;
        }
        System.arraycopy(buf, n, buf, 0, len - n);
        len -= n;
    }
}

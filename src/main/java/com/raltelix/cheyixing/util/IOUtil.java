/*
 * Reads a stream to its end in 4096-byte chunks, then decodes all the bytes at once.
 */
package com.raltelix.cheyixing.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

    /**
     * 读完输入流(不关闭它), 按charset转为字符串
     */
    public static String inputStream2String(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        // Decoding only after the loop keeps intact any multi-byte character that spans two
        // chunks.
        return bos.toString(charset);
    }
}

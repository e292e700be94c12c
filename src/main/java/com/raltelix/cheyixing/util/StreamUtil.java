/*
 * Reads a whole stream as UTF-8 text through IOUtil, then closes it.
 */
package com.raltelix.cheyixing.util;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * 以UTF-8读完输入流并关闭它
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        try {
            return IOUtil.inputStream2String(is, "UTF-8");
        } finally {
            // Runs even when reading throws, so the stream is always closed.
            is.close();
        }
    }
}

/*
 * Keeps a per-install identifier in a hidden file under the app's files directory.
 * getUniqueDeviceId reads the file through getSource. If nothing usable comes back, it builds a
 * new id, writes it through setSource and marks the file read-only. The method is synchronized, so
 * two threads that both find the file empty cannot each create and write a different id.
 */
package com.welverex.sns.game.data.hepler;

import android.content.Context;

import com.welverex.sns.utils.LogUtil;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import java.io.File;
import java.nio.charset.Charset;
import java.util.UUID;

class DeviceIdHelper {

    /**
     * Shared by reading and writing, so the text that is written reads back unchanged.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns the stored id, or a new one when the file is missing, is not a regular file, cannot
     * be read or holds no text. A failed write is only logged, and the new id is still returned
     * for this call.
     */
    public static synchronized String getUniqueDeviceId(Context context) {
        // the id is cached in a hidden file inside the app's files directory
        File inst = new File(context.getFilesDir().getAbsolutePath() + "/.goav");
        String source = getSource(inst);
        if (TextHelper.isEnEmpty(source)) {
            StringBuilder sb = new StringBuilder();
            if (TextHelper.isEnEmpty(source)) {
                String str = "";
                if (!TextHelper.isEnEmpty(str)) {
                    str = str.replace("null", "");
                    str = str.replace(":", "");
                }
                if (TextHelper.isEnEmpty(str)) {
                    // In this path the id starts as a random UUID string of 36 characters.
                    str = UUID.randomUUID().toString();
                }
                sb.append(str);
                // Adds the millisecond clock digits after the UUID, so the id is the UUID text
                // followed directly by the number.
                sb.append(String.valueOf(System.currentTimeMillis()));
                source = sb.toString();
            }
            // Skips the write when the path exists but is a directory.
            if (!inst.exists() || inst.isFile())
                setSource(inst, source);
            if (inst.exists() && inst.canWrite())
                try {
                    // Leaves the file read-only after it is written. setSource deletes the old
                    // file before writing, so a later rewrite does not reopen this read-only file.
                    inst.setWritable(false);
                } catch (Exception ignored) {
                }
        }
        return source;
    }

    /**
     * Reads the whole file as UTF-8. Returns "" when the file is absent, is not a regular file, or
     * the read throws; the exception is logged and not rethrown.
     */
    public static String getSource(File file) {
        String result = "";
        Source fileSource = null;
        BufferedSource bufferedSource = null;
        if (file.exists() && file.isFile()) {
            try {
                fileSource = Okio.source(file);
                bufferedSource = Okio.buffer(fileSource);
                result = bufferedSource.readString(UTF8);
            } catch (Exception e1) {
                LogUtil.log("" + e1, "[DeviceIdHelper]-->读取失败");
            } finally {
                if (bufferedSource != null)
                    try {
                        bufferedSource.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                if (fileSource != null) {
                    try {
                        fileSource.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Replaces the file's contents with device. It creates missing parent directories. Otherwise
     * it deletes any existing file first, so a read-only file from getUniqueDeviceId is replaced
     * rather than opened for writing. Exceptions are logged and swallowed.
     */
    public static void setSource(File file, String device) {
        Sink sink = null;
        BufferedSink bufferedSink = null;
        try {
            File dir = file.getParentFile();
            if (!dir.exists())
                dir.mkdirs();
            else {
                if (file.exists())
                    file.delete();
            }
            sink = Okio.sink(file);
            bufferedSink = Okio.buffer(sink);
            bufferedSink.writeString(device, UTF8);
            bufferedSink.flush();
        } catch (Exception e) {
            LogUtil.log("" + e, "[DeviceIdHelper]-->写入失败");
        } finally {
            if (bufferedSink != null)
                try {
                    bufferedSink.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (sink != null) {
                try {
                    sink.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

/*
 * Appends log lines to a file: each writeLog call formats one timestamped line, opens a fresh
 * appending stream on logFilePath, writes the line and closes the writer in finally. logPath must
 * be assigned before use; while it is null the call only reports to Logcat and returns. The
 * directory at logPath is created on the first call, while logDir is still null; logFilePath is
 * not derived here, and if it cannot be opened the IOException is printed and the line is lost.
 */
package app.watch.widget;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实现日志的输出到文件
 */
public class FileLogger {
    public static String TAG = "LogToFile";
    public static String logPath = null;
    public static String logFilePath;
    public static File logDir;
    public static String logLine;
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    public static FileOutputStream outputStream = null;
    public static BufferedWriter writer = null;

    /**
     * 输出日志
     *
     * @param logType 日志类型
     * @param tag     文字签
     * @param msg     日志信息
     */
    public static void writeLog(int logType, String tag, String msg) {
        if (logPath == null) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        // Layout: timestamp, logType, tag and message separated by spaces, ending in a newline.
        logLine = "" + dateFormat.format(new Date()) + " " + logType + " " + tag + " " + msg + "\n";
        if (logDir == null) {
            logDir = new File(logPath);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
        }
        try {
            // true opens in append mode, so earlier lines are kept.
            outputStream = new FileOutputStream(logFilePath, true);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            writer.write(logLine);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    // Closing the writer flushes the buffered line and closes the underlying
                    // stream too.
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

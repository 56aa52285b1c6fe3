/*
 * Wraps android.util.Log with a process-wide minimum level and cuts long messages into pieces. The
 * d, i, w and e(tag, msg) calls split the text with splitStr and pass each piece to innerLog.
 * innerLog drops a piece when logging is off or when its priority is below configLogLevel. The
 * json call first pretty-prints the text with formatJson, then writes every chunk at error
 * priority whenever logging is not off. The logging methods are static synchronized on the class,
 * so chunks from concurrent calls through them are written one message at a time.
 */
package com.pf.devops.common.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "MobileDevops";
    /**
     * Largest piece, in chars, handed to one Log call; splitStr cuts longer text at multiples of
     * this.
     */
    private static final int MAX_LENGTH = 4096;

    /**
     * OFF is checked on its own in innerLog; the other values equal Android's Log priority
     * constants, so a configured level compares directly with a call's priority.
     */
    public final static int LOG_LEVEL_OFF = 0;
    public final static int LOG_LEVEL_VERBOSE = 2;
    public final static int LOG_LEVEL_DEBUG = 3;
    public final static int LOG_LEVEL_INFO = 4;
    public final static int LOG_LEVEL_WARN = 5;
    public final static int LOG_LEVEL_ERROR = 6;

    /**
     * 记录Log的等级
     */
    private static int configLogLevel = LOG_LEVEL_INFO;

    /**
     * 设置Log的输出等级
     *
     * @param logLevel
     */
    public static void setLogLevel(int logLevel) {
        // Any int is stored as is; for example 7 exceeds every priority, so innerLog then prints
        // nothing, while json and printStackTrace still write because they only test for OFF.
        configLogLevel = logLevel;
    }

    //Error
    public static synchronized void e(String msg) {
        e(TAG, msg);
    }

    /**
     * The parameter TAG shadows the class constant, so the caller's tag is used; msg must be
     * non-null because splitStr reads its length.
     */
    public static synchronized void e(String TAG, String msg) {
        String[] strs = null;
        strs = splitStr(msg);
        for (String str : strs) {
            innerLog(Log.ERROR, TAG, str);
        }
    }

    public static synchronized void e(String tag, Throwable tr) {
        // Logs under the default tag, with the given text as the message and the throwable's stack
        // trace.
        e(TAG, tag, tr);
    }

    public static synchronized void e(String tag, String msg, Throwable tr) {
        // Goes straight to Log.e, with no level check and no splitting.
        Log.e(tag, msg, tr);
    }

    //Debug
    public static synchronized void d(String msg) {
        d(TAG, msg);
    }

    public static synchronized void d(String TAG, String msg) {
        String[] strs = null;
        strs = splitStr(msg);
        for (String str : strs) {
            innerLog(Log.DEBUG, TAG, str);
        }
    }

    //Warning
    public static synchronized void w(String msg) {
        w(TAG, msg);
    }

    public static synchronized void w(String TAG, String msg) {
        String[] strs = null;
        strs = splitStr(msg);
        for (String str : strs) {
            innerLog(Log.WARN, TAG, str);
        }
    }

    //Info
    public static synchronized void i(String msg) {
        i(TAG, msg);
    }

    public static synchronized void i(String TAG, String msg) {
        String[] strs = null;
        strs = splitStr(msg);
        for (String str : strs) {
            innerLog(Log.INFO, TAG, str);
        }
    }

    /**
     * 内部写Log方法
     *
     * @param level
     * @param TAG
     * @param msg
     */
    private static void innerLog(int level, String TAG, String msg) {
        //只有高于等于配置等级的Log才会被输出
        if (configLogLevel == LOG_LEVEL_OFF) {
            // Needed because every priority is at least 2, so at level 0 the comparison below
            // alone would let everything through.
            return;
        }
        // For example, with the default INFO (4), DEBUG (3) is dropped and WARN (5) is printed.
        if (level >= configLogLevel) {
            switch (level) {
                case Log.VERBOSE:
                    Log.v(TAG, msg);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, msg);
                    break;
                case Log.INFO:
                    Log.i(TAG, msg);
                    break;
                case Log.WARN:
                    Log.w(TAG, msg);
                    break;
                case Log.ERROR:
                    Log.e(TAG, msg);
                    break;
                default:
                    Log.w(TAG, msg);
                    break;
            }
        }
    }

    /**
     * json格式化工具
     * @param TAG
     * @param msg
     */
    public static synchronized void json(String TAG, String msg) {

        // Only OFF suppresses this output; the formatted text always goes out at error priority,
        // whatever level is configured.
        if (configLogLevel > LOG_LEVEL_OFF) {
            try {
                String message = formatJson(msg);
                String[] strs = null;
                strs = splitStr(message);
                for (String str : strs) {
                    Log.e(TAG, str);
                }
            } catch (Exception e) {
                // An exception while formatting or writing is printed and logged instead of
                // reaching the caller.
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * 处理长度过长的字符串
     *
     * @param str
     * @return
     */
    private static String[] splitStr(String str) {
        String[] strs = null;
        int length = str.length();
        // Trace: 10000 chars gives num 3 and pieces [0,4096), [4096,8192), [8192,10000); an empty
        // string gives one empty piece; exactly 4096 chars gives the whole text and then an empty
        // piece, because the +1 is always added.
        int num = length / MAX_LENGTH + 1;
        strs = new String[num];
        int start = 0;
        int end = start + MAX_LENGTH;
        for (int i = 0; i < num; i++) {
            // While the window ends before the text does, a full-size piece is taken; otherwise
            // the rest is taken and start jumps to length, so any later slot gets an empty string.
            if (end < length) {
                strs[i] = str.substring(start, end);
                start += MAX_LENGTH;
                end += MAX_LENGTH;
            } else {
                strs[i] = str.substring(start, length);
                start = length;
            }
        }
        return strs;
    }

    /**
     * json格式化工具
     *
     * @param message
     * @return
     */
    private static String formatJson(final String message) {
        // Null or empty input yields an empty string rather than throwing.
        if (message == null || "".equals(message)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // last holds the previous char, so a backslash before a quote or comma can be detected.
        char last = '\0';
        char current = '\0';
        int indent = 0;
        // Tracks whether the scan is inside a JSON string, so brackets and commas in string values
        // are copied without line breaks.
        boolean isInQuotationMarks = false;
        // Trace: {"a":1,"b":[2]} becomes {, newline, tab, "a":1, comma, newline, tab, "b":[,
        // newline, two tabs, 2, newline, tab, ], newline, }.
        for (int i = 0; i < message.length(); i++) {
            last = current;
            current = message.charAt(i);
            switch (current) {
                case '"':
                    if (last != '\\') {//遇见转义字符过滤
                        isInQuotationMarks = !isInQuotationMarks;
                    }
                    sb.append(current);
                    break;
                case '{':
                case '[':
                    sb.append(current);
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent++;
                        addIndentBlank(sb, indent);
                    }
                    break;
                case '}':
                case ']':
                    // A closing bracket breaks the line and dedents before it is written, so it
                    // lines up with the line that opened its block.
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent--;
                        addIndentBlank(sb, indent);
                    }
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    if (last != '\\' && !isInQuotationMarks) {//遇见转义字符过滤 遇见字符串过滤
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }
        return sb.toString();
    }

    /**
     * Appends one tab per indent level; zero or a negative indent adds nothing.
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    /**
     * Prints to standard error only when logging is not OFF and the exception is non-null.
     */
    public static void printStackTrace(Exception exception) {
        if (configLogLevel != LOG_LEVEL_OFF && exception != null) {
            exception.printStackTrace();
        }
    }
}

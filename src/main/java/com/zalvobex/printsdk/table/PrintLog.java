package com.zalvobex.printsdk.table;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.core.command.CommandBuilder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The print SDK's log (shown only in debug), byte helpers, and the LAN packets: a 6-byte header,
 * 'J' 'M', the packet kind and the 3-byte big-endian body length, then the body.
 */
public class PrintLog {
    private static final String TAG = "PrintSdk";
    private static final byte KIND_JSON = 1;
    private static final byte KIND_BYTES = 2;
    private static final byte KIND_TEXT = 3;
    private static final byte KIND_BITMAP = 4;
    public static boolean debug;

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static List<byte[]> splitBytes(byte[] data, int chunk) {
        List<byte[]> parts = new ArrayList<>();
        for (int i = 0; i < data.length; i += chunk) {
            byte[] part = new byte[Math.min(chunk, data.length - i)];
            System.arraycopy(data, i, part, 0, part.length);
            parts.add(part);
        }
        return parts;
    }

    public static byte[] joinBytes(byte[] a, byte[] b) {
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X ", b));
        }
        return hex.toString().trim();
    }

    private static byte[] packet(byte kind, byte[] body) {
        byte[] header = {'J', 'M', kind, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length};
        return joinBytes(header, body);
    }

    /**
     * The body length a packet's header gives: 0 while fewer than 6 bytes have come, -1 when the
     * bytes are no packet.
     */
    public static int getDataLength(byte[] data) {
        if (data.length < 6) {
            return 0;
        }
        if (data[0] != 'J' || data[1] != 'M') {
            return -1;
        }
        return ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
    }

    public static byte[] packJson(String json) {
        return packet(KIND_JSON, json.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] packBytes(byte[] data) {
        return packet(KIND_BYTES, data);
    }

    /**
     * A text job in GBK, the printers' Chinese charset.
     */
    public static byte[] encodeText(String json) {
        return packet(KIND_TEXT, json.getBytes(Charset.forName("GBK")));
    }

    public static byte[] packBitmap(Bitmap bitmap) {
        return packet(KIND_BITMAP, CommandBuilder.bitmapToJpeg(prepareBitmap(bitmap)));
    }

    /**
     * The task of a JSON (ptype 2) job: its data is the printer's JSON template.
     */
    public static String buildJson(PrintParameters parameters) {
        JSONObject task = task(parameters);
        task.put("data", parameters.data instanceof String ? JSONObject.parse((String) parameters.data) : parameters.data);
        return task.toJSONString();
    }

    /**
     * The task of an HTML (ptype 1) job, with the printer model and dot type it is laid out for.
     */
    public static String buildText(PrintParameters parameters) {
        JSONObject task = task(parameters);
        task.put("printModel", parameters.printModel);
        task.put("printType", parameters.printType);
        task.put("data", parameters.data);
        return task.toJSONString();
    }

    private static JSONObject task(PrintParameters parameters) {
        JSONObject task = new JSONObject(true);
        task.put("tp", 2001);
        task.put("taskid", parameters.taskid);
        task.put("ptype", parameters.ptype);
        task.put("copies", parameters.copies);
        task.put("paper_width", parameters.paper_width);
        task.put("paper_height", parameters.paper_height);
        task.put("paper_type", parameters.paper_type);
        return task;
    }

    /**
     * The bitmap on white, so that transparent parts print blank.
     */
    public static Bitmap prepareBitmap(Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, 0, null);
        return bitmap;
    }
}

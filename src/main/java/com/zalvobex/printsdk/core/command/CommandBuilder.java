/*
 * Builds the byte arrays sent to the printer: frames with a 0x01 marker, a command id and a 3-byte
 * big-endian length (packFrame); frames with a 12-byte header of random bytes, 4-byte length and
 * checksum (packEncryptedFrame); ESC-style page-length and feed sequences; and a raster of 24-row
 * bands from a Bitmap. bitmapCommand, textCommand and ipAddressCommand encode their payload and
 * pass it to packFrame. cropToLineMultiple can trim a Bitmap to whole 24-pixel bands before
 * bitmapToRaster. Every member is static, and the only shared state is the Random used for frame
 * headers.
 */
package com.zalvobex.printsdk.core.command;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalvobex.printsdk.table.PrintLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Builds the device command frames used by the printer protocol, and holds the GATT UUIDs
 * and command IDs.
 */
public class CommandBuilder {
    public static String serviceUuid = "000000ff-0000-1000-8000-00805f9b34fb";
    /**
     * writeUuid and notifyUuid hold the same string, so writes and notifications use one
     * characteristic.
     */
    public static String writeUuid = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static String notifyUuid = "0000ff01-0000-1000-8000-00805f9b34fb";
    // The following values are firmware command identifiers used by the printer protocol.
    public static int cmdBitmapHeader = 0x65;
    public static int cmdBitmapBody = 0x66;
    public static int cmdTextFrame = 0x67;
    public static int cmdQrFrame = 0x68;

    public static int cmdStatusQuery = 0x33;

    public static int cmdCut = 0x50;
    public static int cmdFeedLine = 0x51;
    public static int cmdPaperOut = 0x52;
    public static int cmdPrintStart = 0x53;
    public static int cmdReset = 0x6E;

    /**
     * Several ids repeat values: cmdSetDensity equals cmdPrintStart, and cmdSetHeat through
     * cmdSetSpeed2 equal the four frame ids above, so an id alone does not say which group a byte
     * belongs to.
     */
    public static int cmdSetDensity = 0x53;
    public static int cmdSetSpeed = 0x64;
    public static int cmdSetHeat = 0x65;
    public static int cmdSetHeatTime = 0x66;
    public static int cmdSetRate = 0x67;
    public static int cmdSetSpeed2 = 0x68;

    public static int cmdSetHead = 0x50;
    public static int cmdSetLabel = 0x51;
    public static int cmdSetWidth = 0x52;

    public static int cmdSetOffset = 0x5A;

    /**
     * ESC d 6 指令字节
     */
    public static byte[] feedCommand = {0x1b, 0x64, 0x06};

    /**
     * 换页指令（0x0C）
     */
    public static byte[] formFeedCommand() {
        // Built fresh on each call, so a caller may change the returned array without affecting
        // later calls.
        byte[] command = {0x0C};
        return command;
    }

    /**
     * 复位打印机（ESC @），并按毫米长度设置页长（ESC ( C）
     */
    public static  byte[] pageLengthCommand(double length) {
        // The output is these three sequences in this order: reset first, then the six-byte
        // sequence, then the page length.
        byte[] cancleCmd = {0x1b,0x40};
        byte[] swithchCmd = {0x1b,0x28,0x55,0x01,0x00,0x0A};
        // 换算为点数：1英寸 = 180个点
        final int value = (int) Math.ceil(length * 1800.0 / 127.0);
        // The value is stored low byte first; 142 becomes 0x8E then 0x00, and 300 becomes 0x2C
        // then 0x01.
        byte[] setFrameCmd = {0x1b, 0x28, 0x43, 0x02, 0x00, (byte) (value % 256), (byte) (value / 256)};

        // 计算总长度
        int totalLength = cancleCmd.length + swithchCmd.length + setFrameCmd.length;
        byte[] result = new byte[totalLength];

        // 复制第一个数组
        System.arraycopy(cancleCmd, 0, result, 0, cancleCmd.length);

        // 复制第二个数组
        System.arraycopy(swithchCmd, 0, result, cancleCmd.length, swithchCmd.length);

        // 复制第三个数组
        System.arraycopy(setFrameCmd, 0, result, cancleCmd.length + swithchCmd.length, setFrameCmd.length);
        return result;
    }

    /**
     * 单字节指令，数字型
     */
    public static byte[] singleByteCommand(int cmd) {
        // The result is the marker 0x02 followed by only the low 8 bits of cmd; for example 0x150
        // becomes 0x50.
        byte[] value = new byte[2];
        value[0] = 0x2;
        value[1] = (byte) cmd;
        return value;
    }

    public static byte[] bitmapCommand(int cmd, Bitmap image) {
        // A null bitmap yields an empty payload, so the frame is just the 5-byte header with
        // length 0.
        byte[] imgBytes = CommandBuilder.bitmapToJpeg(image);
        return CommandBuilder.packFrame(cmd, imgBytes);
    }

    public static byte[] textCommand(int cmd, String data) {
        // The text is encoded as UTF-8 before framing; null data throws.
        byte[] textBytes = data.getBytes(StandardCharsets.UTF_8);
        return packFrame(cmd, textBytes);
    }


    public static byte[] ipAddressCommand(int mode, String ip, String mask, String gate, String dns) {
        if (mode == 0) {
            // Mode 0 sends a one-byte payload containing just the mode.
            byte[] ethernet = new byte[1];
            ethernet[0] = (byte) mode;
            byte[] frame = CommandBuilder.packFrame(CommandBuilder.cmdTextFrame, ethernet);
            return frame;
        } else {
            byte[] ethernet = new byte[17];
            ethernet[0] = (byte) mode;
            // IP
            if (!TextUtils.isEmpty(ip)) {
                String[] ipParams = ip.split("\\.");
                if (ipParams != null) {
                    for (int i = 0; i < ipParams.length; i++) {
                        ethernet[i + 1] = (byte) Integer.parseInt(ipParams[i]);
                    }
                }
            }
            // Mask
            if (!TextUtils.isEmpty(mask)) {
                String[] ipParams = mask.split("\\.");
                if (ipParams != null) {
                    for (int i = 0; i < ipParams.length; i++) {
                        ethernet[i + 5] = (byte) Integer.parseInt(ipParams[i]);
                    }
                }
            }
            // Gate
            if (!TextUtils.isEmpty(gate)) {
                String[] ipParams = gate.split("\\.");
                if (ipParams != null) {
                    for (int i = 0; i < ipParams.length; i++) {
                        ethernet[i + 9] = (byte) Integer.parseInt(ipParams[i]);
                    }
                }
            }
            // DNS
            if (!TextUtils.isEmpty(dns)) {
                String[] ipParams = dns.split("\\.");
                if (ipParams != null) {
                    for (int i = 0; i < ipParams.length; i++) {
                        ethernet[i + 13] = (byte) Integer.parseInt(ipParams[i]);
                    }
                }
            }
            // Both modes are sent under the cmdTextFrame id.
            return CommandBuilder.packFrame(CommandBuilder.cmdTextFrame, ethernet);
        }
    }

    public static byte[] packFrame(int type, byte[] src) {
        // The header is 0x01, the type, then the length as three big-endian bytes; 300 bytes
        // becomes 00 01 2C, and lengths above 16777215 lose their high bits.
        byte[] headBuffer = new byte[5];
        headBuffer[0] = 0x1;
        headBuffer[1] = (byte) type;
        byte[] lenbyte = CommandBuilder.intToBytes3((int) src.length);
        for (int i = 0; i < lenbyte.length; i++) {
            headBuffer[i + 2] = lenbyte[i];
        }
        PrintLog.info("data len= "+src.length);
        byte[] data = new byte[src.length + headBuffer.length];
        System.arraycopy(headBuffer, 0, data, 0, headBuffer.length);
        System.arraycopy(src, 0, data, headBuffer.length, src.length);
        return data;
    }

    /**
     * Bitmap转JPEG字节流
     *
     * @param bitmap bitmap输入图片
     * @return jpeg
     */
    public static byte[] bitmapToJpeg(Bitmap bitmap) {
        // Null input or an IOException gives an empty array; otherwise the bitmap is compressed as
        // JPEG at quality 100.
        byte[] jpegData = new byte[0];
        try {
            if (bitmap == null) {
                return jpegData;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            jpegData = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jpegData;
    }


    public static byte[] stringToGb18030(String ori) {
        // Empty or null input gives an empty array, and so does an unsupported GB18030 charset,
        // after the error is logged.
        if (TextUtils.isEmpty(ori)) {
            return new byte[0];
        }
        byte[] data = new byte[0];
        try {
            data = ori.getBytes("GB18030");
        } catch (UnsupportedEncodingException e) {
            PrintLog.info("编码异常: " +e.getMessage());
        }
        return data;
    }

    /**
     * A single generator is shared by every call to packEncryptedFrame.
     */
    static Random random = new Random();

    /**
     * @param src 需要进行效验的数据
     * @return 带校验帧头的数据帧
     */
    public static byte[] packEncryptedFrame(byte[] src) {
        // Header layout: FF FB, four random bytes, the payload length as four big-endian bytes,
        // then two checksum bytes.
        byte[] headBuffer = new byte[12];
        headBuffer[0] = (byte) 0xFF;
        headBuffer[1] = (byte) 0xFB;

        byte[] randValue = new byte[4];
        // nextInt(255) + 1 yields 1–255, so the random bytes are never zero.
        randValue[0] = (byte) (random.nextInt(255) + 1);
        randValue[1] = (byte) (random.nextInt(255) + 1);
        randValue[2] = (byte) (random.nextInt(255) + 1);
        randValue[3] = (byte) (random.nextInt(255) + 1);
        headBuffer[2] = randValue[0];
        headBuffer[3] = randValue[1];
        headBuffer[4] = randValue[2];
        headBuffer[5] = randValue[3];

        // 数据内容长度
        byte[] lenbyte = CommandBuilder.intToBytes4(src.length);
        for (int i = 0; i < lenbyte.length; i++) {
            headBuffer[i + 6] = lenbyte[i];
        }
        PrintLog.debug("len: " + PrintLog.toHex(lenbyte));
        // 计算帧头效验
        byte[] sumBuffer = new byte[8];
        // The checksum covers bytes 2–9, the random bytes and the length, but not the FF FB prefix
        // or the payload.
        System.arraycopy(headBuffer, 2, sumBuffer, 0, sumBuffer.length);
        byte[] sumByte = FrameChecksum.checksum(sumBuffer);
        headBuffer[10] = sumByte[0];
        headBuffer[11] = sumByte[1];
        //组合目标字节数组
        byte[] data = new byte[src.length + headBuffer.length];
        System.arraycopy(headBuffer, 0, data, 0, headBuffer.length);
        System.arraycopy(src, 0, data, headBuffer.length, src.length);
        return data;
    }

    /**
     * 将int转换为长度为3的byte数组
     *
     * @return 位数组
     */
    public static byte[] intToBytes3(int value) {
        byte[] src = new byte[3];
        // Big-endian, keeping only the low 24 bits; 70000 (0x011170) becomes 01 11 70.
        src[0] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[2] = (byte) (value & 0xFF);
        return src;
    }

    public static byte[] intToBytes4(int value) {
        // Big-endian; 300 becomes 00 00 01 2C.
        return new byte[] {
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }

    public static Bitmap cropToLineMultiple(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();

        // This band height matches the 24-row bands of bitmapToRaster.
        int lineHeight = 24;
        int n = height / lineHeight;
        int targetHeight = n * lineHeight;

        int remainder = height - targetHeight;
        // Example: height 50 gives n = 2 and remainder 2, so the bitmap is cropped to 48 rows;
        // height 20 gives n = 0 and the source is returned unchanged.
        if (remainder == 0 || n == 0) {
            return src;
        }

        // The result covers the same rows as targetHeight; when the height is already a multiple
        // of 24, or less than one line, the source object itself is returned.
        return Bitmap.createBitmap(src, 0, 0, width, height - remainder);
    }

    /**
     * 将图片转为点阵数据（固定24点行高）；空白行只输出走纸指令，非空白行去掉行尾的空白列
     */
    public static byte[] bitmapToRaster(Bitmap source) {
        byte[] command = null;

        int pixelGray = 0;
        int byteHighIndex = 0;
        int trailingEmptyBytes = 0;
        int imageWidth = source.getWidth();
        int imageHeight = source.getHeight();

        // Each band needs 5 header bytes, 3 bytes per column and 4 tail bytes; width 100 allocates
        // (123) * 3 + 1024 = 1393, well above the 309 used.
        int offset = (imageWidth + 23) * 24 / 8 + 1024;
        byte imageData[] = new byte[offset];

        int count = 0;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1 * 1024 * 1024);

        // 纵向：每次打印24行（每8个像素点位1个字节，共需3个字节）
        for (int k = 0; k <= (imageHeight + 23) / 24 - 1; k++) {
            boolean isEmptyLine = true;// 当前行是否是空白行
            int accordantLineIndex = k * 24;

            imageData[0] = 0x1b;
            imageData[1] = 0x2a;
            imageData[2] = 0x27;
            // The width goes low byte first; it is rewritten below when trailing blank columns are
            // trimmed.
            imageData[3] = (byte) (imageWidth & 0xFF);
            imageData[4] = (byte) (imageWidth >> 8);
            count = 5;

            // 循环输出像素点数据（横向循环）
            for (int m = 0; m <= (imageWidth - 1); m++)
            {
                int multi = 0;
                boolean isEmptyColumn = true;// 当前列是否没有任何打印点
                // Each column takes three bytes for its 24 rows, and the top row of each byte
                // lands in the high bit after the eight shifts.
                for (int l = 0; l <= 2; l++) {
                    for (int j = 0; j <= 7; j++)
                    {
                        // 一个字节的某位代表一个点的打印与否，此行代码用于获得点阵第m列，第n行的点阵值，并按位值生成0表示不打印，1表示打印
                        multi = accordantLineIndex + l * 8 + j;
                        pixelGray = 0xFFFFFF;
                        if (multi < imageHeight) {
                            pixelGray = source.getPixel(m, multi);
                            pixelGray = pixelGray & 0xFFFFFF;
                        }
                        // 由于字节的每一位代表一个点的值，所以需要逐点获得之后组成一个字节值进行打印
                        byteHighIndex = byteHighIndex << 1;
                        // The threshold compares the whole 24-bit RGB value, so red weighs most:
                        // 0xDFFFFF counts as a dot, while 0xE0FFFF does not.
                        if (pixelGray <= 0xE0E0E0) {
                            byteHighIndex = byteHighIndex + 1;// 把像素点转为0和1的数据
                            isEmptyLine = false;
                        }
                    }
                    imageData[count] = (byte) byteHighIndex;
                    count++;
                    if (byteHighIndex != 0) {
                        isEmptyColumn = false;
                    }
                    byteHighIndex = 0;
                }
                // 统计行尾连续的空白列数
                if (isEmptyColumn) {
                    // The count carries over from earlier bands, but any band that is not blank
                    // has a non-empty column that resets it, so the trim below sees only this
                    // band's trailing blanks.
                    trailingEmptyBytes++;
                } else {
                    trailingEmptyBytes = 0;
                }
            }

            if (!isEmptyLine && trailingEmptyBytes > 0) {
                // Trimming removes three bytes per blank trailing column; width 100 with 20 blank
                // trailing columns leaves 80 columns and drops 60 bytes.
                count -= trailingEmptyBytes * 3;
                imageData[3] = (byte) ((imageWidth - trailingEmptyBytes) & 0xFF);
                imageData[4] = (byte) ((imageWidth - trailingEmptyBytes) >> 8);
            }

            // Each printed band ends with a carriage return and the same three-byte feed that a
            // blank band emits on its own.
            imageData[count++] = 0x0D;
            imageData[count++] = 0x1B;
            imageData[count++] = 0x4A;
            imageData[count++] = 0x18;
            if (isEmptyLine) {
                outputStream.write((byte) 0x1b);
                outputStream.write((byte) 0x4A);
                outputStream.write((byte) 0x18);
            } else {
                outputStream.write(imageData, 0, count);
            }
        }

        try {

            // If this fails, an empty array is returned in place of partial output.
            outputStream.flush();
            command = outputStream.toByteArray();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            command = new byte[0];
        }

        return command;
    }

    private static byte[] stringToUtf8(String ori) {
        // Null or empty input gives an empty array; other input is encoded as UTF-8.
        if (TextUtils.isEmpty(ori)) {
            return new byte[0];
        }
        byte[] data = ori.getBytes(StandardCharsets.UTF_8);
        return data;
    }
}

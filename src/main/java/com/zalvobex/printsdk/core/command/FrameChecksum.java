package com.zalvobex.printsdk.core.command;

/**
 * Checksum of an encrypted frame's header: CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) over
 * its 4 random and 4 length bytes, high byte first.
 */
public class FrameChecksum {

    public static byte[] checksum(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}

/*
 * Copies, reverses and renders byte arrays as uppercase hex text, and reads bytes back as unsigned
 * or hex-parsed integers; each method builds a new array, string or number rather than changing
 * its input.
 */
package com.belrifen.dev.utilities;


public class ByteUtility {

    public static final String HEXES = "0123456789ABCDEF";
    public static final String SEPARATOR = ":::";

    /**
     * Copies from startIndex through the last byte, so length 5 and start 2 give three bytes; a
     * start equal to the length gives an empty array.
     */
    public static byte[] copyByteArray(byte[] sourceBytes, int startIndex) {
        int intLength = sourceBytes.length;
        int intResultLength = intLength - startIndex;
        byte byteResult[] = new byte[intResultLength];
        for (int i = startIndex; i < intLength; i++) {
            byteResult[(i - startIndex)] = sourceBytes[i];
        }
        return byteResult;
    }

    /**
     * Both bounds are inclusive, so start 1 and end 3 give three bytes; an endIndex at or past the
     * length returns null.
     */
    public static byte[] copyByteArray(byte[] sourceBytes, int startIndex, int endIndex) {
        int intLength = sourceBytes.length;
        if (endIndex >= intLength) {
            return null;
        }
        int intResultLength = endIndex - startIndex + 1;
        byte byteResult[] = new byte[intResultLength];
        for (int i = startIndex; i <= endIndex; i++) {
            byteResult[(i - startIndex)] = sourceBytes[i];
        }
        return byteResult;
    }

    public static byte[] reverseByteArray(byte[] bites) {
        int intLength = bites.length;
        byte bytesReturn[] = new byte[intLength];
        for (int i = 0; i < intLength; i++) {
            bytesReturn[i] = bites[(intLength - i - 1)];
        }
        return bytesReturn;
    }

    public static String printByteArray(byte[] bytes) {
        return printByteArray(bytes, false);
    }

    /**
     * Each byte becomes two hex digits, high nibble first, with the separator only between bytes:
     * {0x0A, 0xFF} gives "0A:::FF" with the flag, "0AFF" without.
     */
    public static String printByteArray(byte[] bytes, boolean boolSeparator) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if ((boolSeparator) && (i != 0)) {
                stringBuffer.append(":::");
            }
            stringBuffer.append("0123456789ABCDEF".charAt((bytes[i] & 0xF0) >> 4));
            stringBuffer.append("0123456789ABCDEF".charAt(bytes[i] & 0xF));
        }
        return stringBuffer.toString();
    }

    /**
     * Only the low four bits count, so 0x3C gives 'C'.
     */
    public static char printByte(byte bite) {
        return "0123456789ABCDEF".charAt(bite & 0xF);
    }

    public static int getIntValueFromByte(byte bite) {
        // Masking with 0xFF reads the byte as unsigned, so (byte) 0xFF gives 255, not -1.
        return Integer.valueOf(bite & 0xFF).intValue();
    }

    // helpful for hex format bytes
    public static int getIntValueFromByteArray(byte[] bytes) {
        // The bytes are read as one big-endian hex number: {0x01, 0x2C} becomes "012C", then 300.
        return Integer.parseInt(printByteArray(bytes), 16);
    }
}

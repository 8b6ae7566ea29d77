package com.zenmevia.hawk.profiler;

/**
 * The ProfUtil class includes utility methods for
 * profiling-related applications.
 */

public class ProfUtil {
    // Get a big-endian int at offset from the data array.
    //
    public final static int getInt(byte[] data, int offset) {
        // Lower bytes are masked so that sign extension cannot set high bits. For example, 00 00
        // 00 80 gives 128 rather than -128. The top byte needs no mask because its extension bits
        // shift out.
        return ( (data[offset] << 24) | ( (data[offset + 1] & 0xff) << 16) |
                ( (data[offset + 2] & 0xff) << 8) |
                (data[offset + 3] & 0xff));
    }

    // Get an int at offset from the data array.
    // The byte order is chosen with the flag: false reads the bytes
    // in big-endian order, true reads them in little-endian order.
    public final static int getInt(byte[] data, int offset, boolean bigEndian) {
        int value = 0;

        // For example, bytes 01 02 03 04 give 0x01020304 when the flag is false and 0x04030201
        // when it is true.
        if (!bigEndian) {
            value = ( (data[offset] << 24) | ( (data[offset + 1] & 0xff) << 16) |
                    ( (data[offset + 2] & 0xff) << 8) |
                    (data[offset + 3] & 0xff));
        } else {
            value = ( (data[offset + 3] << 24) | ( (data[offset + 2] & 0xff) << 16) |
                    ( (data[offset + 1] & 0xff) << 8) |
                    (data[offset] & 0xff));
        }

          return value;
      }

      // Get a big-endian short (2 byte) value as an integer.
      // The value returned is always positive.
      //
      public final static int getShort(byte[] data, int offset) {
          // The mask keeps the result between 0 and 65535. For example, FF FE gives 65534.
          return ( (data[offset] << 8) | (data[offset + 1] & 0xff)) & 0xffff;
      }

      // Get a short (2 byte) value as an integer.
      // The byte order is chosen with the flag: false reads the bytes
      // in big-endian order, true reads them in little-endian order.
      // The value returned is always positive.
      //
      public final static int getShort(byte[] data, int offset,
                                      boolean bigEndian) {
          int value = 0;

          if (!bigEndian) {
              value = ( (data[offset] << 8) | (data[offset + 1] & 0xff));
          } else {
              value = ( (data[offset + 1] << 8) | (data[offset] & 0xff));
          }

          return (value & 0xffff);
      }

      // Get a String from 'data' starting at 'offset', and the maximum length
      // of the substring.  This method will create a String containing all
      // characters up to a byte with value 0 or the maximum range of
      // the substring,
      // whichever occurs first.
      //
      public final static String getString(byte[] data,
                                           int offset, int range) {
          int index = offset;
          int len = 0;

          // The scan also stops at the end of the array. For example, "END" followed by a zero
          // byte gives "END" with any range of 3 or more.
          while (len < range && index < data.length
                  && data[index++] != (byte) 0) {
              ++len;
          }

          // Bytes are decoded with the platform default charset.
          return new String(data, offset, len);
      }

}

/*
 * Stand-in for the CMC-7 reading engine (a native library that cannot be had here). It reads the
 * CMC-7 line that a JPEG picture carries in its comment segment (COM, 0xFFFE): the 30 digits of
 * the line, its separators (< > :) left out. A picture without such a line reads as null.
 */
package cmc7reader;

public class Cmc7Reader {

    public String read(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return null;
        }
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xFF;
            int length = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
            if (marker == 0xDA || length < 2 || pos + 2 + length > jpeg.length) {
                break; // image data starts, or a broken segment
            }
            if (marker == 0xFE) {
                String digits = new String(jpeg, pos + 4, length - 2).replaceAll("[<>:\\s]", "");
                if (digits.matches("\\d{30}")) {
                    return digits;
                }
            }
            pos += 2 + length;
        }
        return null;
    }
}

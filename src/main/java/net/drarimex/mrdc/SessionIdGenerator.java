package net.drarimex.mrdc;

import java.security.SecureRandom;
import java.util.Random;

/**
 * This class will provide a random string
 */
public class SessionIdGenerator {

    /**
     * 36 symbols, so each generated character carries about 5.17 bits.
     */
    public static final String DATA = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static Random RANDOM = new SecureRandom();

    /**
     * This method will create a <i>random string</i> with specific <i>length</i>
     * @param length The number of characters the string should have
     * @return Returns a random character string
     */
    public static String generate(int length) {
        // A negative length throws here; a length of zero returns an empty string.
        StringBuilder returnValue = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            returnValue.append(DATA.charAt(RANDOM.nextInt(DATA.length())));
        }
        return new String(returnValue);
    }

}

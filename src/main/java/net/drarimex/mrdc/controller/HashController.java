/*
 * Computes MD5 digests of byte arrays as lowercase hex strings and compares them with an expected
 * value. checkHash hashes its input through generateHash and accepts only an exact string match.
 * Both methods log any exception through ServerHandler and return false or null instead of
 * throwing.
 */
package net.drarimex.mrdc.controller;

import android.os.Build;

import java.security.MessageDigest;
import java.util.Objects;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

/**
 * Hash Controller Class
 */
public class HashController {

    private static String TAG() {
        return "SDKmRDC|"+ SDKVersion.getVersion()+"|"+ HashController.class.getName();
    }


    /**
     * Validates file or string integrity by hash
     *
     * @param input - byte array
     * @param hash  - expected hash code
     * @return true - if valid
     */
    public static boolean checkHash(byte[] input, String hash) {

        // The whole condition reduces to input and hash both being non-null; a null for either
        // returns false without hashing.
        if(((Build.VERSION.SDK_INT < Build.VERSION_CODES.N)||(!Objects.isNull(input)))&&(input != null)&&(hash != null)) {
            try {
              String  inputHashTemp = generateHash(input);
                if (inputHashTemp == null) {
                    return false;
                } else {
                    // The comparison is case-sensitive, so an expected hash written in uppercase
                    // hex never matches the lowercase output of generateHash.
                    return inputHashTemp.equals(hash);
                }
            } catch (Exception e) {
                ServerHandler.Log_e(TAG(), "checkHash() Error: " + e.getMessage());
            }
        }
        return false;

    }

    /**
     * Generates file or string hash code
     *
     * @param input - byte array
     * @return - hexadecimal code hash
     */
    public static String generateHash(byte[] input) {

        if(((Build.VERSION.SDK_INT < Build.VERSION_CODES.N)||(!Objects.isNull(input)))&&(input != null)){
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int length = input.length;
            // An empty array skips update, and digest() then returns the MD5 of zero bytes rather
            // than null.
            if (length > 0) {
                md5.update(input, 0, length);
            }

            byte[] md5digest = md5.digest();

            StringBuilder hex = new StringBuilder();
            for (byte b : md5digest) {
                // "%02x" pads each byte to two lowercase hex digits, so 0x0A gives "0a" and -1
                // gives "ff"; the 16 MD5 bytes become a 32-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();

        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "generateHash() Error: " + e.getMessage());
        }
    }
        return null;
    }

}

/*
 * Encrypts and decrypts strings and whole files with AES in CBC mode, using the UTF-8 bytes of the
 * static encPrivateKey as the key. Every operation first calls ServerHandler.initializeKey with
 * the context stored by setContext, then reads the key, builds a new Cipher and runs it. Strings
 * go out as Base64 and come back from Base64. Files are streamed through a CipherOutputStream into
 * a sibling file. Any failure is logged and rethrown as an IOException.
 */
package net.drarimex.mrdc.handler;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

@SuppressWarnings("ALL")
public final class EncrypterUtil {
    /**
     * PKCS5 padding always adds 1 to 16 bytes, so the ciphertext is the input rounded up to the
     * next 16-byte multiple: 5 bytes become 16, and 16 bytes become 32.
     */
    private final static String    TRANSFORMATION                   = "AES/CBC/PKCS5Padding";
    private static final int       IV_LENGTH                        = 16;
    /**
     * Read size for the file copy loops. It does not limit the file size.
     */
    private static final int       DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE = 1024;
    /**
     * Its bytes are used directly as the AES key. A length other than 16, 24 or 32 bytes makes
     * cipher.init throw, which surfaces as an IOException.
     */
    public static String encPrivateKey;
    /**
     * Passed to initializeKey on every call. It stays null until setContext is called.
     */
    private static Context context;

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private EncrypterUtil() {
        throw new AssertionError();
    }

    /**
     * Rebuilt on each call, so the version string is read when a log line is written.
     */
    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + EncrypterUtil.class.getName();
    }

    /**
     * Null input returns null without touching the key. Otherwise the result is Base64 text that
     * decryptData accepts.
     */
    public static String encryptData(final String data) throws IOException {
        if (data == null)
            return null;
        try {
            ServerHandler.getInstance().initializeKey(context);
            final byte[] keyEnc = getEncPrivateKey().getBytes(StandardCharsets.UTF_8);
            final SecretKeySpec keySpec = new SecretKeySpec(keyEnc, 0, keyEnc.length, "AES");
            // A new array of 16 zero bytes is used in every method. Encryption and decryption
            // therefore share the same IV without it being stored with the data.
            final byte[] ivBytes = new byte[IV_LENGTH];
            final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            final byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "encryptData failed! " + e.getLocalizedMessage());
            throw new IOException("Erro ao codificar dados.", e);
        }
    }

    /**
     * Reverses encryptData. Null input returns null.
     */
    public static String decryptData(final String data) throws IOException {
        if (data == null)
            return null;
        try {
            ServerHandler.getInstance().initializeKey(context);
            final byte[] keyEnc = getEncPrivateKey().getBytes(StandardCharsets.UTF_8);
            final SecretKeySpec keySpec = new SecretKeySpec(keyEnc, 0, keyEnc.length, "AES");
            final byte[] ivBytes = new byte[IV_LENGTH];
            final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // A wrong key, or text not produced by encryptData, makes doFinal fail its padding
            // check; that error becomes an IOException.
            final byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted);
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "decryptData failed! " + e.getLocalizedMessage());
            throw new IOException("Erro ao decodificar dados.", e);
        }
    }

    /**
     * Encrypts the file in place: it writes the ciphertext to a temporary file, then puts that
     * file at the original path.
     */
    public static void encryptImage(final String dataFileInPath) throws IOException {
        final File inFile = new File(dataFileInPath);
        // Fixed name in the same directory, so an existing file called tempE there is overwritten.
        final File outFile = new File(inFile.getParent(), "tempE");
        InputStream in = null;
        OutputStream out = null;
        try {
            ServerHandler.getInstance().initializeKey(context);
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);
            final byte[] keyEnc = getEncPrivateKey().getBytes();
            final SecretKeySpec keySpec = new SecretKeySpec(keyEnc, 0, keyEnc.length, "AES");
            final byte[] ivBytes = new byte[IV_LENGTH];
            final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // From here on, out is the cipher stream. Closing it also closes the wrapped
            // FileOutputStream.
            out = new CipherOutputStream(out, cipher);
            {
                int block;
                final byte[] buffer = new byte[DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE];
                // Copies until read returns -1. Each block is encrypted as it passes through the
                // cipher stream.
                while ((block = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, block);
                }
            }
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "encryptImage failed! " + e.getLocalizedMessage());
            throw new IOException("Erro ao codificar imagem.", e);
        } finally {
            if (in != null) in.close();
            // Closing the cipher stream writes the final padded block. This must happen before the
            // file swap below, or the swapped-in file would be truncated.
            if (out != null) out.close();
        }
        // Only a complete encryption replaces the original file
        inFile.delete();
        outFile.renameTo(inFile);
    }

    /**
     * Decrypts into a sibling file called dataFileOutName and leaves the encrypted input file
     * untouched.
     */
    public static File decryptImage(final String dataFileInPath, final String dataFileOutName) throws IOException {
        final File inFile = new File(dataFileInPath);
        final File outFile = new File(inFile.getParent(), dataFileOutName);
        InputStream in = null;
        OutputStream out = null;
        try {
            ServerHandler.getInstance().initializeKey(context);
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);
            final byte[] keyEnc = getEncPrivateKey().getBytes();
            final SecretKeySpec keySpec = new SecretKeySpec(keyEnc, 0, keyEnc.length, "AES");
            final byte[] ivBytes = new byte[IV_LENGTH];
            final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            out = new CipherOutputStream(out, cipher);
            {
                int block;
                final byte[] buffer = new byte[DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE];
                while ((block = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, block);
                }
            }
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "decryptImage failed! " + e.getLocalizedMessage());
            throw new IOException("Erro ao decodificar imagem.", e);
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
        // Returned only when decryption did not throw. The caller owns the file and must delete it
        // when done.
        return outFile;
    }

    public static String getEncPrivateKey() {
        return encPrivateKey;
    }

    public static void setContext(Context cxt) {
        context = cxt;
    }

}

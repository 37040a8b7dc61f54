/*
 * Splits a file into numbered chunk files in its own directory, and reconstructs the list of chunk
 * names from a file's size. It also concatenates chunk files back into one file and deletes a list
 * of files. createChunks and appendChunks use the same naming and the same 100000-byte chunk size,
 * so their lists match for the same file.
 */
package net.drarimex.mrdc.handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

@SuppressWarnings("ALL")
public final class ImageUtil {
    /**
     * Chunk size in bytes. createChunks, appendChunks and mergeFiles all depend on it.
     */
    public static final int sizeOfFiles = 100000;
    private static final String TAG = "SDKmRDC|" + SDKVersion.getVersion() + "|" + ImageUtil.class.getName();

    public static List<File> createChunks(final File inFile) throws IOException {
        // Chunk numbering starts at 1, so the first chunk is named with the suffix .001.
        int chunkNum = 1, chunkSize = sizeOfFiles, num;
        final byte[] tempBuffer = new byte[chunkSize];
        File outFile;
        final List<File> chunksFile = new ArrayList<File>();
        final String inFileName = inFile.getName();
        try (final InputStream inStream = new FileInputStream(inFile);
             final BufferedInputStream bufferedInputStream = new BufferedInputStream(inStream)) {
            // Stops when read returns -1 at end of input. An empty file therefore produces an
            // empty list.
            while ((num = bufferedInputStream.read(tempBuffer)) > 0) {
                // %03d zero-pads to three digits. Chunk 1000 gets a four-digit suffix, which is
                // still unique.
                final String outFileName = String.format("%s.%03d", inFileName, chunkNum++);
                outFile = new File(inFile.getParent(), outFileName);
                try (final FileOutputStream filePart = new FileOutputStream(outFile)) {
                    filePart.write(tempBuffer, 0, num);
                }
                chunksFile.add(outFile);
            }
        }
        return chunksFile;
    }


    /**
     * Adds the expected chunk names to the given list and returns that same list. It does not
     * check whether the chunk files exist.
     */
    public static List<File> appendChunks(final File inFile, final List<File> listChunksFiles) {
        final String inFileName = inFile.getName();
        final long fileSizeOrigin = inFile.length();
        // Ceiling division. A 250000-byte file gives 2 full chunks plus a remainder of 50000, so n
        // is 3 and the names run from .001 to .003.
        long n = fileSizeOrigin / sizeOfFiles;
        if (fileSizeOrigin % sizeOfFiles != 0) n = n + 1;
        for (long i = 1; i <= n; i++) {
            final String outFileName = String.format("%s.%03d", inFileName, i);
            ServerHandler.Log_d(TAG, "listing: " + outFileName);
            final File outFile = new File(inFile.getParent(), outFileName);
            listChunksFiles.add(outFile);
        }
        return listChunksFiles;
    }

    /**
     * Concatenates the chunks in list order into a file named newFile in the first chunk's
     * directory. Any existing newFile is overwritten.
     */
    public static File mergeFiles(final List<File> listChunksFiles) throws IOException {
        if (listChunksFiles.size() > 0) {
            final File newFile = new File(listChunksFiles.get(0).getParent(), "newFile");
            try (final OutputStream out = new FileOutputStream(newFile)) {
                for (final File fileChunk : listChunksFiles) {
                    final byte[] buffer = new byte[sizeOfFiles];
                    try (final InputStream in = new FileInputStream(fileChunk)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
            return newFile;
        } else {
            // An empty list produces no output file, so callers must handle null.
            return null;
        }
    }

    /**
     * Deletes each file without checking the result. Missing files are simply skipped.
     */
    public static void deleteAllFiles(final List<File> listChunksFiles) {
        for (final File fileChunk : listChunksFiles) {
            fileChunk.delete();
        }
    }



}

/*
 * Runs the java.util.zip Deflater and Inflater over the first len bytes of a buffer; each call
 * makes its own engine and ends it before returning.
 */
package org;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compresses the part of a message after its header (zlib), and back.
 */
public class Compress {

    public byte[] compressData(byte[] data, int len) {
        Deflater deflater = new Deflater();
        deflater.setInput(data, 0, len);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(len);
        byte[] buf = new byte[1024];
        // Each pass yields at most 1024 bytes; since finish() was called, looping until finished
        // gathers the whole stream.
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** Null when the data is not zlib data. */
    public byte[] deCompressData(byte[] data, int len) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, 0, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream(len * 2);
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // A pass that yields nothing while it wants more input or a dictionary cannot move
                // on, so cut-off or dictionary data returns null instead of looping forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            // end() runs on every path, the early returns included, and frees the engine's native
            // memory.
            inflater.end();
        }
        return out.toByteArray();
    }
}

/*
 * Compresses and restores whole byte arrays with GZIP, entirely in memory.
 */
package com.baidu.bbalbscesium.transform.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of cache contents.
 */
public class Compressor {

    public byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try block closes the GZIP stream, which writes the trailer, before toByteArray runs;
        // reading the bytes any earlier would give an incomplete stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    public byte[] decompress(byte[] data) throws IOException {
        // Data without a GZIP header makes this constructor throw a ZipException, which is an
        // IOException.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream. Reading in 8192-byte chunks means the
            // original size never has to be known.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}

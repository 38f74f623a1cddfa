/*
 * Adapts a Zstandard decoder to CompressorInputStream, forwarding calls to it and adding each
 * read's byte total to the statistics kept by the base class.
 */
package org.apache.commons.compress.compressors.zstandard;

import com.github.luben.zstd.ZstdInputStream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.compress.utils.InputStreamStatistics;

public class ZstdCompressorInputStream extends CompressorInputStream implements InputStreamStatistics {
    private ZstdInputStream b;

    public ZstdCompressorInputStream(final InputStream in) throws IOException {
        this.b = new ZstdInputStream(in);
    }

    @Override
    public int available() throws IOException {
        return b.available();
    }

    @Override
    public void close() throws IOException {
        b.close();
    }

    @Override
    public synchronized void mark(final int readlimit) {
        b.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return b.markSupported();
    }

    @Override
    public int read() throws IOException {
        final int ret = b.read();
        // A single-byte read adds one to the count, or nothing at end of stream.
        count(ret == -1 ? 0 : 1);
        return ret;
    }

    @Override
    public int read(final byte[] b) throws IOException {
        // Routes through the three-argument read so the zero-length check and the counting sit in
        // one place.
        return read(b, 0, b.length);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        // A zero-length request returns 0, as the InputStream contract requires, without calling
        // the decoder or changing the count.
        if (len == 0) {
            return 0;
        }
        final int ret = this.b.read(b, off, len);
        count(ret);
        return ret;
    }

    @Override
    public synchronized void reset() throws IOException {
        b.reset();
    }

    @Override
    public long skip(final long n) throws IOException {
        // Skipping bypasses count, so skipped bytes do not appear in the read statistics.
        return IOUtils.skip(b, n);
    }

    @Override
    public String toString() {
        return b.toString();
    }
}

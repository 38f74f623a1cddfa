package org.apache.commons.compress.compressors.brotli;

import java.io.IOException;

import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.compress.utils.InputStreamStatistics;
import org.brotli.dec.BrotliInputStream;

public class BrotliCompressorInputStream extends CompressorInputStream implements
    InputStreamStatistics {

    private BrotliInputStream b;

    @Override
    public int available() {
        return b.available();
    }

    @Override
    public void close() {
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
    public int read() {
        final int ret = b.read();
        count(ret == -1 ? 0 : 1);
        return ret;
    }

    @Override
    public int read(final byte[] b) {
        return this.b.read(b);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) {
        final int ret = this.b.read(b, off, len);
        count(ret);
        return ret;
    }

    @Override
    public synchronized void reset() {
        b.reset();
    }

    @Override
    public long skip(final long n) throws IOException {
        return IOUtils.skip(b, n);
    }

    @Override
    public String toString() {
        return b.toString();
    }
}

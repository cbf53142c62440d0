/*
 * Counts the bytes of an HTTP entity as it is written out and hands the running total to a
 * ProgressListener. writeTo wraps the destination stream in a fresh CountingOutputStream and lets
 * the wrapped entity write through it. The count therefore starts at zero on every writeTo call,
 * and the listener is called on whichever thread sends the entity.
 */
package com.zentetix.miauploader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps a request entity and reports to the listener, after each write while the entity is sent,
 * how many bytes have been written so far.
 */
public class CustomHttpEntityWrapper extends HttpEntityWrapper {

    private final ProgressListener listener;

    public CustomHttpEntityWrapper(HttpEntity wrapped, ProgressListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        /**
         * Overridden because FilterOutputStream's own array write goes byte by byte; here the
         * slice is passed on whole and the total grows by len, so writes of 4096 and then 100
         * bytes report 4096, then 4196.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }
}

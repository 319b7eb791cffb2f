/* Stand-in (stubs/): easystream OutputStreamToInputStream, written from CRPD's callers; not the vendor's code. */
package com.gc.iotools.stream.os;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * An OutputStream whose written bytes are handed, on another thread, to {@link #doRead(InputStream)}
 * as an InputStream. {@link #close()} ends the written data and waits until doRead has returned;
 * an exception thrown by doRead surfaces from close() as an IOException.
 *
 * @param <T> what doRead returns
 */
public abstract class OutputStreamToInputStream<T> extends OutputStream {

    private final PipedOutputStream sink = new PipedOutputStream();
    private final FutureTask<T> reading;
    private boolean closed;

    public OutputStreamToInputStream() {
        final PipedInputStream source;
        try {
            source = new PipedInputStream(sink, 64 * 1024);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        reading = new FutureTask<>(() -> {
            try (InputStream in = source) {
                return doRead(in);
            }
        });
        Thread thread = new Thread(reading, "OutputStreamToInputStream");
        thread.setDaemon(true);
        thread.start();
    }

    protected abstract T doRead(InputStream istream) throws Exception;

    @Override
    public void write(int b) throws IOException {
        sink.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        sink.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        sink.flush();
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        sink.close();
        try {
            reading.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        }
    }
}

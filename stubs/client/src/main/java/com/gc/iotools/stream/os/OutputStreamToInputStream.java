/* Stand-in (stubs/): easystream OutputStreamToInputStream, written from CRPD's callers; not the vendor's code. */
package com.gc.iotools.stream.os;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An OutputStream whose written bytes are handed, on another thread, to {@link #doRead(InputStream)}
 * as an InputStream. The reading task starts when the object is constructed. {@link #close()} ends
 * the written data (doRead then sees end of stream) and waits until doRead has returned; an
 * exception thrown by doRead surfaces from close() (or from a later write) as an IOException.
 *
 * @param <T> what doRead returns
 */
public abstract class OutputStreamToInputStream<T> extends OutputStream {

    private static final int BUFFER_SIZE = 64 * 1024;

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "OutputStreamToInputStream-" + THREAD_COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition changed = lock.newCondition();

    /** ring buffer shared by the writer and the reading task; guarded by lock. */
    private final byte[] buffer = new byte[BUFFER_SIZE];
    private int head;
    private int count;
    /** set by close(): no more bytes will be written. */
    private boolean writeClosed;
    /** set when doRead has finished (or closed its stream): written bytes are no longer consumed. */
    private boolean readDone;
    private Throwable readFailure;

    private final Future<T> result;

    public OutputStreamToInputStream() {
        result = EXECUTOR.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    return doRead(new PipeInputStream());
                } catch (Exception | Error e) {
                    lock.lock();
                    try {
                        readFailure = e;
                    } finally {
                        lock.unlock();
                    }
                    throw e;
                } finally {
                    finishReading();
                }
            }
        });
    }

    /**
     * Consumes the bytes written to this stream. Runs on another thread; the stream ends when this
     * OutputStream is closed.
     */
    protected abstract T doRead(InputStream istream) throws Exception;

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        lock.lock();
        try {
            while (len > 0) {
                if (writeClosed) {
                    throw new IOException("Stream closed");
                }
                if (readDone) {
                    throw readerGone();
                }
                if (count == buffer.length) {
                    awaitChange();
                    continue;
                }
                int tail = (head + count) % buffer.length;
                int n = Math.min(len, Math.min(buffer.length - count, buffer.length - tail));
                System.arraycopy(b, off, buffer, tail, n);
                count += n;
                off += n;
                len -= n;
                changed.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits until the reading task has taken every byte written so far (or has finished).
     */
    @Override
    public void flush() throws IOException {
        lock.lock();
        try {
            while (count > 0 && !readDone) {
                awaitChange();
            }
            if (readFailure != null && !writeClosed) {
                throw readerGone();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Ends the data seen by doRead and waits until doRead has returned.
     *
     * @throws IOException if doRead threw an exception (as the cause), or if waiting is interrupted
     */
    @Override
    public void close() throws IOException {
        lock.lock();
        try {
            if (writeClosed) {
                return;
            }
            writeClosed = true;
            changed.signalAll();
        } finally {
            lock.unlock();
        }
        try {
            result.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            InterruptedIOException ie = new InterruptedIOException("Interrupted while waiting for doRead to finish");
            ie.initCause(e);
            throw ie;
        } catch (ExecutionException e) {
            throw new IOException("doRead failed: " + e.getCause(), e.getCause());
        }
    }

    private IOException readerGone() {
        if (readFailure != null) {
            return new IOException("doRead failed: " + readFailure, readFailure);
        }
        return new IOException("doRead finished before all data was written");
    }

    /** must hold lock. */
    private void awaitChange() throws InterruptedIOException {
        try {
            changed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            InterruptedIOException ie = new InterruptedIOException();
            ie.initCause(e);
            throw ie;
        }
    }

    private void finishReading() {
        lock.lock();
        try {
            readDone = true;
            changed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /** The reading end handed to doRead. */
    private final class PipeInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (b == null) {
                throw new NullPointerException();
            }
            if (off < 0 || len < 0 || len > b.length - off) {
                throw new IndexOutOfBoundsException();
            }
            if (len == 0) {
                return 0;
            }
            lock.lock();
            try {
                while (count == 0) {
                    if (readDone) {
                        throw new IOException("Stream closed");
                    }
                    if (writeClosed) {
                        return -1;
                    }
                    awaitChange();
                }
                int n = Math.min(len, Math.min(count, buffer.length - head));
                System.arraycopy(buffer, head, b, off, n);
                head = (head + n) % buffer.length;
                count -= n;
                changed.signalAll();
                return n;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int available() {
            lock.lock();
            try {
                return count;
            } finally {
                lock.unlock();
            }
        }

        /** Closing the reading end early makes further writes fail. */
        @Override
        public void close() {
            finishReading();
        }
    }
}

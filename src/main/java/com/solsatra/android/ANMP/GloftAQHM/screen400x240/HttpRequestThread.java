/*
 * Performs one HTTP GET or POST at a time on a background thread and leaves the body text in the
 * public response field. A caller starts a request with connectGet or connectPost, polls
 * isInProgress, and reads response once it turns false. A new request first waits for the running
 * one, up to timeoutMs, cancelling it if time runs out. cancel() is the shared cleanup: it closes
 * the streams and connection and clears the in-progress flag, and run() always ends with it.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

import com.solsatra.android.util.AppContext;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import platform.api.net.ConnectionFactory;
import platform.api.net.HttpChannel;

public final class HttpRequestThread implements Runnable {
    /**
     * Read once from Config when this class loads; the value is in milliseconds.
     */
    private static final long timeoutMs = Config.requestTimeoutMs;
    public String response;
    private Thread thread = null;
    private HttpChannel connection = null;
    private InputStream input = null;
    private OutputStream output = null;
    private String url = null;
    private String body = null;
    private boolean isPost = false;
    /**
     * Set by the connect methods before the thread starts and cleared only by cancel() or by
     * run(); callers poll this flag.
     */
    private boolean inProgress = false;
    /**
     * Tells the worker thread to stop; run() checks it before connecting, after the response code,
     * and before each read.
     */
    private boolean cancelled = false;
    private long startTime = 0;

    public static final InputStream loadResource(Class cls, String str) {
        return AppContext.getResourceAsStream(str);
    }

    private synchronized void cancel() {
        // The cancelled flag makes repeated calls no-ops until a connect method resets it.
        if (!this.cancelled) {
            this.cancelled = true;
            if (this.connection != null) {
                // Each close has its own try block, so a failure or null stream in one still lets
                // the others close.
                try {
                    synchronized (this.connection) {
                        this.input.close();
                    }
                } catch (Exception e) {
                }
                try {
                    synchronized (this.connection) {
                        this.connection.close();
                    }
                } catch (Exception e2) {
                }
                try {
                    synchronized (this.output) {
                        this.output.close();
                    }
                } catch (Exception e3) {
                }
                this.output = null;
            }
            this.input = null;
            this.connection = null;
            this.inProgress = false;
            this.thread = null;
        }
    }

    public final void reset() {
        // cancel() leaves response untouched, so it is cleared here separately; a finished
        // request's body survives until the next reset.
        cancel();
        this.response = null;
    }

    public final boolean isInProgress() {
        return this.inProgress;
    }

    public final void connectGet(String str, String str2) {
        AdUtils.logMessage(new StringBuffer().append("CONNECT TO SERVER").append(str).append(str2).toString());
        // The old thread is captured first, because cancel() sets the thread field to null.
        Thread previous = this.thread;
        this.isPost = false;
        this.startTime = System.currentTimeMillis();
        // Polls every 50 ms while a request runs. With the default 5000 ms timeout, a request
        // still running after 5 s is cancelled, which clears inProgress and ends the loop.
        while (this.inProgress) {
            try {
                if (System.currentTimeMillis() - this.startTime > timeoutMs) {
                    cancel();
                }
                synchronized (this) {
                    wait(50L);
                }
            } catch (Exception e) {
            }
        }
        if (previous != null) {
            try {
                // Joining makes sure the old worker has fully exited before its fields are reused.
                previous.join();
            } catch (Exception e3) {
            }
        }
        // reset() sets cancelled to true, so the flags are set again afterwards in this order;
        // otherwise the new thread would see cancelled and quit at once.
        reset();
        this.inProgress = true;
        this.cancelled = false;
        // For GET the two arguments are joined into one URL; for POST they stay separate as URL
        // and body.
        this.url = new StringBuffer().append(str).append(str2).toString();
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void connectPost(String str, String str2) {
        AdUtils.logMessage(new StringBuffer().append("CONNECT TO SERVER").append(str).append("\t").append(str2).toString());
        Thread previous = this.thread;
        this.isPost = true;
        this.startTime = System.currentTimeMillis();
        while (this.inProgress) {
            try {
                if (System.currentTimeMillis() - this.startTime > timeoutMs) {
                    cancel();
                }
                synchronized (this) {
                    wait(50L);
                }
            } catch (Exception e) {
            }
        }
        if (previous != null) {
            try {
                previous.join();
            } catch (Exception e3) {
            }
        }
        reset();
        this.inProgress = true;
        this.cancelled = false;
        this.url = str;
        // body is used only when isPost is true; GET leaves an older body in place.
        this.body = str2;
        this.thread = new Thread(this);
        this.thread.start();
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.url == null) {
            cancel();
            this.inProgress = false;
            return;
        }
        if (this.isPost && this.body == null) {
            cancel();
            this.inProgress = false;
            return;
        }
        try {
            // Catches a cancel that arrived between thread start and connection open.
            if (this.cancelled) {
                this.inProgress = false;
                return;
            }
            this.connection = (HttpChannel) ConnectionFactory.open(this.url);
            if (this.isPost) {
                this.connection.setRequestMethod("POST");
            } else {
                this.connection.setRequestMethod("GET");
            }
            this.connection.setRequestProperty("Connection", "close");
            if (this.isPost) {
                this.connection.setRequestProperty("Content-Type", "application/json");
                String str = this.body;
                // getBytes() uses the platform default charset, and Content-Length counts those
                // bytes, not characters.
                byte[] bodyBytes = str.getBytes();
                this.connection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
                this.output = this.connection.openOutputStream();
                this.output.write(bodyBytes, 0, bodyBytes.length);
                this.output.flush();
            }
            // Any status other than 200 ends the request with response still null, because the
            // connect method reset it.
            if (this.connection.getResponseCode() != 200) {
                cancel();
                this.inProgress = false;
                return;
            }
            if (this.cancelled) {
                this.inProgress = false;
                return;
            }
            // Opening the stream under the connection lock keeps it from overlapping cancel(),
            // which closes the input under the same lock.
            synchronized (this.connection) {
                this.input = this.connection.openInputStream();
            }
            Thread.yield();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads in 16-byte chunks and checks cancelled before each chunk, so a cancel stops
            // the transfer within one chunk.
            byte[] buffer = new byte[16];
            int read = 0;
            while (read != -1) {
                if (this.cancelled) {
                    this.inProgress = false;
                    return;
                }
                read = this.input.read(buffer, 0, 16);
                if (read != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    // The body is decoded with the default charset; the return still runs the
                    // finally block, which clears inProgress and tells pollers the response is
                    // ready.
                    this.response = byteArrayOutputStream.toString();
                    byteArrayOutputStream.toByteArray();
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception leaves response null; only inProgress is cleared, then finally cleans
            // up.
            this.inProgress = false;
        } finally {
            // Every exit from the try block, including the early returns, passes through cancel(),
            // so the connection and streams are released and thread is cleared.
            cancel();
        }
    }
}

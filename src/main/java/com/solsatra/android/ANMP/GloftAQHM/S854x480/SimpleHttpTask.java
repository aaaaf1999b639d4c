/*
 * Performs one HTTP GET or POST at a time on its own worker thread over the platform's HttpLink,
 * and leaves the body in response. A start method waits for any running request, forcing a cancel
 * once timeoutMs has passed, joins the earlier worker, resets and starts a new thread on run. run
 * sends the request, with a JSON content type for POST, and reads the body on a 200 status. There
 * is no failure flag: a failed request is seen as response staying null. cancel closes the streams
 * and link once per request and clears inProgress, and run always ends with it.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import platform.base.net.ConnectionFactory;
import platform.base.net.HttpLink;

public final class SimpleHttpTask implements Runnable
{
    /**
     * Copied from Config.connectTimeoutMs when the class loads, 5000 ms with the shown defaults;
     * it limits only how long a start method waits for an earlier request.
     */
    private static final long timeoutMs;
    private long startTime;
    private Thread worker;
    private String url;
    private HttpLink connection;
    private InputStream input;
    private OutputStream output;
    private String postBody;
    public String response;
    private boolean isPost;
    private boolean inProgress;
    private boolean cancelled;
    
    static {
        timeoutMs = Config.connectTimeoutMs;
    }
    
    public SimpleHttpTask() {
        super();
        this.worker = null;
        this.connection = null;
        this.input = null;
        this.output = null;
        this.isPost = false;
        this.inProgress = false;
        this.cancelled = false;
    }
    
    public static final InputStream openResource(Class c, String path) {
        return com.solsatra.android.common.AppContext.getResourceAsStream(path);
    }
    
    /**
     * Each close is in its own try, so a null input or output, which makes the synchronized
     * statement throw, is skipped and the next step still runs.
     */
    private synchronized void cancel() {
        if (!this.cancelled) {
            this.cancelled = true;
            if (this.connection != null) {
                try {
                    synchronized (this.connection) {
                        this.input.close();
                    }
                }
                catch (Exception ex) {}
                try {
                    synchronized (this.connection) {
                        this.connection.close();
                    }
                }
                catch (Exception ex2) {}
                try {
                    synchronized (this.output) {
                        this.output.close();
                    }
                }
                catch (Exception ex3) {}
                this.output = null;
            }
            this.input = null;
            this.connection = null;
            this.inProgress = false;
            this.worker = null;
        }
    }
    
    /**
     * After a request that has already been cancelled, only response is cleared.
     */
    public final void reset() {
        this.cancel();
        this.response = null;
    }
    
    /**
     * Lets callers poll for completion instead of blocking in a start method.
     */
    public final boolean isInProgress() {
        return this.inProgress;
    }
    
    /**
     * Blocks the caller while an earlier request runs, polling every 50 ms. It forces a cancel
     * once timeoutMs has passed since this call. The URL is base followed by path.
     */
    public final void startGet(final String base, final String path) {
        com.solsatra.android.ANMP.GloftAQHM.AdsBannerController.logMessage(new StringBuffer().append("CONNECT TO SERVER").append(base).append(path).toString());
        this.isPost = false;
        this.startTime = System.currentTimeMillis();
        final Thread previous = this.worker;
        while (this.inProgress) {
            try {
                // For example, if the earlier request is still running 5000 ms after this call,
                // cancel is forced; it clears inProgress, so the loop ends on the next check.
                if (System.currentTimeMillis() - this.startTime > SimpleHttpTask.timeoutMs) {
                    this.cancel();
                }
                synchronized (this) {
                    this.wait(50L);
                }
            }
            catch (Exception ex) {}
        }
        // Joins the earlier worker, also one a timeout cancelled, before the new request starts.
        if (previous != null) {
            try {
                previous.join();
            }
            catch (Exception ex3) {}
        }
        // reset comes after the join so the old thread cannot write response once it has been
        // cleared.
        this.reset();
        this.inProgress = true;
        this.cancelled = false;
        this.url = new StringBuffer().append(base).append(path).toString();
        (this.worker = new Thread(this)).start();
    }
    
    /**
     * Same wait, timeout and join as startGet; the log line joins url and body with a tab.
     */
    public final void startPost(final String url, final String postBody) {
        com.solsatra.android.ANMP.GloftAQHM.AdsBannerController.logMessage(new StringBuffer().append("CONNECT TO SERVER").append(url).append("\t").append(postBody).toString());
        this.isPost = true;
        this.startTime = System.currentTimeMillis();
        final Thread previous = this.worker;
        while (this.inProgress) {
            try {
                if (System.currentTimeMillis() - this.startTime > SimpleHttpTask.timeoutMs) {
                    this.cancel();
                }
                synchronized (this) {
                    this.wait(50L);
                }
            }
            catch (Exception ex) {}
        }
        if (previous != null) {
            try {
                previous.join();
            }
            catch (Exception ex3) {}
        }
        this.reset();
        this.inProgress = true;
        this.cancelled = false;
        this.url = url;
        this.postBody = postBody;
        (this.worker = new Thread(this)).start();
    }
    
    /**
     * Returns early without a response when url or a POST body is missing, or when a cancel is
     * seen before connecting, after the status, or between reads.
     */
    @Override
    public final void run() {
        if (this.url == null) {
            this.cancel();
            this.inProgress = false;
            return;
        }
        if (this.isPost && this.postBody == null) {
            this.cancel();
            this.inProgress = false;
            return;
        }
        try {
            if (this.cancelled) {
                this.inProgress = false;
                return;
            }
            this.connection = ConnectionFactory.open(this.url);
            if (this.isPost) {
                this.connection.setRequestMethod("POST");
            }
            else {
                this.connection.setRequestMethod("GET");
            }
            this.connection.setRequestProperty("Connection", "close");
            if (this.isPost) {
                // The body is sent unchanged, with no prefix, and encoded with the platform
                // default charset.
                this.connection.setRequestProperty("Content-Type", "application/json");
                final String postBody = this.postBody;
                final byte[] bodyBytes = postBody.getBytes();
                this.connection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
                (this.output = this.connection.openOutputStream()).write(bodyBytes, 0, bodyBytes.length);
                this.output.flush();
            }
            // Any status other than 200 ends the request without reading the body, so response
            // stays null.
            if (this.connection.getResponseCode() != 200) {
                this.cancel();
                this.inProgress = false;
                return;
            }
            if (this.cancelled) {
                this.inProgress = false;
                return;
            }
            synchronized (this.connection) {
                this.input = this.connection.openInputStream();
            }
            Thread.yield();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] array = new byte[16];
            int n = 0;
            while (n != -1) {
                if (this.cancelled) {
                    this.inProgress = false;
                    return;
                }
                // Exactly the n bytes read are written, so zero bytes in the body are kept.
                n = this.input.read(array, 0, 16);
                if (n == -1) {
                    break;
                }
                byteArrayOutputStream.write(array, 0, n);
            }
            this.response = byteArrayOutputStream.toString();
            byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            this.inProgress = false;
        }
        finally {
            // On success this call is what clears inProgress and closes the streams and link.
            this.cancel();
        }
    }
}

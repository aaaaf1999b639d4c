/*
 * Performs one HTTP GET or POST at a time on its own worker thread using HttpURLConnection, and
 * leaves the outcome in public fields for polling callers. startGet or startPost waits for any
 * running request, resets the state and starts a thread that runs run. run sends the request,
 * reads the body in 16-byte chunks into response, and sets failed, error, responseCode,
 * responseMessage and responseDate. cancel is the single shutdown path: it closes the streams and
 * connection once per request and clears inProgress, and run always ends by calling it.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUrlTask implements Runnable
{
    private Thread worker;
    /**
     * When true, a POST body is sent as "b=" followed by postBody; GET requests ignore it.
     */
    private boolean prefixBody;
    private String url;
    private HttpURLConnection connection;
    private InputStream input;
    private OutputStream output;
    private String postBody;
    /**
     * Null until a 200 response has been read to the end; reset clears it before each new request.
     */
    public String response;
    private boolean isPost;
    public boolean failed;
    public int responseCode;
    public String responseMessage;
    /**
     * Taken from HttpURLConnection.getDate, which gives 0 when the response has no Date header.
     */
    public long responseDate;
    public Exception error;
    /**
     * True from the start of a request until cancel runs or run takes a failure path; the start
     * methods poll it.
     */
    private boolean inProgress;
    /**
     * Guards cancel so its cleanup runs at most once per request; the start methods clear it for
     * each new one.
     */
    private boolean cancelled;
    
    /**
     * Uses the "b=" body prefix by default.
     */
    public HttpUrlTask() {
        this(true);
    }
    
    public HttpUrlTask(final boolean prefixBody) {
        super();
        this.worker = null;
        this.connection = null;
        this.input = null;
        this.output = null;
        this.isPost = false;
        this.failed = false;
        this.responseDate = 0L;
        this.error = null;
        this.inProgress = false;
        this.cancelled = false;
        this.prefixBody = prefixBody;
    }
    
    public static final InputStream openResource(Class c, String path) {
        return com.solsatra.android.common.AppContext.getResourceAsStream(path);
    }
    
    /**
     * Closes input, then disconnects, then closes output, each in its own try so that one failure
     * does not skip the others; only the last exception is kept in error. output is closed only
     * while a connection exists, but input, connection, inProgress and worker are cleared in every
     * first call.
     */
    private synchronized void cancel() {
        if (!this.cancelled) {
            this.cancelled = true;
            if (this.connection != null) {
                if (this.input != null) {
                    try {
                        synchronized (this.connection) {
                            this.input.close();
                        }
                    }
                    catch (Exception error) {
                        this.error = error;
                    }
                }
                if (this.connection != null) {
                    try {
                        synchronized (this.connection) {
                            this.connection.disconnect();
                        }
                    }
                    catch (Exception error2) {
                        this.error = error2;
                    }
                }
                if (this.output != null) {
                    try {
                        synchronized (this.output) {
                            this.output.close();
                        }
                    }
                    catch (Exception error3) {
                        this.error = error3;
                    }
                }
                this.output = null;
            }
            this.input = null;
            this.connection = null;
            this.inProgress = false;
            this.worker = null;
        }
    }
    
    /**
     * Once a request has already been cancelled, which run does in its finally block, the cancel
     * here does nothing and only response is cleared.
     */
    public final void reset() {
        this.cancel();
        this.response = null;
    }
    
    /**
     * Waits without a time limit while an earlier request runs, polling every 50 ms. The URL is
     * base followed by path.
     */
    public final void startGet(final String base, final String path) {
        this.isPost = false;
        // There is no upper bound on this wait: a request that never finishes keeps the caller
        // blocked.
        while (this.inProgress) {
            try {
                synchronized (this) {
                    this.wait(50L);
                }
            }
            catch (Exception error) {
                this.error = error;
            }
        }
        // reset runs before cancelled is cleared, so a request already shut down is not closed
        // twice, and the old response is gone before the new thread starts.
        this.reset();
        this.inProgress = true;
        this.cancelled = false;
        this.url = new StringBuffer().append(base).append(path).toString();
        this.failed = false;
        (this.worker = new Thread(this)).start();
    }
    
    /**
     * Sends postBody to url; it waits for an earlier request just as startGet does.
     */
    public final void startPost(final String url, final String postBody) {
        this.isPost = true;
        while (this.inProgress) {
            try {
                synchronized (this) {
                    this.wait(50L);
                }
            }
            catch (Exception error) {
                this.error = error;
            }
        }
        this.reset();
        this.inProgress = true;
        this.cancelled = false;
        this.url = url;
        this.postBody = postBody;
        // Joins a worker that is still recorded, so the earlier thread has ended before the new
        // one is started.
        if (this.worker != null) {
            try {
                this.worker.join();
            }
            catch (Exception error2) {
                this.error = error2;
            }
        }
        this.failed = false;
        (this.worker = new Thread(this)).start();
    }
    
    /**
     * Each failure before the request is sent sets failed and clears inProgress; a cancel seen at
     * any check point ends quietly with failed left false.
     */
    @Override
    public final void run() {
        if (this.url == null) {
            this.cancel();
            this.failed = true;
            this.inProgress = false;
            return;
        }
        if (this.isPost && this.postBody == null) {
            this.cancel();
            this.failed = true;
            this.inProgress = false;
            return;
        }
        try {
            this.failed = false;
            if (this.cancelled) {
                this.inProgress = false;
                return;
            }
            (this.connection = (HttpURLConnection)new URL(this.url).openConnection()).setDoOutput(this.isPost);
            if (this.isPost) {
                this.connection.setRequestMethod("POST");
            }
            else {
                this.connection.setRequestMethod("GET");
            }
            // Asks the server to close the connection after this response instead of keeping it
            // open for reuse.
            this.connection.setRequestProperty("Connection", "close");
            if (this.isPost) {
                this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // For example, postBody "x=1" with prefixBody true is sent as "b=x=1".
                final String s = this.prefixBody ? new StringBuffer().append("b=").append(this.postBody).toString() : this.postBody;
                // getBytes uses the platform default charset, and Content-Length is the byte
                // count, not the character count.
                final byte[] body = s.getBytes();
                this.connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                (this.output = this.connection.getOutputStream()).write(body, 0, body.length);
                this.output.flush();
            }
            // Reading the response code sends the request and waits for the status; any status
            // other than 200 fails without reading the body.
            this.responseCode = this.connection.getResponseCode();
            this.responseMessage = this.connection.getResponseMessage();
            this.responseDate = this.connection.getDate();
            if (this.responseCode != 200) {
                this.cancel();
                this.failed = true;
                this.inProgress = false;
                return;
            }
            if (this.cancelled) {
                this.inProgress = false;
                return;
            }
            // Uses the same lock that cancel takes around closing input.
            synchronized (this.connection) {
                this.input = this.connection.getInputStream();
            }
            Thread.yield();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] array = new byte[16];
            int read = 0;
            while (read != -1) {
                if (this.cancelled) {
                    this.inProgress = false;
                    return;
                }
                // The buffer is cleared before each read so that bytes left from the previous
                // chunk read as zero.
                for (int i = 0; i < array.length; ++i) {
                    array[i] = 0;
                }
                read = this.input.read(array, 0, array.length);
                if (read == -1) {
                    break;
                }
                // Trailing zero bytes are dropped from each chunk
                int n;
                // For example, a read of 5 bytes leaves positions 5 to 15 zero, so n stops at 4
                // and 5 bytes are written; a chunk of only zeros writes nothing.
                for (n = array.length - 1; n >= 0 && array[n] == 0; --n) {}
                byteArrayOutputStream.write(array, 0, n + 1);
            }
            // Decodes the collected bytes with the platform default charset.
            this.response = byteArrayOutputStream.toString();
            byteArrayOutputStream.toByteArray();
        }
        catch (Exception error) {
            this.failed = true;
            this.inProgress = false;
            this.error = error;
        }
        finally {
            // On success this call is what clears inProgress and closes the streams and
            // connection.
            this.cancel();
        }
    }
}

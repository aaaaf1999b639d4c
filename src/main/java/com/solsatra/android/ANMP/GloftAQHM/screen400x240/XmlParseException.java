/*
 * Checked exception whose message joins an optional text with the reader's position; its
 * printStackTrace override prints nothing.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

import com.solsatra.android.util.AppContext;
import java.io.InputStream;

public final class XmlParseException extends Exception {
    public static final InputStream loadResource(Class cls, String str) {
        return AppContext.getResourceAsStream(str);
    }

    public XmlParseException(String message, XmlTokenizer parser) {
        super(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(message == null ? "" : new StringBuffer().append(message).append(" ").toString()).append(parser == null ? "" : new StringBuffer().append("(position:").append(parser.getPositionDescription()).append(") ").toString()).toString()).append("").toString()).toString());
    }

    @Override // java.lang.Throwable
    public final void printStackTrace() {
    }
}

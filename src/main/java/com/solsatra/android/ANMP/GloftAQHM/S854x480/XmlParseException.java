/*
 * Describes an XML parse error, with the parser's position added to the message.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import java.io.InputStream;

public final class XmlParseException extends Exception {
	/**
	 * For example, the message "bad tag" gives "bad tag (position:...) "; a null message or parser
	 * leaves out that part.
	 */
	public XmlParseException(String message, org.xmlpull.v1.XmlPullParser parser) {
		super(new StringBuffer()
				.append(message == null ? "" : new StringBuffer()
						.append(message).append(" ").toString())
				.append(parser == null ? "" : new StringBuffer()
						.append("(position:")
						.append(parser.getPositionDescription()).append(") ")
						.toString()).append("").toString());
	}

	public static final InputStream openResource(Class c, String s) {
		return com.solsatra.android.common.AppContext.getResourceAsStream(s);
	}

	/**
	 * Overridden to print nothing.
	 */
	@Override
	public final void printStackTrace() {
	}
}

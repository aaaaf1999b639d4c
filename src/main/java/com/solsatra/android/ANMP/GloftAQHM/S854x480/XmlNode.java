/*
 * Builds a simple XML tree. An element node holds its attributes and its children in order, and a
 * text node has text set and no entries.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode {
	public String text;
	public Vector children;
	public Hashtable attributes;

	public XmlNode() {
		text = null;
		children = null;
		attributes = null;
		children = new Vector();
		attributes = new Hashtable();
	}

	public static final InputStream openResource(Class c, String s) {
		return com.solsatra.android.common.AppContext.getResourceAsStream(s);
	}

	public final void addChild(XmlNode child) {
		children.addElement(child);
	}

	/**
	 * Returns null when the attribute is absent; a null name makes Hashtable throw.
	 */
	public final String getAttribute(String name) {
		return (String) attributes.get(name);
	}
}

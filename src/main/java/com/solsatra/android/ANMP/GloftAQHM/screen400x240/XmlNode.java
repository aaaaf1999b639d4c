/*
 * Tree node built by XmlTreeParser. An element node carries attributes and an ordered list of
 * children; a text node carries only the text field.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

import com.solsatra.android.util.AppContext;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode {
    /**
     * Set only on the text nodes that XmlTreeParser creates; element nodes keep null.
     */
    public String text = null;
    public Vector children = null;
    public Hashtable attributes = null;

    public final String getAttribute(String str) {
        // Returns null for a missing attribute; a null name makes Hashtable throw.
        return (String) this.attributes.get(str);
    }

    public final void addChild(XmlNode xmlNode) {
        this.children.addElement(xmlNode);
    }

    public XmlNode() {
        this.children = null;
        this.attributes = null;
        // Each node gets its own child list and attribute table, so addChild and put never fail on
        // null.
        this.children = new Vector();
        this.attributes = new Hashtable();
    }

    public static final InputStream loadResource(Class cls, String str) {
        return AppContext.getResourceAsStream(str);
    }
}

/*
 * Turns the element at the current XmlPullParser position into an XmlNode tree by recursive
 * descent, and lets any parser failure pass up unchanged.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

public final class XmlParser
{
    /**
     * The parser must be on a START_TAG (event 2), or an exception is thrown. Child elements
     * recurse; text (event 4) becomes a text child unless it is whitespace and ignoreWhitespace is
     * set. Other events are skipped. It returns when it reaches END_TAG (event 3) and leaves the
     * parser on that end tag; the caller's next() moves past it.
     */
    final XmlNode parseElement(final org.xmlpull.v1.XmlPullParser parser, final boolean ignoreWhitespace) {
        try {
            final XmlNode xmlNode = new XmlNode();
            if (parser.getEventType() != 2) {
                throw new Exception(new StringBuffer().append("Illegal XML state: ").append(parser.getName()).append(", ").append(parser.getEventType()).toString());
            }
            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                xmlNode.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            parser.next();
            while (parser.getEventType() != 3) {
                if (parser.getEventType() == 2) {
                    xmlNode.addChild(this.parseElement(parser, ignoreWhitespace));
                }
                else if (parser.getEventType() == 4 && (!ignoreWhitespace || !parser.isWhitespace())) {
                    final XmlNode xmlNode2 = new XmlNode();
                    xmlNode2.text = parser.getText();
                    xmlNode.addChild(xmlNode2);
                }
                parser.next();
            }
            return xmlNode;
        }
        catch (Throwable thrown) {
            // Any exception, including checked parser and I/O exceptions, reaches the caller as it
            // was thrown.
            throw rethrow(thrown);
        }
    }

    // Rethrows any exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Turns the XmlReader's event stream for one element into an XmlNode tree by recursive descent.
 * Attributes, nested elements and, optionally, non-whitespace text become the node's contents. Any
 * failure is rethrown unchecked.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

public final class XmlTreeParser {
    final XmlNode parseElement(XmlReader reader, boolean skipWhitespace) {
        try {
            XmlNode xmlNode = new XmlNode();
            // The reader must be on event type 2, the same type that marks a nested element in the
            // loop below; any other state is rejected.
            if (reader.getEventType() != 2) {
                throw new Exception(new StringBuffer().append("Illegal XML state: ").append(reader.getName()).append(", ").append(reader.getEventType()).toString());
            }
            int attributeCount = reader.getAttributeCount();
            for (int i = 0; i < attributeCount; i++) {
                // Attributes go into a Hashtable, so a repeated name keeps its last value.
                xmlNode.attributes.put(reader.getAttributeName(i), reader.getAttributeValue(i));
            }
            // Moves past the opening event before reading the element's contents.
            reader.next();
            while (reader.getEventType() != 3) {
                if (reader.getEventType() == 2) {
                    // The recursive call reads the whole child subtree and returns with the reader
                    // on that child's type-3 event; the next() below then moves past it.
                    xmlNode.addChild(parseElement(reader, skipWhitespace));
                } else if (reader.getEventType() == 4 && (!skipWhitespace || !reader.isWhitespace())) {
                    XmlNode textNode = new XmlNode();
                    textNode.text = reader.getText();
                    xmlNode.addChild(textNode);
                }
                reader.next();
            }
            // Returns with the reader still on this element's closing type-3 event, which the
            // caller moves past.
            return xmlNode;
        } catch (Throwable th) {
            // Wraps nothing: the original throwable, checked or not, leaves the method unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked, so checked exceptions pass through without a
        // throws clause; the RuntimeException return type only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }
}

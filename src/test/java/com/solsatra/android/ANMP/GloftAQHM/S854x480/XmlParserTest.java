/*
 * Checks, under Robolectric, how XmlParser.parseElement turns a pull parser standing on a start
 * tag into an XmlNode tree. Attributes become lookups, child elements and non-whitespace text
 * become children, and entities are decoded; malformed input, or a parser that was never advanced,
 * throws.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest
{
	private static XmlNode parse(String xml) throws Exception
	{
		XmlPullParser parser = android.util.Xml.newPullParser();
		parser.setInput(new java.io.StringReader(xml));
		// Moves from START_DOCUMENT onto the root's start tag. The second test skips this step and
		// gets the "Illegal XML state" error instead.
		parser.next();
		return new XmlParser().parseElement(parser, true);
	}

	@Test
	public void elementsBecomeNodesWithAttributesChildrenAndTextUnlessWhitespace() throws Exception
	{
		XmlNode root = parse("<a x=\"1\">\n  <b y=\"2\">hi &amp; bye</b>\n  <c/>\n</a>");
		assertEquals("1", root.getAttribute("x"));
		// Two, not five: the newline-and-indent text between the tags is dropped, so only b and c
		// count.
		assertEquals(2, root.children.size());
		XmlNode b = (XmlNode) root.children.elementAt(0);
		assertEquals("2", b.getAttribute("y"));
		assertEquals("hi & bye", ((XmlNode) b.children.elementAt(0)).text);
		assertNull(b.getAttribute("x"));
	}

	@Test
	public void malformedInputOrAParserNotOnAStartTagThrows() throws Exception
	{
		try
		{
			parse("<a><b></a>");
			fail();
		}
		catch (org.xmlpull.v1.XmlPullParserException e)
		{
			// Only the pull parser's own exception type is accepted, and its message must say
			// where in the input the mismatch was found.
			assertTrue(e.getMessage(), e.getMessage().contains("(position:"));
		}
		try
		{
			XmlPullParser parser = android.util.Xml.newPullParser();
			parser.setInput(new java.io.StringReader("<a/>"));
			new XmlParser().parseElement(parser, true);
			fail();
		}
		catch (Exception e)
		{
			// A fresh parser is still at START_DOCUMENT, event 0, where getName gives null, hence
			// "null, 0".
			assertEquals("Illegal XML state: null, 0", e.getMessage());
		}
	}
}

package com.solsatra.android.ANMP.GloftAQHM.S800x480;

import com.solsatra.android.platform.AppContext;
import java.io.InputStream;

public final class JsonObject {
	/**
	 * Load the contents of a specified file in the package to an inputstream.
	 * 
	 * @param caller unused
	 * @param filename the resource name
	 * @return the resource stream
	 */
	public final static InputStream loadResource(Class caller, String filename) {
		return AppContext.getResourceAsStream(filename);
	}

	private int size;
	private String keys[];
	private Object values[];

	boolean valid; // whether the parsed JSON is balanced (same number of {} braces)

	/**
	 * Construct an empty JsonObject.
	 */
	public JsonObject() {
		size = 0;
		keys = new String[10];
		values = new Object[10];
		valid = true;
	}

	/**
	 * Construct JsonObject from text.
	 * 
	 * @param data the json text
	 * 
	 * @invariant fields size is the number of elements in the object ( == number of
	 *            keys ) keys array contain the object field names values arrays
	 *            contain the corresponding values (can be of different types:
	 *            String, Object, or array of Object - for objects arrays)
	 */
	public JsonObject(final String data) {
		// With null data size stays 0 and valid stays false, so every getter reports the key as
		// not found.
		if (data == null)
			return;
		size = 0;
		keys = new String[10];
		values = new Object[10];

		String text; // text wrapped in an object if it starts with "[", ie converted to a "proper" object

		// A top-level array is wrapped as the value of key "json", so "[1,2]" is read back with
		// getObjectArray("json") or similar.
		if (data.startsWith("["))
			text = "{\"json\":" + data + "}";
		else
			text = data;

		// Only counts { and } anywhere in the text, including inside strings; unbalanced text
		// leaves an empty object with valid false.
		valid = hasBalancedBraces(text);
		if (valid) {
			parse(text, 0, text.length());
		}
	}

	// check if braces are balanced...
	private static boolean hasBalancedBraces(final String text) {
		int opening_braces = 0;

		for (int j = 0; j < text.length(); j++) {
			final char c = text.charAt(j);
			if (c == '{')
				opening_braces++;
			else if (c == '}')
				opening_braces--;
		}

		return opening_braces == 0;
	}

	/**
	 * obtain key index in arrays, or -1 if not found
	 * 
	 * @param key
	 * @return
	 */
	private int indexOfKey(final String key) {
		if (key != null) {
			for (int i = 0; i < size; i++) {
				if (keys[i].equals(key))
					return i;
			}
		}
		return -1;
	}

	/**
	 * obtain value matching a key, or null if not found
	 * 
	 * @param key
	 * @return
	 */
	private Object getValue(final String key) {
		final int i = indexOfKey(key);
		return i != -1 ? values[i] : null;
	}

	/**
	 * Parse single json object as key,value pairs
	 * 
	 * @param text
	 * @param start
	 * @param end
	 */
	private void parse(final String text, int start, final int end) {
		try
		{
			while (true) // loop until no more json key:value pair is found in this object
			{
				// first, parse key (string)
				String key = null;
				final StringBuffer keyb = new StringBuffer();
				int i = start;
				boolean inString = false;
				boolean escapeNext = false;
				while (key == null && i < end) {
					final char c = text.charAt(i++);
					if (escapeNext) {
						switch (c) {
						case 'b':
							keyb.append('\b');
							break;
						case 'f':
							keyb.append('\f');
							break;
						case 'n':
							keyb.append('\n');
							break;
						case 'r':
							keyb.append('\r');
							break;
						case 't':
							keyb.append('\t');
							break;
						default:
							keyb.append(c);
							break;
						}
						escapeNext = false;
						continue;
					}

					switch (c) {
					case '"':
					case '\'':
						// Either quote kind toggles, so a key opened with ' can be closed with ".
						inString = !inString;
						if (!inString) {
							key = keyb.toString();
							break;
						}
						continue;
					case '\\':
						escapeNext = true;
						continue;
					}

					if (inString)
						keyb.append(c);
				}
				if (key == null) // no more key:value pairs in this object
					break;

				// then, find value start/end bounds
				final int value_start = i; // just past the closing quote of the key
				final int value_end = findValueEnd(text, value_start, end);

				final Object value = parseValue(text, value_start, value_end);

				// store key,value pair
				put(key, value);

				// continue parsing next
				start = value_end;
			}
		}
		catch (final Exception e) {
		}// malformed input ends parsing
	}

	/**
	 * Find index just past the end of the value starting at i: after the next
	 * key/value separator (','), the closing quote of a string, or the end of an
	 * object or array ('}' or ']'). Nested objects and arrays are skipped.
	 * 
	 * @param text
	 * @param i
	 * @param end
	 * @return the index, or -1 if none is found
	 */
	private static int findValueEnd(final String text, int i, final int end) {
		boolean inString = false;
		boolean escapeNext = false;
		int nest_level = 0;
		char nest_char = 0;
		while (i < end) {
			final char c = text.charAt(i++);

			if (escapeNext) {

				// escaped chars don't have special control meaning
				escapeNext = false;
				continue;
			}

			// Despite its name, this flag means a non-separator character has been seen, so
			// leading spaces, ':' and ',' never end the value.
			if (!(c == ' ' || c == '\n' || c == '\t' || c == '\r' || c == ':' || c == ',' || c == '}' || c == ']'))
				inString = true;

			switch (c) {

			case ']':
				if (nest_char == 91/*'['*/)
					nest_level--;

				// Returns one past the closing bracket, which is why extractString drops the last
				// character.
				if ((nest_level == 0) && inString && nest_char != 34/*'"'*/)
					return i;

				break;

			case '}':
				if (nest_char == 123/*'{'*/)
					nest_level--;

				if ((nest_level == 0) && inString && nest_char != 34/*'"'*/)
					return i;

				break;

			case ',':
				if (nest_char == 0 && inString)
					return i;
				break;

			case '[':

			case '{':
				// Only the first bracket kind opened is counted, so "[{}]" tracks '[' depth and
				// ignores the braces.
				if (nest_char == 0 || nest_char == c) {
					nest_char = c;
					nest_level++;
					break;
				}
				// else falls through without effect, as c differs from nest_char
			case '"':
			case '\'':
				// A quote seen before any bracket starts a string whose commas are skipped; the
				// matching quote ends the value.
				if (nest_char == 0) {
					nest_char = c;
				}
				else if (c == nest_char) {
					return i;
				}
				break;
			case '\\':
				escapeNext = true;
				break;
			}
		}

		return -1;
	}

	/**
	 * Parse any type of value: quoted or unquoted text is returned as String,
	 * arrays as Object[] and nested objects as JsonObject
	 * 
	 * @param text
	 * @param i
	 * @param end
	 * @return
	 */
	private Object parseValue(final String text, int i, final int end) {
		char c = 0;
		for (; i < end; i++) {
			c = text.charAt(i);
			if (c != ' ' && c != '\n' && c != '\t' && c != '\r' && c != ':' && c != ',')
				break;
		}
		switch (c) {
		case '[':
			int j = i + 1;
			// Starts at -1 because the final call returning -1 is counted too; "[1,2]" finds two
			// ends, giving length 2.
			int value_array_length = -1;
			i = j;
			do {
				i = findValueEnd(text, i, end);
				value_array_length++;
			} while (i != -1);

			if (value_array_length < 0)
				return null;

			Object[] array = new Object[value_array_length];
			i = j;
			i = findValueEnd(text, i, end);

			for (int k = 0; i >= 0; k++) {
				// Each element spans from the previous end up to one past its terminator, e.g.
				// "2]" for the last.
				array[k] = parseValue(text, j, i);
				final int last_j = i;
				i = findValueEnd(text, i, end);
				j = last_j;
			}
			return array;

		case '\'':
		case '"':
			return unescape(extractString(text, i + 1, end));

		case '{':
			// The substring keeps the trailing terminator and is parsed again as a standalone
			// object.
			return new JsonObject(text.substring(i, end));

		default:
			return extractString(text, i, end);
		}
	}

	/**
	 * Extract the trimmed text from begin up to the character before end
	 * 
	 * @param text
	 * @param begin
	 * @param end
	 * @return
	 */
	private static String extractString(final String text, final int begin, final int end) {
		// Drops the character at end-1, the closing quote or separator; e.g. ":12," gives "12".
		return end <= begin ? "" : text.substring(begin, end - 1).trim();
	}

	// replace backslash escape sequences with the characters they stand for
	private static String unescape(final String s) {
		final StringBuffer sb = new StringBuffer();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '\\' && k + 1 < s.length()) {
				c = s.charAt(++k);
				switch (c) {
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'u':
					if (k + 4 < s.length()) {
						c = (char) Integer.parseInt(s.substring(k + 1, k + 5), 16);
						k += 4;
					}
					break;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	// type-specific getters...
	public final int getInt(final String key) {
		final Object o = getValue(key);
		if (o == null)
			throw sneakyThrow(new Exception("Key not found: " + key));

		final String str = (String) o;
		// Fractions are truncated, "3.7" gives 3; non-numeric text throws NumberFormatException
		// and a non-String value throws ClassCastException.
		return Integer.parseInt(str.indexOf('.') != -1 ? str.substring(0, str.indexOf('.')) : str);
	}

	public final String getString(final String key) {
		final Object o = getValue(key);

		if (o == null)
			throw sneakyThrow(new Exception("Key not found: " + key));

		return o.toString();
	}

	public final boolean getBoolean(final String key) {
		final Object o = getValue(key);
		if (o == null)
			throw sneakyThrow(new Exception("Key not found: " + key));

		// Any text other than "true" in any letter case yields false.
		return "true".equals(((String) o).toLowerCase());
	}

	/**
	 * put a new field or update an existing one. More like a hashmap.
	 * 
	 * @param key
	 * @param value
	 */
	public final void put(final String key, final Object value) {
		final int i = indexOfKey(key);
		if (i != -1)
			values[i] = value;
		else {
			keys[size] = key;
			values[size] = value;
			size++;

			// Grows by 5 as soon as the arrays fill, so keys[size] always has a free slot on the
			// next put; 10 becomes 15.
			if (size == keys.length) {
				final String[] keys2 = new String[size + 5];
				final Object[] values2 = new Object[size + 5];

				System.arraycopy(keys, 0, keys2, 0, size);
				System.arraycopy(values, 0, values2, 0, size);

				keys = keys2;
				values = values2;
			}
		}
	}

	// Array getters
	public final JsonObject[] getObjectArray(final String key) {
		// A value that is not an array throws ClassCastException here.
		final Object values[] = (Object[]) getValue(key);
		if (values == null)
			throw sneakyThrow(new Exception("Key not found: " + key));

		final JsonObject ret[] = new JsonObject[values.length];
		for (int i = 0; i < values.length; i++) {
			ret[i] = (JsonObject) values[i];
		}
		return ret;
	}

	/**
	 * Generate (build) a JSON text representation for this object from the current
	 * key:value pairs
	 */
	public final String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("{");
		for (int i = 0; i < size; i++) {
			appendValue(sb, keys[i]);
			sb.append(": ");

			final Object val = values[i];
			if (val.getClass().isArray()) {
				final Object array[] = (Object[]) val;
				sb.append("[");
				for (int j = 0; j < array.length; j++) {
					appendValue(sb, array[j]);
					if (j < array.length - 1)
						sb.append(", ");
				}
				sb.append("]");
			}
			else
				appendValue(sb, val);

			if (i < size - 1)
				sb.append(", ");
		}
		sb.append("}\n");
		return sb.toString();
	}

	/**
	 * Append (build) a json text representation of a value. Strings that are not
	 * made only of digits are surrounded with doublequotes
	 * 
	 * @param sb
	 * @param value_obj
	 */
	private static void appendValue(final StringBuffer sb, final Object value_obj) {
		boolean needsQuotes;
		// True for String values; numbers stay unquoted only when all characters are digits, so
		// "-5" is quoted.
		if (value_obj.toString().equals(value_obj)) {
			// check whether the string is made only of digits
			String value = value_obj.toString();

			int i = 0;
			while (i < value.length() && Character.isDigit(value.charAt(i)))
				i++;

			needsQuotes = value.length() == 0 || i != value.length();
		}
		else
			needsQuotes = false;

		if (needsQuotes) {
			sb.append("\"");
			final String s = value_obj.toString();
			for (int k = 0; k < s.length(); k++) {
				final char c = s.charAt(k);
				if (c == '"' || c == '\\')
					sb.append('\\');
				sb.append(c);
			}
		}
		else
			sb.append(value_obj);
		if (needsQuotes)
			sb.append("\"");
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// Erasure turns the cast into a no-op, so the checked exception escapes undeclared; the
		// return type lets callers write throw.
		throw (T) thrown;
	}
}

/*
 * Parses a small JSON-like text into ordered key/value pairs and writes them back out with
 * toString. The String constructor checks that braces balance, then parseObject walks the text.
 * For each pair, parseKey reads the quoted key and leaves keyEnd just past it, findValueEnd finds
 * where the value stops, and parseValue turns that span into unescaped text, an Object[] from
 * parseArray, or a nested JsonObject parsed by a new instance. Numbers, booleans and null are kept
 * as raw text, so the typed getters convert on every read and throw when a key is missing or holds
 * another shape.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public class JsonObject {
   static final int INITIAL_CAPACITY = 10;
   /**
    * Number of slots added each time put fills the arrays.
    */
   static final int GROWTH_STEP = 5;
   private static final boolean DEBUG = false;
   /**
    * The text actually parsed, including the {"json":...} wrapper added for array input.
    */
   String source;
   /**
    * Number of pairs stored; keys[i] and values[i] belong together for every i below count, and
    * slots from count on hold nothing.
    */
   int count;
   String[] keys;
   Object[] values;
   /**
    * True for the empty constructor or for balanced input, false after null or unbalanced text; an
    * exception during parsing leaves it true.
    */
   private boolean parsed;
   /** Index just past the closing quote of the key readQuoted read last. */
   private int keyEnd;

   public JsonObject() {
      this.count = 0;
      this.keys = new String[INITIAL_CAPACITY];
      this.values = new Object[INITIAL_CAPACITY];
      this.parsed = true;
   }

   /**
    * A null argument leaves count 0, both arrays unallocated and isValid false.
    */
   public JsonObject(String s) {
      if (s != null) {
         this.count = 0;
         this.keys = new String[INITIAL_CAPACITY];
         this.values = new Object[INITIAL_CAPACITY];
         // A top-level array becomes the value of key json: [1,2] turns into {"json":[1,2]}, which
         // getIntArray("json") reads back.
         if (s.startsWith("[")) {
            s = "{\"json\":" + s + "}";
         }

         this.source = s;
         // Unbalanced text is not parsed at all, so the object stays empty.
         this.parsed = this.isBalanced(s);
         if (this.parsed) {
            this.parseObject(s, 0, s.length());
         }
      }

   }

   /**
    * Reads pairs one after another until parseKey finds no further quoted key between start and
    * end.
    */
   private void parseObject(String json, int start, int end) {
      try {
         while(true) {
            String key;
            if ((key = this.parseKey(json, start, end)) != null) {
               // keyEnd was set by readQuoted during parseKey, so the value search starts just
               // past the key's closing quote.
               start = this.keyEnd;
               int valueEnd = this.findValueEnd(json, start, end);
               this.put(key, this.parseValue(json, start, valueEnd));
               // The next key search starts past the terminator already consumed; a comma left
               // after a quoted value is skipped there as text outside quotes.
               start = valueEnd;
               continue;
            }
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Maps the letter after a backslash to its control character; any other character, such as '"',
    * '\\' or '/', is kept as itself.
    */
   private void appendUnescaped(StringBuffer buffer, char c) {
      switch(c) {
      case 'b':
         buffer.append('\b');
         return;
      case 'f':
         buffer.append('\f');
         return;
      case 'n':
         buffer.append('\n');
         return;
      case 'r':
         buffer.append('\r');
         return;
      case 't':
         buffer.append('\t');
         return;
      default:
         buffer.append(c);
      }
   }

   /**
    * Replaces each backslash escape of a quoted value, four-digit u escapes included, with its
    * character.
    */
   private String unescape(String text) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         // A backslash as the last character has nothing to escape and is kept as it is.
         if (c == '\\' && i + 1 < text.length()) {
            c = text.charAt(++i);
            // The hex form needs four characters after the u, otherwise the u is kept as a plain
            // letter; non-hex digits make parseInt throw, which ends the parse in parseObject.
            if (c == 'u' && i + 4 < text.length()) {
               buffer.append((char)Integer.parseInt(text.substring(i + 1, i + 5), 16));
               i += 4;
            } else {
               this.appendUnescaped(buffer, c);
            }
         } else {
            buffer.append(c);
         }
      }

      return buffer.toString();
   }

   /**
    * Quotes a String unless it is all digits: "12" is written as 12, while "", "-3" and "1.5" stay
    * quoted, with '"' and '\\' escaped. Non-String values, such as nested objects, are never quoted.
    */
   private void appendValue(StringBuffer buffer, Object value) {
      boolean quoted;
      // equals holds only for a String, whose toString is itself. isNumeric("") is true, so the
      // length test is what keeps the empty string quoted.
      if (value.toString().equals(value) && (value.toString().length() == 0 || !isNumeric(value))) {
         quoted = true;
      } else {
         quoted = false;
      }

      if (quoted) {
         buffer.append("\"");
      }

      if (quoted) {
         String text = value.toString();
         for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
               buffer.append('\\');
            }
            buffer.append(c);
         }
      } else {
         // A nested JsonObject appends its own toString, which ends in "}\n", so that newline
         // lands inside the parent's text.
         buffer.append(value);
      }
      if (quoted) {
         buffer.append("\"");
      }

   }

   /**
    * True when every character passes Character.isDigit, which also accepts digits of other
    * scripts; empty text counts as numeric.
    */
   private static boolean isNumeric(Object value) {
      boolean numeric = true;
      String text = value.toString();

      int i;
      for(i = 0; i < text.length(); ++i) {
         if (!Character.isDigit(text.charAt(i))) {
            numeric = false;
            break;
         }
      }

      return numeric;
   }

   /**
    * Counts braces even inside quotes and checks only the net total: "}{" passes while {"a":"}"}
    * fails. Square brackets are not checked.
    */
   public static boolean isBalanced(String text) {
      int depth = 0;

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if (c == '{') {
            ++depth;
         } else if (c == '}') {
            --depth;
         }
      }

      return depth == 0;
   }

   /**
    * Linear search of the first count keys; a null key is never found, so getValue(null) returns
    * null.
    */
   private int indexOfKey(String key) {
      if (key != null) {
         for(int i = 0; i < this.count; ++i) {
            if (this.keys[i].equals(key)) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Case-insensitive: "TRUE" gives true, while "1", "yes" or any other text gives false.
    */
   private boolean parseBoolean(String text) {
      return "true".equals(text.toLowerCase());
   }

   /**
    * Returns the index just past the value starting at or after start, or -1 if none ends before
    * end. Leading whitespace, ':', ',', '}' and ']' are skipped and do not count as
    * content. The returned index includes the value's terminator (closing quote, comma or closer),
    * which readUnquoted later drops. For {"a":1} from 4 it returns 7, just past the '}'.
    */
   private int findValueEnd(String json, int start, int end) {
      // Set by the first character that is not whitespace, a separator or a closer, so a leading
      // ',' or ']' cannot end an empty value.
      boolean hasContent = false;
      int depth = 0;
      // Holds the opening quote or bracket of the value, 0 while none was seen
      char delimiter = 0;

      for(int i = start; i < end; ++i) {
         char c = json.charAt(i);
         if (!Character.isWhitespace(c) && c != ':' && c != ',' && c != '}' && c != ']') {
            hasContent = true;
         }

         switch(c) {
         case '"':
         case '\'':
            // The first quote or bracket seen fixes the value's kind; a later quote closes the
            // value only if the value opened with that same quote.
            if (delimiter == 0) {
               delimiter = c;
               break;
            }

            if (c == delimiter) {
               return i + 1;
            }
            break;
         case ',':
            // A comma ends only a bare value, as after 1 in "a":1,"b":2; inside quotes or brackets
            // it is ignored.
            if (delimiter == 0 && hasContent) {
               return i + 1;
            }
            break;
         case '[':
         case '{':
            // Only the bracket kind that opened the value changes depth, so '[' inside {...} and
            // '{' inside quoted text are ignored.
            if (delimiter != 0 && delimiter != c) {
               break;
            }

            ++depth;
            delimiter = c;
            break;
         // Skipping keeps an escaped quote from closing a string value; the backslash stays in the
         // text for unescape to handle.
         case '\\':
            // skip the escaped character
            ++i;
            break;
         case ']':
            if (delimiter == '[') {
               --depth;
            }

            // A closer at depth 0 ends a bare value, as after 1 in "a":1}, but not a double-quoted
            // one; the closer is included in the returned span.
            if (depth == 0 && hasContent && delimiter != '"') {
               return i + 1;
            }
            break;
         case '}':
            if (delimiter == '{') {
               --depth;
            }

            if (depth == 0 && hasContent && delimiter != '"') {
               return i + 1;
            }
            break;
         }
      }

      // -1 when end comes first; parseArray stops counting and parsing elements on it.
      return -1;
   }

   /**
    * Picks the form from the first character after whitespace, ':' and ',': quoted text, Object[],
    * nested JsonObject, or trimmed raw text.
    */
   private Object parseValue(String json, int start, int end) {
      // c stays 0 when the range is empty, which falls to the default branch and gives "".
      char c = 0;

      // skip the separators in front of the value
      for(; start < end; ++start) {
         c = json.charAt(start);
         if (!Character.isWhitespace(c) && c != ':' && c != ',') {
            break;
         }
      }

      switch(c) {
      case '"':
      case '\'':
         // start + 1 skips the opening quote and readUnquoted drops the closing one, then trims,
         // so spaces at the edges of quoted text are lost.
         return this.unescape(this.readUnquoted(json, start + 1, end));
      case '[':
         // end lies just past the closing ']', so parseArray sees the elements followed by that
         // bracket.
         return this.parseArray(json, start + 1, end);
      case '{':
         // The nested text keeps both braces and goes through the String constructor, including
         // its own balance check.
         return new JsonObject(json.substring(start, end));
      default:
         // Numbers, booleans and null stay as trimmed text, so the span after "a": in "a": true }
         // gives "true".
         return this.readUnquoted(json, start, end);
      }
   }

   /**
    * The first pass counts how many spans findValueEnd can cut, and the second parses each span
    * between consecutive ends. For [1,2] the ends fall after "1," and after "2]", giving
    * {"1","2"}; [] has no content and gives an empty array.
    */
   private Object parseArray(String json, int start, int end) {
      int index = 0;
      int size = -1;
      int position = start;

      // count the elements first
      do {
         position = this.findValueEnd(json, position, end);
         ++size;
      } while(position != -1);

      Object[] elements;
      if (size >= 0) {
         elements = new Object[size];
         int elementEnd = this.findValueEnd(json, start, end);

         while(elementEnd >= 0) {
            // parseValue skips the ',' left at the front of every span after the first.
            elements[index] = this.parseValue(json, start, elementEnd);
            int nextEnd = this.findValueEnd(json, elementEnd, end);
            start = elementEnd;
            elementEnd = nextEnd;
            ++index;
         }
      } else {
         elements = null;
      }

      return elements;
   }

   private String parseKey(String json, int start, int end) {
      return this.readQuoted(json, start, end);
   }

   /**
    * Replaces both arrays with copies of length count + extra, keeping the first count pairs.
    */
   private void ensureCapacity(int extra) {
      String[] newKeys = new String[this.count + extra];
      Object[] newValues = new Object[this.count + extra];
      System.arraycopy(this.keys, 0, newKeys, 0, this.count);
      System.arraycopy(this.values, 0, newValues, 0, this.count);
      this.keys = newKeys;
      this.values = newValues;
   }

   /**
    * Skips text until a quote, collects characters up to the next quote of either kind and sets
    * keyEnd just past it. It returns null if no closing quote comes before end, which stops
    * parseObject. Escapes go through appendUnescaped, so the four-digit hex form is not decoded in
    * keys.
    */
   private String readQuoted(String json, int start, int end) {
      StringBuffer buffer = new StringBuffer();
      boolean inQuotes = false;
      boolean escaped = false;

      for(int i = start; i < end; ++i) {
         char c = json.charAt(i);
         if (escaped) {
            this.appendUnescaped(buffer, c);
            escaped = false;
         } else {
            switch(c) {
            case '"':
            case '\'':
               if (!inQuotes) {
                  inQuotes = true;
               } else {
                  inQuotes = false;
               }

               if (!inQuotes) {
                  this.keyEnd = i + 1;
                  return buffer.toString();
               }
               break;
            case '\\':
               escaped = true;
               break;
            default:
               if (inQuotes) {
                  buffer.append(c);
               }
            }
         }
      }

      return null;
   }

   /**
    * Drops the last character, the terminator that findValueEnd included, then trims; an empty or
    * reversed range gives "".
    */
   private String readUnquoted(String json, int start, int end) {
      return end <= start ? "" : json.substring(start, end - 1).trim();
   }

   /**
    * Stores decimal texts, the same form parsing produces, so getIntArray parses them back: {3,
    * -4} becomes {"3", "-4"}, which toString writes as [3, "-4"] because '-' is not a digit.
    */
   public void putIntArray(String key, int[] numbers) {
      String[] texts = new String[numbers.length];

      for(int i = 0; i < texts.length; ++i) {
         texts[i] = String.valueOf(numbers[i]);
      }

      this.put(key, texts);
   }

   public boolean isValid() {
      return this.parsed;
   }

   /**
    * Returns the stored object as it is: after parsing, a String, an Object[] or a JsonObject. It
    * returns null both for a missing key and for a key put with null.
    */
   public Object getValue(String key) {
      int index = this.indexOfKey(key);
      return index != -1 ? this.values[index] : null;
   }

   public int getInt(String key) {
      try {
         Object value = this.getValue(key);
         if (value == null) {
            // A missing key surfaces as a checked Exception, which rethrow passes on though the
            // method declares none.
            throw new Exception("Key not found: " + key);
         } else {
            // A value that is an array or a nested object fails this cast with ClassCastException.
            String text = (String)value;
            // drop any fractional part after the '.'
            if (text.indexOf(46) != -1) {
               // Truncates toward zero: "3.9" gives 3 and "-2.5" gives -2, while forms like "1e3"
               // still make parseInt throw.
               text = text.substring(0, text.indexOf(46));
            }

            return Integer.parseInt(text);
         }
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   /**
    * Expects an array of String texts, as putIntArray or parsing stores it; "1.5" or "" in it throws NumberFormatException.
    */
   public int[] getIntArray(String key) {
      try {
         Object value = this.getValue(key);
         if (value == null) {
            throw new Exception("Key not found: " + key);
         }

         Object[] texts = (Object[])value;
         int[] numbers = new int[texts.length];

         for(int i = 0; i < texts.length; ++i) {
            numbers[i] = Integer.parseInt((String)texts[i]);
         }

         return numbers;
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   public String getString(String key) {
      try {
         Object value = this.getValue(key);
         if (value == null) {
            throw new Exception("Key not found: " + key);
         } else {
            // Arrays and nested objects come back through their own toString, so this getter never
            // fails a cast.
            return value.toString();
         }
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   public String[] getStringArray(String key) {
      try {
         Object value = this.getValue(key);
         if (value == null) {
            throw new Exception("Key not found: " + key);
         }

         Object[] elements = (Object[])value;
         String[] texts = new String[elements.length];

         for(int i = 0; i < elements.length; ++i) {
            // Elements that are nested objects fail this cast.
            texts[i] = (String)elements[i];
         }

         return texts;
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   public JsonObject[] getJsonArray(String key) {
      try {
         Object value = this.getValue(key);
         if (value == null) {
            throw new Exception("Key not found: " + key);
         }

         Object[] elements = (Object[])value;
         JsonObject[] objects = new JsonObject[elements.length];

         for(int i = 0; i < elements.length; ++i) {
            // Elements that are text fail this cast, so the array must hold only nested objects.
            objects[i] = (JsonObject)elements[i];
         }

         return objects;
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   public boolean getBoolean(String key) {
      try {
         Object value = this.getValue(key);
         if (value == null) {
            throw new Exception("Key not found: " + key);
         } else {
            // A value that is not a String fails this cast; text is read case-insensitively by
            // parseBoolean.
            return this.parseBoolean((String)value);
         }
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   public boolean[] getBooleanArray(String key) {
      try {
         Object value = this.getValue(key);
         if (value == null) {
            throw new Exception("Key not found: " + key);
         }

         Object[] texts = (Object[])value;
         boolean[] flags = new boolean[texts.length];

         for(int i = 0; i < texts.length; ++i) {
            flags[i] = this.parseBoolean((String)texts[i]);
         }

         return flags;
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   /**
    * An existing key keeps its slot and only its value changes; a new key is appended, so toString
    * lists keys in first-insertion order.
    */
   public void put(String key, Object value) {
      int index = this.indexOfKey(key);
      if (index != -1) {
         this.values[index] = value;
      } else {
         this.keys[this.count] = key;
         this.values[this.count] = value;
         ++this.count;
         // Growing as soon as the last slot fills keeps one free slot for the next new key: the
         // tenth new key takes the capacity from 10 to 15.
         if (this.count == this.keys.length) {
            this.ensureCapacity(GROWTH_STEP);
         }
      }

   }

   /**
    * Stored as decimal text, the same form that parsed numbers take, so getInt reads it back.
    */
   public void putInt(String key, int number) {
      this.put(key, String.valueOf(number));
   }

   /**
    * Writes pairs in slot order as key: value, joined by ", ", and closes with "}\n". Every value
    * must be non-null and every array an Object[], such as a String[]. Keys made only of digits
    * come out unquoted.
    */
   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("{");

      for(int i = 0; i < this.count; ++i) {
         this.appendValue(buffer, this.keys[i]);
         buffer.append(": ");
         Object value = this.values[i];
         Object[] elements;
         int j;
         if (value.getClass().isArray()) {
            elements = (Object[])value;
            buffer.append("[");

            for(j = 0; j < elements.length; ++j) {
               this.appendValue(buffer, elements[j]);
               if (j < elements.length - 1) {
                  buffer.append(", ");
               }
            }

            buffer.append("]");
         } else {
            this.appendValue(buffer, value);
         }

         if (i < this.count - 1) {
            buffer.append(", ");
         }
      }

      buffer.append("}\n");
      return buffer.toString();
   }

   // Throws the given exception unchanged without having to declare it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at each call, so the compiler accepts rethrowing a
      // checked exception. The return type lets callers write throw rethrow(e), so their method
      // visibly ends there.
      throw (T) thrown;
   }
}

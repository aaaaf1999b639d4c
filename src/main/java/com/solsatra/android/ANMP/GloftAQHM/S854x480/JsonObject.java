package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import com.solsatra.android.common.AppContext;
import java.io.InputStream;

public final class JsonObject {
    private int count;
    private String[] keys;
    private Object[] values;
    boolean valid;

    public JsonObject() {
        this.count = 0;
        this.keys = new String[10];
        this.values = new Object[10];
        this.valid = true;
    }

    public static final InputStream openResource(Class clazz, String str) {
        return AppContext.getResourceAsStream(str);
    }

    private static boolean isBalanced(String str) {
        int i = 0;
        for (int i2 = 0; i2 < str.length(); i2++) {
            char charAt = str.charAt(i2);
            if (charAt == '{') {
                i++;
            } else if (charAt == '}') {
                i--;
            }
        }
        return i == 0;
    }

    private int indexOfKey(String str) {
        if (str != null) {
            for (int i = 0; i < this.count; i++) {
                if (this.keys[i].equals(str)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private Object getValue(String str) {
        int indexOfKey = indexOfKey(str);
        return indexOfKey != -1 ? this.values[indexOfKey] : null;
    }

    /** Returns the index just past the value starting at i, or -1 if none is found before i2. */
    private static int findValueEnd(String str, int i, int i2) {
        int i3 = 0;
        int i4 = 0;
        char c = '\u0000';
        while (i < i2) {
            char charAt = str.charAt(i);
            if (!(charAt == ' ' || charAt == '\n' || charAt == '\t' || charAt == '\r' || charAt == ':' || charAt == ',' || charAt == '}')) {
                if (charAt != ']') {
                    i4 = 1;
                }
            }
            switch (charAt) {
                case '\"':
                case '\'':
                    if (c == '\u0000') {
                        c = charAt;
                    } else if (charAt == c) {
                        return i + 1;
                    }
                    break;
                case '\\':
                    i++;
                    break;
                case '[':
                case '{':
                    if (!(c == '\u0000' || c == charAt)) {
                        break;
                    }
                    i3++;
                    c = charAt;
                    break;
                case ']':
                    if (c == '[') {
                        i3--;
                    }
                    if (i3 == 0 && i4 != 0 && c != '\"') {
                        return i + 1;
                    }
                    break;
                case '}':
                    if (c == '{') {
                        i3--;
                    }
                    if (i3 == 0 && i4 != 0 && c != '\"') {
                        return i + 1;
                    }
                    break;
                case ',':
                    if (c == '\u0000' && i4 != 0) {
                        return i + 1;
                    }
                    break;
                default:
                    break;
            }
            i++;
        }
        return -1;
    }

    private Object parseValue(String str, int i, int i2) {
        char charAt = '\u0000';
        int i3 = i;
        while (i3 < i2) {
            charAt = str.charAt(i3);
            if (!(charAt == ' ' || charAt == '\n' || charAt == '\t' || charAt == '\r' || charAt == ':' || charAt == ',')) {
                break;
            }
            i3++;
        }
        switch (charAt) {
            case '\"':
            case '\'':
                return parseToken(str, i3 + 1, i2);
            case '[':
                Object[] obj;
                int findValueEnd = findValueEnd(str, i3 + 1, i2);
                int i4 = 0;
                while (findValueEnd != -1) {
                    i4++;
                    findValueEnd = findValueEnd(str, findValueEnd, i2);
                }
                if (i4 >= 0) {
                    obj = new Object[i4];
                    int findValueEnd2 = findValueEnd(str, i3 + 1, i2);
                    i4 = 0;
                    i3++;
                    findValueEnd = findValueEnd2;
                    while (findValueEnd >= 0) {
                        obj[i4] = parseValue(str, i3, findValueEnd);
                        int next = findValueEnd(str, findValueEnd, i2);
                        i3 = findValueEnd;
                        findValueEnd = next;
                        i4++;
                    }
                } else {
                    obj = null;
                }
                return obj;
            case '{':
                return new JsonObject(str.substring(i3, i2));
            default:
                return parseToken(str, i3, i2);
        }
    }

    private static String parseToken(String str, int i, int i2) {
        return i2 <= i ? "" : str.substring(i, i2 - 1).trim();
    }

    private void parse(String str, int i, int i2) {
        try {
            while (true) {
                StringBuffer stringBuffer = new StringBuffer();
                String substring = null;
                int i4 = 0;
                int i5 = 0;
                int i6 = i;
                scan:
                while (i6 < i2) {
                    char c = str.charAt(i6);
                    if (i4 != 0) {
                        switch (c) {
                            case 'b':
                                stringBuffer.append('\b');
                                break;
                            case 'f':
                                stringBuffer.append('\f');
                                break;
                            case 'n':
                                stringBuffer.append('\n');
                                break;
                            case 'r':
                                stringBuffer.append('\r');
                                break;
                            case 't':
                                stringBuffer.append('\t');
                                break;
                            default:
                                stringBuffer.append(c);
                                break;
                        }
                        i4 = 0;
                        i6++;
                        continue;
                    }
                    switch (c) {
                        case '\"':
                        case '\'':
                            i5 = i5 == 0 ? 1 : 0;
                            if (i5 == 0) {
                                // closing quote: the key is complete
                                substring = stringBuffer.toString();
                                break scan;
                            }
                            i6++;
                            break;
                        case '\\':
                            i4 = 1;
                            i6++;
                            break;
                        default:
                            if (i5 != 0) {
                                stringBuffer.append(c);
                            }
                            i6++;
                            break;
                    }
                }
                if (substring != null) {
                    int start = i6 + 1;
                    i = findValueEnd(str, start, i2);
                    put(substring, parseValue(str, start, i));
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // malformed input ends parsing, keeping the entries read so far
        }
    }

    /** Appends obj, quoting strings that are not made of digits only. */
    private static void appendValue(StringBuffer stringBuffer, Object obj) {
        boolean quote = false;
        if (obj.toString().equals(obj)) {
            String str = obj.toString();
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    quote = true;
                    break;
                }
            }
        }
        if (quote) {
            stringBuffer.append("\"");
        }
        stringBuffer.append(obj);
        if (quote) {
            stringBuffer.append("\"");
        }
    }

    public JsonObject(String str) {
        if (str != null) {
            String stringBuffer;
            this.count = 0;
            this.keys = new String[10];
            this.values = new Object[10];
            if (str.startsWith("[")) {
                StringBuffer stringBuffer2 = new StringBuffer("{\"json\":");
                stringBuffer2.append(str).append("}");
                stringBuffer = stringBuffer2.toString();
            } else {
                stringBuffer = str;
            }
            this.valid = isBalanced(stringBuffer);
            if (this.valid) {
                parse(stringBuffer, 0, stringBuffer.length());
            }
        }
    }

    public final int getInt(String str) {
        try {
            Object value = getValue(str);
            if (value == null) {
                throw new Exception(new StringBuffer("Key not found: ").append(str).toString());
            }
            String str2 = (String) value;
            return Integer.parseInt(str2.indexOf(46) != -1 ? str2.substring(0, str2.indexOf(46)) : str2);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final String getString(String str) {
        try {
            Object value = getValue(str);
            if (value != null) {
                return value.toString();
            }
            throw new Exception(new StringBuffer("Key not found: ").append(str).toString());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean getBoolean(String str) {
        try {
            Object value = getValue(str);
            if (value != null) {
                return "true".equals(((String) value).toLowerCase());
            }
            throw new Exception(new StringBuffer("Key not found: ").append(str).toString());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void put(String str, Object obj) {
        int indexOfKey = indexOfKey(str);
        if (indexOfKey != -1) {
            this.values[indexOfKey] = obj;
            return;
        }
        this.keys[this.count] = str;
        this.values[this.count] = obj;
        this.count++;
        if (this.count == this.keys.length) {
            String[] obj2 = new String[(this.count + 5)];
            Object[] obj3 = new Object[(this.count + 5)];
            System.arraycopy(this.keys, 0, obj2, 0, this.count);
            System.arraycopy(this.values, 0, obj3, 0, this.count);
            this.keys = obj2;
            this.values = obj3;
        }
    }

    public final JsonObject[] getObjects(String str) {
        try {
            Object value = getValue(str);
            if (value == null) {
                throw new Exception(new StringBuffer("Key not found: ").append(str).toString());
            }
            Object[] objArr = (Object[]) value;
            JsonObject[] obj = new JsonObject[objArr.length];
            for (int i = 0; i < objArr.length; i++) {
                obj[i] = (JsonObject) objArr[i];
            }
            return obj;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        for (int i = 0; i < this.count; i++) {
            appendValue(stringBuffer, this.keys[i]);
            stringBuffer.append(": ");
            Object obj = this.values[i];
            if (obj.getClass().isArray()) {
                Object[] objArr = (Object[]) obj;
                stringBuffer.append("[");
                for (int i2 = 0; i2 < objArr.length; i2++) {
                    appendValue(stringBuffer, objArr[i2]);
                    if (i2 < objArr.length - 1) {
                        stringBuffer.append(", ");
                    }
                }
                stringBuffer.append("]");
            } else {
                appendValue(stringBuffer, obj);
            }
            if (i < this.count - 1) {
                stringBuffer.append(", ");
            }
        }
        return stringBuffer.append("}\n").toString();
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

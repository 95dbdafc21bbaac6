/*
 * Gson adapter that reads JSON numbers as Integer, mapping JSON null and values that cannot be
 * read as an int to 0, and writes any Number unchanged.
 */
package com.quavovo.hsing.utils.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 数字类型适配器：null 或无法解析为整数时返回 0
 */
public class IntegerTypeAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeNumber(out, (Number) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readNumber(in);
    }

    public Number readNumber(JsonReader in) throws IOException {
        Number number = 0;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            number = 0;
        } else {
            try {
                // Gson's nextInt also parses quoted numbers, so "12" gives 12, while 1.5 or "abc"
                // throws NumberFormatException.
                number = in.nextInt();
            } catch (NumberFormatException n) {
                number = 0;
                // The bad token must be consumed, or the reader would be left on it and the next
                // read would fail.
                in.nextString();
            }
        }
        return number;
    }

    public void writeNumber(JsonWriter out, Number number) throws IOException {
        out.value((Number) number);
    }
}

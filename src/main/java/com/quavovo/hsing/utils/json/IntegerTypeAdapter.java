package com.quavovo.hsing.utils.json;

import com.b.a.aj;
import com.b.a.d.a_2;
import com.b.a.d.c;
import com.b.a.d.d;

import java.io.IOException;

/**
 * 数字类型适配器：null 或无法解析为整数时返回 0
 */
public class IntegerTypeAdapter extends aj {
    @Override
    public void a(d out, Object value) throws IOException {
        // value must be a Number; any other type makes the cast throw ClassCastException.
        writeNumber(out, (Number) value);
    }

    @Override
    public Object b(a_2 in) {
        return readNumber(in);
    }

    /**
     * Never returns null: a NULL token and a value that fails number parsing both give 0, as the
     * class comment states.
     */
    public Number readNumber(a_2 in) {
        Number number = 0;
        if (in.f() == c.NULL) {
            in.j();
            number = 0;
        } else {
            try {
                number = in.m();
            } catch (NumberFormatException n) {
                number = 0;
                in.h();
            }
        }
        return number;
    }

    public void writeNumber(d out, Number number) throws IOException {
        out.a((Number) number);
    }
}

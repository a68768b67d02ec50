/*
 * Returns a d<String> built from an a_2 chained with the emitter and a callback that casts each
 * value to f, converts it to a String and hands it to a(String).
 */
package com.koushikdutta.async.c;

import com.koushikdutta.async.b.d;
import com.koushikdutta.async.f;
import com.koushikdutta.async.h;

import java.nio.charset.Charset;

public class c {
    /**
     * When non-null, this charset is used instead of the name read from the emitter.
     */
    Charset a;
    public d<String> a(h emitter) {
        final String charsetName = emitter.m();
        return new a_2()
                .a(emitter)
                .b(new com.koushikdutta.async.b.h() {
            @Override
            protected void b(Object bufferedData) throws Exception {
                a((f) bufferedData);
            }

            // Decodes the buffer with the configured charset, falling back to the emitter's charset
            protected void a(f buffer) throws Exception {
                Charset delegateCharset = c.this.a;
                // Field a wins. Charset.forName throws on an unsupported name, and when both
                // sources are null, null is passed to b.
                if (delegateCharset == null && charsetName != null)
                    delegateCharset = Charset.forName(charsetName);

                String s = buffer.b(delegateCharset);
                a(s);
            }
        });
    }
}

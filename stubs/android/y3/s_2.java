// Wrapper for an obfuscated library name: y3.s_2 = okhttp3.FormBody, s_2.a_2 = FormBody.Builder (a=add, b=build).
package y3;

import okhttp3.FormBody;

public class s_2 extends c0_2 {
    s_2(FormBody body) {
        super(body);
    }

    public static class a_2 {
        private final FormBody.Builder builder = new FormBody.Builder();

        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public s_2 b() {
            return new s_2(builder.build());
        }
    }
}

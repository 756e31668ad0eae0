// Wrapper for an obfuscated library name: y3.y_2 = okhttp3.MultipartBody, y_2.a_2 = its Builder (e=setType, a/b=addFormDataPart, d=build), l = FORM.
package y3;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class y_2 extends c0_2 {
    public static final MediaType l = MultipartBody.FORM;

    y_2(MultipartBody body) {
        super(body);
    }

    public static class a_2 {
        private final MultipartBody.Builder builder = new MultipartBody.Builder();

        public a_2 e(MediaType type) {
            builder.setType(type);
            return this;
        }

        public a_2 a(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        public a_2 b(String name, String fileName, RequestBody body) {
            builder.addFormDataPart(name, fileName, body);
            return this;
        }

        public y_2 d() {
            return new y_2(builder.build());
        }
    }
}

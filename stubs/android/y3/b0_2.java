// Wrapper for an obfuscated library name: y3.b0_2 = okhttp3.Request (final, so held), b0_2.a_2 = Request.Builder (i=url, g=post, b=build).
package y3;

import okhttp3.Request;
import okhttp3.RequestBody;

public class b0_2 {
    public final Request request;

    b0_2(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 i(String url) {
            builder.url(url);
            return this;
        }

        public a_2 g(RequestBody body) {
            builder.post(body);
            return this;
        }

        public b0_2 b() {
            return new b0_2(builder.build());
        }
    }
}

// Wrapper for an obfuscated library name: y3.c0_2 = okhttp3.RequestBody (hands on to the served okhttp3).
package y3;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class c0_2 extends RequestBody {
    final RequestBody body;

    c0_2(RequestBody body) {
        this.body = body;
    }

    public static c0_2 c(File file, MediaType type) {
        return new c0_2(RequestBody.create(file, type));
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}

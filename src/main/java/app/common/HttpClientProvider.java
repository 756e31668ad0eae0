/*
 * Builds two process-wide HTTP clients on first use and adds common request handling to each. The
 * OkHttp client gets a disk cache and an interceptor that moves requests for fixed hosts onto the
 * configured base URL. The loopj client runs each outgoing URI through RequestHelper.withSession
 * before sending. clearCache empties the OkHttp cache and builds that client first if no call has
 * built it yet.
 */
package app.common;

import android.content.Context;

import com.cysavik.base.activity.CysavikApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The shared HTTP clients: one OkHttpClient (with an HTTP cache) for the current screens and
 * one loopj AsyncHttpClient for the older ones. The OkHttp client sends the code's literal
 * hosts (its own *.example hosts and the WeChat/QQ/Weibo OAuth hosts) to ApiUrls' base.
 */
public class HttpClientProvider {
    /**
     * Each is created on first use and then kept. Both getters synchronize on the class, so
     * concurrent first calls still build only one instance of each.
     */
    private static OkHttpClient okHttpClient;
    private static AsyncHttpClient asyncClient;

    static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new HostRewriteInterceptor());
            // Whether to add a cache is decided once, when the client is first built. If the
            // application context is not set at that moment, this client has no cache for the rest
            // of the process.
            if (CysavikApplication.appContext != null) {
                // 10 * 1024 * 1024 = 10,485,760 bytes, stored in an "http" folder under the app
                // cache directory.
                builder.cache(new Cache(new File(CysavikApplication.appContext.getCacheDir(), "http"), 10 * 1024 * 1024));
            }
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    public static synchronized AsyncHttpClient getClient() {
        if (asyncClient == null) {
            asyncClient = new AsyncHttpClient() {
                // The older screens' requests carry the stored session too, as RequestHelper adds it.
                @Override
                protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                                    String contentType, ResponseHandlerInterface handler, Context context) {
                    // HttpUrl.parse returns null for a URI it cannot read as http or https, and
                    // the request is then sent unchanged.
                    HttpUrl url = HttpUrl.parse(request.getURI().toString());
                    // Only HttpRequestBase has setURI, so other HttpUriRequest types are sent
                    // without the session parameters.
                    if (url != null && request instanceof HttpRequestBase) {
                        ((HttpRequestBase) request).setURI(URI.create(RequestHelper.withSession(url).toString()));
                    }
                    return super.sendRequest(client, httpContext, request, contentType, handler, context);
                }
            };
        }
        return asyncClient;
    }

    public static void clearCache() {
        // The cache is null when the client was built without one.
        Cache cache = getOkHttpClient().cache();
        if (cache != null) {
            try {
                cache.evictAll();
            } catch (IOException e) {
                // A failed eviction is only printed, and the caller gets no signal.
                e.printStackTrace();
            }
        }
    }

    static class HostRewriteInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            // The base is parsed on every request, so a change to ApiUrls.base() takes effect
            // without rebuilding the client. If the base does not parse, nothing is rewritten.
            HttpUrl base = HttpUrl.parse(ApiUrls.base());
            String host = url.host();
            boolean literal = host.endsWith(".example") || host.equals("api.weixin.qq.com")
                    || host.equals("graph.qq.com") || host.equals("api.weibo.com");
            // The rewrite is skipped when the request already targets the base host and port;
            // port() reports the scheme's default port when none is written. A request to
            // graph.qq.com over https with path /me?x=1 keeps that path and query but takes the
            // base's scheme, host and port, for example http and 8080.
            if (literal && base != null && !(host.equals(base.host()) && url.port() == base.port())) {
                url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}

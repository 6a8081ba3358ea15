package com.brirovio.brotv;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app's fixed site addresses at two local servers through the default proxy setting:
 * one for http, one that tunnels https. Tests write the pages by their full address; every
 * request is recorded. AsyncTasks run their background work at once, so idle() finishes them.
 */
public class Sites extends ExternalResource {

    public final Map<String, String> pages = new ConcurrentHashMap<>();
    public final List<String> requested = new CopyOnWriteArrayList<>();
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private ProxySelector previous;

    public Sites page(String url, String body) {
        pages.put(url, body);
        return this;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void before() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        http.setDispatcher(new SiteDispatcher("http"));
        https.setDispatcher(new SiteDispatcher("https") {
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        http.start();
        https.start();
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                MockWebServer server = "https".equals(uri.getScheme()) ? https : http;
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        ProxySelector.setDefault(previous);
        try {
            http.shutdown();
            https.shutdown();
        } catch (IOException ignored) {
        }
    }

    private class SiteDispatcher extends Dispatcher {
        private final String scheme;

        SiteDispatcher(String scheme) {
            this.scheme = scheme;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if (request.getMethod().equals("CONNECT")) return new MockResponse();
            String target = request.getRequestLine().split(" ")[1];
            String url = target.startsWith("/") ? scheme + "://" + request.getHeader("Host") + target : target;
            requested.add(url);
            String body = pages.get(url);
            return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
        }
    }
}

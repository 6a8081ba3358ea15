/*
 * A JUnit rule that serves registered pages for the app's fixed site addresses, plus static
 * helpers that drive Robolectric activities. before() sets up certificates, both servers, the
 * proxy selector and the AsyncTask executor; after() restores the selector and stops the servers.
 * Every helper idles the main looper after acting except tapFirstRowWhileNextLoads, which taps
 * before queued results land.
 */
package com.brirovio.brotv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.brotv.activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app's fixed site addresses at two local servers through the default proxy setting:
 * one for http, one that tunnels https. Tests write the pages by their full address; every
 * request is recorded. AsyncTasks run their background work at once, so idle() finishes them.
 */
public class Sites extends ExternalResource {

    /**
     * pages is keyed by the full address, scheme and host included. The dispatcher reads it and
     * appends to requested on server threads, hence the concurrent collections.
     */
    public final Map<String, String> pages = new ConcurrentHashMap<>();
    public final List<String> requested = new CopyOnWriteArrayList<>();
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private ProxySelector previous;

    public Sites page(String url, String body) {
        pages.put(url, body);
        return this;
    }

    /**
     * Runs everything queued on the main looper, which is where AsyncTask results and posted UI
     * work are delivered.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity as the portal hands off to it, with its first fragment loaded. */
    public static MainActivity main(String server) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Server", server);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails unless the last started activity has the expected class, then builds that activity
        // from the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static List<String> titles(ListView listView) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for each position.
            View row = listView.getAdapter().getView(i, null, listView);
            titles.add(((TextView) row.findViewById(R.id.listitem_title)).getText().toString());
        }
        return titles;
    }

    public static void clickRow(ListView listView, int position) {
        listView.performItemClick(null, position, 0);
        idle();
    }

    /** Presses next and, while that page still loads, taps the first row shown; returns the address it opens. */
    public static String tapFirstRowWhileNextLoads(Activity activity) {
        // No idle between the two taps, so the next page's result stays queued and the row tapped
        // belongs to the page on screen.
        activity.findViewById(R.id.fr01_nextbtn).performClick();
        ((ListView) activity.findViewById(R.id.playlist_view)).performItemClick(null, 0, 0);
        return shadowOf(activity).getNextStartedActivity().getStringExtra("listUrl");
    }

    /** Taps a menu whose fragment takes the place of the one shown before anything loaded reaches it. */
    public static void leaveFor(FragmentActivity activity, int menu) {
        activity.findViewById(menu).performClick();
        // Committing the fragment swap before idling makes the new fragment current before any
        // queued result is delivered.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    @Override
    protected void before() throws IOException {
        // The certificate names localhost and the client trusts only it. Hostname checks accept
        // any host because requests carry the app's own hostnames.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        // true makes the https server expect a proxy CONNECT before it switches to TLS.
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        http.setDispatcher(new SiteDispatcher("http"));
        https.setDispatcher(new SiteDispatcher("https") {
            // peek tells the tunnelling server to switch to TLS once the CONNECT is answered.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        http.start();
        https.start();
        previous = ProxySelector.getDefault();
        // Every address goes through an HTTP proxy at the server for its scheme, so https requests
        // open a CONNECT tunnel to the https server.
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
        // Background work runs synchronously on the calling thread, while onPostExecute still
        // waits for the main looper.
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
            // CONNECT only opens the tunnel; it gets an empty 200 and is not recorded.
            if (request.getMethod().equals("CONNECT")) return new MockResponse();
            // Inside the tunnel the target is relative, so the scheme and Host header rebuild the
            // full address: /e/1 with Host h becomes https, h and /e/1 joined. An absolute target,
            // as a plain-http proxy request carries, is kept as is.
            String target = request.getRequestLine().split(" ")[1];
            String url = target.startsWith("/") ? scheme + "://" + request.getHeader("Host") + target : target;
            requested.add(url);
            String body = pages.get(url);
            // Unregistered addresses answer 404, which is how tests make a load fail.
            return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
        }
    }
}

/*
 * Drives AgenActivity against a local HttpServer that stands in for the backend, by pointing the
 * JVM's HTTP proxy properties at it. Each test picks a status and body with respond, then starts
 * the activity through AgenLauncher.start, which waits until the progress dialog closes. The test
 * then checks the heading, the agent table and the dialogs. The server keeps the first line of
 * each request body in posted, so tests can check what the app sent. The last test calls
 * TextHttpResponseHandler directly against the same server.
 */
package com.sybero.pahala.pahalaexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgenActivityTest {
    /**
     * Default reply, set before every test: one record whose fields all read KOSONG, which the
     * activity shows as a regency without agents.
     */
    private static final String NO_AGENTS = "[{\"Alamat\":\"KOSONG\",\"telp\":\"KOSONG\",\"fax\":\"KOSONG\"}]";

    private static HttpServer server;
    /**
     * These fields are volatile because the server's handler thread reads status and answer and
     * writes posted, while the test thread does the reverse.
     */
    private static volatile int status;
    private static volatile byte[] answer;
    private static volatile String posted;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free ephemeral port on loopback, and tests read the real port back
        // through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the first line of the body is kept, and it is null when the body is empty.
            posted = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
            // The declared length must match the bytes written below. A zero length would switch
            // HttpServer to chunked mode, and no test sends an empty answer.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        // Proxying plain HTTP to the local server reroutes the app's requests without touching
        // their URL. noConnectionShowsInfoAlert overrides the port afterwards.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        respond(200, NO_AGENTS.getBytes("UTF-8"));
    }

    private static void respond(int code, byte[] body) {
        status = code;
        answer = body;
    }

    private static void assertProgressDismissed() {
        // Index 0 is the first dialog shown in the current test, which is the progress dialog of
        // its first start call. Later starts in the same test check getLatestDialog instead.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void listsAgentsInShadedRows() throws Exception {
        respond(200, ("[{\"Alamat\":\"Jl. Kaliurang 7\",\"telp\":\"0274-1\",\"fax\":\"0274-2\"},"
                + "{\"Alamat\":\"Jl. Magelang 10\",\"telp\":\"0274-3\",\"fax\":\"-\"},"
                + "{\"Alamat\":\"Jl. Solo 9\",\"telp\":\"0274-5\",\"fax\":\"0274-6\"},"
                + "{\"Alamat\":\"Jl. Godean 4\",\"telp\":\"0274-7\",\"fax\":\"-\"}]").getBytes("UTF-8"));
        AgenActivity activity = AgenLauncher.start("SLEMAN");

        // The optional trailing ampersand lets the match pass whether or not the client appends
        // one after the last parameter.
        assertTrue(posted, posted.matches("agen=SLEMAN&?"));
        assertEquals("DAFTAR AGEN SLEMAN", AgenLauncher.heading(activity));
        TableLayout table = activity.findViewById(R.id.table_main);
        // One header row plus one row per agent, so four agents give five children.
        assertEquals(5, table.getChildCount());
        assertEquals(" NO | ALAMAT | KONTAK | FAX |", AgenLauncher.cells(table, 0));
        // Address cells end in a space, and fax cells get two spaces on each side, so 0274-2 reads
        // "  0274-2  ".
        assertEquals("1|Jl. Kaliurang 7 |0274-1|  0274-2  |", AgenLauncher.cells(table, 1));
        assertEquals("2|Jl. Magelang 10 |0274-3|  -  |", AgenLauncher.cells(table, 2));
        assertEquals("3|Jl. Solo 9 |0274-5|  0274-6  |", AgenLauncher.cells(table, 3));
        for (int r = 1; r < 5; r++) {
            // Shading alternates from row 1: odd rows use #444242 and even rows #2D2C2C, and all
            // four cells of a row carry that row's shade.
            int shade = Color.parseColor(r % 2 == 1 ? "#444242" : "#2D2C2C");
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < 4; c++) {
                assertEquals("row " + r, shade, ((ColorDrawable) row.getChildAt(c).getBackground()).getColor());
            }
        }
        assertProgressDismissed();
    }

    @Test
    public void regencyWithoutAgentsShowsOnlyMessage() throws Exception {
        AgenActivity activity = AgenLauncher.start("BANTUL");

        assertEquals("KABUPATEN/KOTA BANTUL Tidak Mempunyai Agen", AgenLauncher.heading(activity));
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.table_main)).getChildCount());
        assertProgressDismissed();

        // An empty array must yield the same message as the KOSONG record.
        respond(200, "[]".getBytes("UTF-8"));
        activity = AgenLauncher.start("BANTUL");
        assertEquals("KABUPATEN/KOTA BANTUL Tidak Mempunyai Agen", AgenLauncher.heading(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A body that is not JSON leaves the heading empty and the table bare, yet the progress
        // dialog must still close.
        respond(200, "<html>Database error</html>".getBytes("UTF-8"));
        activity = AgenLauncher.start("BANTUL");
        assertEquals("", AgenLauncher.heading(activity));
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.table_main)).getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noConnectionShowsInfoAlert() throws Exception {
        // Binding a free port and closing it at once leaves a port with no listener, so the
        // proxied request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        AgenLauncher.start("SLEMAN");

        assertProgressDismissed();
        ShadowAlertDialog alert = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Info", alert.getTitle());
        assertEquals("Pastikan gadget anda terhubung dengan internet", alert.getMessage());
    }

    @Test
    public void settingsItemIsHandled() throws Exception {
        AgenActivity activity = AgenLauncher.start("BANTUL");
        // The PopupMenu is only a way to get an empty Menu that onCreateOptionsMenu can fill.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.table_main)).getMenu();

        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertNotNull(settings);
        assertTrue(activity.onOptionsItemSelected(settings));
    }

    @Test
    public void textHandlerDecodesInItsCharsetWithoutByteOrderMark() throws Exception {
        // A two-slot array lets the anonymous handler hand results out: slot 0 comes from
        // onSuccess and slot 1 from onFailure.
        final String[] got = new String[2];
        TextHttpResponseHandler handler = new TextHttpResponseHandler("UTF-16LE") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                got[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                got[1] = responseString;
            }
        };
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The body starts with a byte order mark encoded in UTF-16LE, and the assertion below
        // expects the mark to be gone from the decoded text.
        respond(200, "\ufeffAgen Sleman".getBytes("UTF-16LE"));
        new SyncHttpClient().get(url, handler);
        // A 404 goes to onFailure, and its text must still be decoded in the handler's charset.
        respond(404, "Tidak ada".getBytes("UTF-16LE"));
        new SyncHttpClient().get(url, handler);

        assertEquals("Agen Sleman", got[0]);
        assertEquals("Tidak ada", got[1]);
        // decodeBytes returns null, rather than throwing, for a null body and for a charset name
        // the runtime does not know.
        assertNull(TextHttpResponseHandler.decodeBytes(null, "UTF-8"));
        assertNull(TextHttpResponseHandler.decodeBytes(new byte[] {65}, "x-no-such-charset"));
    }
}

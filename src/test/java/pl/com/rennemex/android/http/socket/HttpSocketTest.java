/*
 * Starts HttpSocketServerThread on a free local port with a provider that echoes two form fields
 * as JSON. It then drives the server with HttpSocketClientRunnable subclasses and a raw socket,
 * and after stopping the server checks that a client gets an error. A second test covers building
 * a SoapMessage envelope and reading bodies back out of envelopes.
 */
package pl.com.rennemex.android.http.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpSocketTest {

    /** Keeps what the runnable hands over. */
    static class Client extends HttpSocketClientRunnable {
        final String method, body;
        /**
         * Filled in by the consume callbacks when run() finishes; both stay null until then.
         */
        String response, exception;

        Client(String url, String method, String body) {
            super(url);
            this.method = method;
            this.body = body;
        }

        @Override
        public String setupRequest(HttpURLConnection conn) {
            try {
                conn.setRequestMethod(method);
            } catch (ProtocolException e) {
                // The checked exception is rethrown as an unchecked one so the override can
                // propagate it.
                throw new IllegalStateException(e);
            }
            conn.setReadTimeout(10_000); // a server that never answers fails the test instead of hanging it
            conn.setRequestProperty("X-Token", "t1");
            return body;
        }

        @Override
        public void consumeResponse(String response) { this.response = response; }

        @Override
        public void consumeException(String exception) { this.exception = exception; }
    }

    @Test
    public void serverAnswersThePostAndTheClientHandsOverAnswersAndErrors() throws Exception {
        int port;
        // Binding to port 0 and closing again finds a free port number for the server to take.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/licence?x=1";
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpSocketServerThread server = new HttpSocketServerThread(port);
        server.setServiceProvider((main, lines, message) -> {
            if (!main.getMethod().equals("POST")) return null; // sent as 400
            // Records the URI with its query string and whether the X-Token header line arrived
            // unchanged.
            seen.add(main.getUri() + " " + lines.stream().anyMatch(l -> l.getHeader().equals("X-Token: t1")));
            return new HttpRespond.Builder()
                    .setRespond(new JSONObject(Map.of("nip", message.getValue("nip"), "name", message.getValue("name"))))
                    .build();
        });
        server.start();
        try {
            waitUntilListening(port);

            // "nipx=9" checks that the key nip is matched whole, and the Polish letters check that
            // non-ASCII text survives form decoding.
            Client post = new Client(url, "POST", "nip=1234567890&nipx=9&name=Zażółć");
            post.run();
            assertNull(post.exception);
            JSONObject answer = new JSONObject(post.response);
            assertEquals("1234567890", answer.getString("nip"));
            assertEquals("Zażółć", answer.getString("name"));
            // Exactly one entry, because only this POST reached the provider.
            assertEquals(List.of("/licence?x=1 true"), seen);

            Client get = new Client(url, "GET", null);
            get.run();
            // The 400 answer reaches the client as an exception and never as a response.
            assertNull(get.response);
            assertNotNull(get.exception);

            // no nip: the provider throws, and the server still closes the connection
            try (Socket raw = new Socket("127.0.0.1", port)) {
                raw.setSoTimeout(5_000);
                raw.getOutputStream().write("POST / HTTP/1.1\r\nContent-Length: 6\r\n\r\nname=x".getBytes());
                // read() returning -1 means the server closed the socket. The 5 s timeout turns a
                // hang into a failure.
                assertEquals(-1, raw.getInputStream().read());
            }
        } finally {
            // The interrupt stops the server thread, and join waits at most 10 s before isAlive is
            // checked.
            server.interrupt();
            server.join(10_000);
        }
        assertFalse(server.isAlive());

        // Nothing listens on the port any more, so this request fails and is reported through
        // consumeException.
        Client refused = new Client(url, "POST", "nip=1");
        refused.run();
        assertNull(refused.response);
        assertNotNull(refused.exception);
    }

    private static void waitUntilListening(int port) throws InterruptedException {
        // The server is polled up to 500 times at 20 ms intervals, about 10 s in all.
        for (int i = 0; i < 500; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(20);
            }
        }
        throw new IllegalStateException("server did not start");
    }

    @Test
    public void soapEnvelopeGivesBackItsBody() {
        String envelope = new SoapMessage.Builder("http://rennemex.example/")
                .setService("GetLicence").setBody("<nip>123</nip><uuid>u-1</uuid>").build();
        assertTrue(envelope.contains("<soap:Body><GetLicence xmlns='http://rennemex.example/'><nip>123</nip>"));
        // getBody returns the service element with its children but without the namespace
        // attribute.
        assertEquals("<GetLicence><nip>123</nip><uuid>u-1</uuid></GetLicence>", SoapMessage.getBody(envelope));
        // An envelope built with no namespace and no body yields an empty string.
        assertEquals("", SoapMessage.getBody(new SoapMessage.Builder(null).build()));
        // Malformed XML yields null.
        assertNull(SoapMessage.getBody("<broken"));

        String records = "<List><rec><a>1</a><b>x</b></rec><rec><a>2</a></rec></List>";
        assertEquals(records, SoapMessage.getBody("<soap:Envelope xmlns:soap='s'><soap:Body>" + records + "</soap:Body></soap:Envelope>"));
        // Whitespace between elements is dropped, and the empty element comes back in self-closing
        // form.
        assertEquals("<R><a>1</a><b /></R>", SoapMessage.getBody("<soap:Envelope xmlns:soap='s'>\n <soap:Body>\n  <R>\n   <a>1</a>\n   <b></b>\n  </R>\n </soap:Body>\n</soap:Envelope>"));
    }
}

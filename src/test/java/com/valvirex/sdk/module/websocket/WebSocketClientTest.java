/*
 * Tests WebSocketClient against a loopback ServerSocket that the test drives by hand. The test
 * reads the upgrade request, answers 101 with a computed or a wrong accept key, writes raw server
 * frames and decodes the client's masked frames. Client events come through a LooperHandler into a
 * blocking queue, and next() reads them one at a time with a five-second limit. The client
 * connects in setUp, so each test must accept that connection before it can read from it.
 */
package com.valvirex.sdk.module.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.valvirex.sdk.event.LooperHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The whiteboard websocket against a tiny in-test server: upgrade, framing, ping and close. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    private ServerSocket server;
    /**
     * Copies of the messages the handler delivers, read in arrival order by next().
     */
    private final BlockingQueue<Message> events = new LinkedBlockingQueue<>();
    private WebSocketClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and the backlog of 1 holds the client's pending connection
        // until a test accepts it.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Message.obtain(msg) queues a copy, so its fields stay readable after the handler is done
        // with the original.
        LooperHandler handler = LooperHandler.create("ws-test", 0, msg -> events.add(Message.obtain(msg)));
        client = new WebSocketClient(handler);
        client.connect(URI.create("ws://127.0.0.1:" + server.getLocalPort() + "/sharing/wb?uid=1"));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void exchangesFramesAndReportsServerClose() throws Exception {
        Socket peer = server.accept();
        InputStream in = peer.getInputStream();
        OutputStream out = peer.getOutputStream();
        String request = readHeaders(in);
        assertTrue(request, request.startsWith("GET /sharing/wb?uid=1 HTTP/1.1\r\n"));
        answerUpgrade(out, accept(key(request)));
        // Event 5 must follow a correct upgrade answer, before any frame is exchanged.
        assertEquals(5, next().what);

        client.sendText("hi");
        // The client sends "hi" as a final, masked text frame with first byte 0x81, and the
        // payload carries a trailing newline.
        assertArrayEquals("hi\n".getBytes(StandardCharsets.UTF_8), readClientFrame(in, 0x81));
        // Server frames go unmasked: 0x81 is a final text frame, and the second byte, 5, is the
        // plain payload length of "hello".
        out.write(new byte[]{(byte) 0x81, 5, 'h', 'e', 'l', 'l', 'o'});
        Message text = next();
        assertEquals(6, text.what);
        assertEquals("hello", text.obj);
        // A ping (0x89) must be answered with a pong (0x8A) that echoes its payload.
        out.write(new byte[]{(byte) 0x89, 2, 'p', '1'});
        assertArrayEquals(new byte[]{'p', '1'}, readClientFrame(in, 0x8A));
        // A close frame with status 1000 (bytes 0x03, 0xE8) is echoed by the client's own close
        // frame before event 3 is raised.
        out.write(new byte[]{(byte) 0x88, 2, 0x03, (byte) 0xE8});
        assertArrayEquals(new byte[]{0x03, (byte) 0xE8}, readClientFrame(in, 0x88));
        assertEquals(3, next().what);
    }

    @Test
    public void wrongAcceptKeyClosesWithoutOpening() throws Exception {
        Socket peer = server.accept();
        readHeaders(peer.getInputStream());
        // The accept value is derived from a key the client never sent, so the handshake check
        // fails; the first event is 3, with no open event ahead of it.
        answerUpgrade(peer.getOutputStream(), accept("another key"));
        assertEquals(3, next().what);
    }

    /** A start share on the socket already open to the same url opens the board (type 0), not only a sync. */
    @Test
    public void startShareOnOpenSocketOpensBoard() throws Exception {
        // Takes the setUp client's connection off the backlog, so the next accept returns the
        // connection the manager opens.
        server.accept();
        WhiteBoardManager manager = new WhiteBoardManager();
        String url = "ws://127.0.0.1:" + server.getLocalPort() + "/sharing/wb?board=1";
        String share = "{\"callIndex\":\"1\",\"whiteboardReason\":\"STATE:200\",\"whiteboardData\":"
                + "\"{\\\"action\\\":\\\"start\\\",\\\"url\\\":\\\"" + url + "\\\"}\"}";
        manager.handleShareMessage("7", share, null);
        Socket peer = server.accept();
        InputStream in = peer.getInputStream();
        OutputStream out = peer.getOutputStream();
        answerUpgrade(out, accept(key(readHeaders(in))));
        // Discards the first text frame the manager's socket sends once it is open.
        readClientFrame(in, 0x81);
        // A page list is answered with a request for all lines once the connect has been handled.
        byte[] pages = "{\"type\":7,\"p\":[\"a\"],\"c\":0}".getBytes(StandardCharsets.UTF_8);
        out.write(0x81);
        // A single length byte is enough only because this payload is under 126 bytes.
        out.write(pages.length);
        out.write(pages);
        readClientFrame(in, 0x81);
        // The same start share again, now with a socket already open to that url.
        manager.handleShareMessage("7", share, null);
        String sent = new String(readClientFrame(in, 0x81), StandardCharsets.UTF_8);
        assertTrue(sent, sent.startsWith("{\"type\":0,"));
    }

    private Message next() throws InterruptedException {
        // Waits at most five seconds, and fails the test when no event came.
        Message msg = events.poll(5, TimeUnit.SECONDS);
        assertTrue("no event", msg != null);
        return msg;
    }

    private static void answerUpgrade(OutputStream out, String accept) throws Exception {
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String key(String request) {
        // Takes the key from the client's upgrade headers; the test fails if the header is
        // missing.
        Matcher m = Pattern.compile("Sec-WebSocket-Key: (\\S+)").matcher(request);
        assertTrue(request, m.find());
        return m.group(1);
    }

    private static String accept(String key) throws Exception {
        // The accept value of the WebSocket handshake: Base64 of the SHA-1 of the key joined with
        // the protocol's fixed GUID.
        byte[] sha1 = MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sha1);
    }

    private static String readHeaders(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads one byte at a time so nothing past the blank line is consumed, which leaves the
        // stream at the first frame.
        while (!sb.toString().endsWith("\r\n\r\n")) {
            sb.append((char) in.read());
        }
        return sb.toString();
    }

    /** Reads one short client frame, which must be final, of the given opcode and masked. */
    private static byte[] readClientFrame(InputStream in, int firstByte) throws Exception {
        assertEquals(firstByte, in.read());
        int b1 = in.read();
        // Bit 0x80 of the second byte is the mask flag, which every client frame must set; the low
        // seven bits are taken directly as the length, so only payloads under 126 bytes are read
        // correctly.
        assertEquals(0x80, b1 & 0x80);
        byte[] mask = in.readNBytes(4);
        byte[] payload = in.readNBytes(b1 & 0x7F);
        for (int i = 0; i < payload.length; i++) {
            // Unmasks by XOR with the four mask bytes in turn; for example, byte 5 uses mask[1].
            payload[i] ^= mask[i % 4];
        }
        return payload;
    }
}

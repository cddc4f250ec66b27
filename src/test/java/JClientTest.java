/*
 * Drives the JClient window through the Swing event thread and reads its private fields by
 * reflection to check its layout, its console messages and how it handles requests. Each test
 * opens a window through main, fills the host and input fields, then clicks submit. A loopback
 * ServerSocket on port 80 accepts the client's connection, reads the request and replies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class JClientTest
{
	@After
	public void closeWindows() {
		// Disposing every frame stops a later test's open from returning an earlier test's window,
		// since open takes the first visible frame.
		for (Frame frame : Frame.getFrames()) frame.dispose();
	}

	@Test
	public void mainOpensTheWindow() throws Exception {
		JClient c = open();
		assertEquals("JClient", c.getTitle());
		assertEquals("www.webhost.example", part(c, "host", JTextField.class).getText());
		assertEquals(Color.red, part(c, "console", JTextArea.class).getForeground());
		assertTrue(console(c).startsWith("Info: Enter the HOST name at the top"));
		assertEquals("Submit", part(c, "submit", JButton.class).getText());
		assertTrue(part(c, "submit", JButton.class).isShowing());
	}

	@Test
	public void submitSendsEachLineAndShowsTheReply() throws Exception {
		JClient c = open();
		List<String> received = new ArrayList<>();
		// The socket is bound before the click, so the client's connection to localhost port 80
		// finds a listener.
		try (ServerSocket server = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
			type(c, "localhost", "GET / HTTP/1.0\nHost: localhost");
			// invokeLater leaves this thread free to accept the connection while the click runs on
			// the event thread.
			SwingUtilities.invokeLater(part(c, "submit", JButton.class)::doClick);
			try (Socket peer = server.accept()) {
				peer.setSoTimeout(5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
				String line;
				// Reads until the blank line that ends the request, so the two typed lines give
				// three entries, the last one empty.
				do received.add(line = in.readLine()); while (!line.isEmpty());
				CountDownLatch answered = new CountDownLatch(1);
				// The countdown runs only once the event thread is idle, so reaching it shows that
				// submit does not hold the event thread while it waits for the reply.
				SwingUtilities.invokeLater(answered::countDown);
				assertTrue("window frozen while the server has not replied", answered.await(5, TimeUnit.SECONDS));
				// The blank line inside the reply is expected in the console as a bare "Server: "
				// line.
				peer.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nhello\r\n".getBytes());
			}
		}
		assertEquals(Arrays.asList("GET / HTTP/1.0", "Host: localhost", ""), received);
		assertConsoleEnds(c, "Server: HTTP/1.0 200 OK\nServer: \nServer: hello\nInfo: Connection closed\n");
	}

	@Test
	public void submitReportsUnknownHostsAndClosedPorts() throws Exception {
		// This window is never shown, so its host field keeps the default name, which the test
		// expects not to resolve.
		JClient other = new JClient();
		other.submit();
		assertTrue(console(other).endsWith("Info: Unknown host: www.webhost.example\n"));
		JClient c = open();
		type(c, "localhost", "GET / HTTP/1.0");
		// Nothing listens on port 80 at this point, so the connection fails and the I/O message is
		// expected.
		SwingUtilities.invokeAndWait(part(c, "submit", JButton.class)::doClick);
		assertConsoleEnds(c, "Info: Couldn't get I/O for the connection to: localhost\n");
	}

	private static JClient open() throws Exception {
		SwingUtilities.invokeAndWait(() -> JClient.main(new String[0]));
		for (Frame frame : Frame.getFrames()) if (frame.isVisible()) return (JClient) frame;
		throw new AssertionError("main opened no window");
	}

	private static void type(JClient c, String hostname, String request) throws Exception {
		JTextField host = part(c, "host", JTextField.class);
		JTextArea input = part(c, "input", JTextArea.class);
		SwingUtilities.invokeAndWait(() -> { host.setText(hostname); input.setText(request); });
	}

	/** The console's text, once the event thread has finished what is queued. */
	private static String console(JClient c) throws Exception {
		SwingUtilities.invokeAndWait(() -> {});
		return part(c, "console", JTextArea.class).getText();
	}

	/** Submit answers on its own thread, so the console is given up to five seconds. */
	private static void assertConsoleEnds(JClient c, String end) throws Exception {
		// Fifty tries of 100 ms give the five seconds.
		for (int i = 0; i < 50 && !console(c).endsWith(end); i++) Thread.sleep(100);
		assertTrue(console(c), console(c).endsWith(end));
	}

	private static <T> T part(JClient c, String name, Class<T> type) throws Exception {
		Field field = JClient.class.getDeclaredField(name);
		field.setAccessible(true);
		return type.cast(field.get(c));
	}
}

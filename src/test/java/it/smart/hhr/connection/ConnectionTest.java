/*
 * Exercises the connection layer against one reader process that StandIn starts once for the whole
 * class, on a link named COM1 under target/conn. Some tests launch program mains in a JVM of their
 * own through StandIn.run, then check what they printed and the commands in the reader's log.
 * Others open Connection objects in this JVM. Tests that set the USB_PORTS or RESPONSE_TIMEOUT
 * system properties clear them in finally blocks, so later tests see no leftover value. Every test
 * shares the one reader, so each one closes the connections it opens.
 */
package it.smart.hhr.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.smart.StandIn;
import it.smart.hhr.connection.serial.HHRSerialUtility;
import it.smart.test_toremove.testUSB;
import it.smart.util.SmartException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {
	/**
	 * Shared by every test: created in start before the first test and stopped in stop after the
	 * last.
	 */
	static StandIn device;

	@BeforeClass
	public static void start() throws Exception {
		device = new StandIn("conn", "COM1");
	}

	@AfterClass
	public static void stop() throws Exception {
		device.stop();
	}

	/**
	 * Runs stty on the link and returns the first token it prints, which is the port's current
	 * baud rate as text. This checks the speed the Connection really set on the port, not just the
	 * line string it holds.
	 */
	private static String speed() throws Exception {
		Process p = new ProcessBuilder("stty", "-F", device.link.getPath(), "speed").start();
		p.waitFor();
		return new java.util.Scanner(p.getInputStream()).next();
	}

	@Test
	public void deviceMuseoMainTalksToTheReader() throws Exception {
		// The child JVM runs in device.dir and gets SERIAL_PORT_DIR set to that same folder, where
		// the COM1 link lives.
		String out = StandIn.run(device.dir, "-DSERIAL_PORT_DIR=" + device.dir, "it.smart.hhr.device.DeviceMuseo");
		// The whole exchange is matched as one string, newlines included, so any change in the
		// order or format of what the main prints breaks it.
		assertTrue(out, out.contains("$*$!: $>Museo-standin-1.0\n$S: $>\n706970706F\n000A\n$S: !\n"));
		// The reader logs "RX" and the command for each one it takes, so this proves the bytes
		// went over the link.
		assertTrue(device.log().contains("RX 0000000A706970706F"));
	}

	@Test
	public void readSerialeReadsTenIdentifications() throws Exception {
		String out = StandIn.run(device.dir, "-DSERIAL_PORT_DIR=" + device.dir, "-DGUN_RADIO_DELAY=20",
				"it.smart.test_toremove.ReadSeriale");
		// Splitting on the identification reply gives one more piece than it has occurrences, so
		// subtracting one counts them: here eleven replies.
		assertEquals(11, out.split("rx: \\$>Museo-standin-1.0").length - 1);
		// StandIn.run appends the exit code last, so this checks the child ended normally.
		assertTrue(out, out.endsWith("exit 0"));
	}

	@Test
	public void upgrade2dFindsTheMenu() throws Exception {
		String out = StandIn.run(device.dir, "-DSERIAL_PORT_DIR=" + device.dir, "it.smart.test_toremove.Upgrade2d");
		assertTrue(out, out.contains("Reset device OK"));
	}

	@Test
	public void testUsbSeesTheReaderOnlyWhenLinked() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// This pattern matches the COM1 link, so the first run should find the reader; the
			// ttyACM* pattern below matches nothing in the folder.
			System.setProperty("USB_PORTS", device.dir + "/COM*");
			testUSB.main(null);
			Thread.sleep(1000);
			System.setProperty("USB_PORTS", device.dir + "/ttyACM*");
			testUSB.main(null);
			Thread.sleep(1000);
		} finally {
			System.setOut(old);
			System.clearProperty("USB_PORTS");
		}
		// "usb ok" appears only once, from the first run, while each run prints "end".
		assertEquals("usb ok\nend\nend\n", out.toString());
	}

	@Test
	public void usbBulkOpensTheUsbPort() throws Exception {
		// "USB BULK" names no port, so the port is found through the USB_PORTS pattern, which here
		// matches the COM1 link.
		System.setProperty("USB_PORTS", device.dir + "/COM*");
		try {
			Connection c = Connection.get("USB BULK");
			assertFalse(c.isRS232());
			assertEquals("$>Museo-standin-1.0", Connection.readIdentification(c));
			c.close();
		} finally {
			System.clearProperty("USB_PORTS");
		}
	}

	@Test
	public void malformedLinesAndMissingPortsAreRefused() throws Exception {
		// Each line is refused for a different reason: five fields instead of six, an unknown
		// scheme, a port that does not exist, and USB BULK while USB_PORTS matches no file.
		String[] lines = { "RS232:COM1:9600:N:8", "TCP:COM1:9600:N:8:1", "RS232:nothere:9600:N:8:1", "USB BULK" };
		System.setProperty("USB_PORTS", device.dir + "/nothere*");
		try {
			for (int i = 0; i < lines.length; i++) {
				try {
					Connection.get(lines[i]);
					// This is reached only if get returns; its AssertionError is not a
					// SmartException, so it escapes the catch below.
					fail(lines[i]);
				} catch (SmartException expected) {
				}
			}
		} finally {
			System.clearProperty("USB_PORTS");
		}
	}

	@Test
	public void setConnectionLineReopensAtTheNewSpeed() throws Exception {
		Connection c = Connection.get(device.line(9600));
		assertTrue(c.isRS232());
		assertEquals("9600", speed());
		// The speed is checked on the port itself, before and after, and the sendReceive below
		// proves the reopened port still talks to the reader.
		c.setConnectionLine(device.line(115200));
		assertEquals("115200", speed());
		assertEquals("$>", c.sendReceive("$S"));
		c.close();
	}

	@Test
	public void sendReceiveReturnsWhatArrivedWhenNoCrComes() throws Exception {
		System.setProperty("RESPONSE_TIMEOUT", "300");
		try {
			Connection c = Connection.get(device.line(115200));
			long t = System.currentTimeMillis();
			// No CR-ended reply comes for this command, so sendReceive waits the full 300 ms set
			// through RESPONSE_TIMEOUT and returns what arrived, which here is empty.
			assertEquals("", c.sendReceive("$?#FF"));
			assertTrue(System.currentTimeMillis() - t >= 300);
			c.sendBytes(new byte[] { 0x1B });
			Thread.sleep(200);
			// clearRx drops the pending menu before the next command
			assertEquals("$>", c.sendReceive("$R"));
			c.close();
		} finally {
			System.clearProperty("RESPONSE_TIMEOUT");
		}
	}

	@Test
	public void connectionLineHelpers() {
		// Only the third field, the speed, of an RS232 line is replaced; a line without those
		// fields comes back unchanged.
		assertEquals("RS232:COM1:115200:N:8:1", ConnectionLine.setSpeed("RS232:COM1:9600:N:8:1", "115200"));
		assertEquals("USB BULK", ConnectionLine.setSpeed("USB BULK", "115200"));
		assertEquals("[RS232:COM1:9600:N:8:1, RS232:COM1:115200:N:8:1, USB BULK]",
				ConnectionLine.readParamList().toString());
	}

	@Test
	public void clearPortListMakesTheNextOpenLookAgain() {
		String name = device.link.getPath();
		// getPort caches by name: two calls give the same object until clearPortList, after which
		// a new one is built.
		Object before = HHRSerialUtility.getPort(name);
		assertTrue(before == HHRSerialUtility.getPort(name));
		HHRSerialUtility.clearPortList();
		assertFalse(before == HHRSerialUtility.getPort(name));
	}
}

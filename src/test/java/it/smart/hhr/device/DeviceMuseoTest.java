/*
 * Drives DeviceMuseo against a new reader process for each test. StandIn starts the reader under
 * target/device, and the device reaches it over a 9600 baud RS232 line. The configuration holds
 * four parameters, and only IFTY is marked as an interface parameter. Each test checks the
 * device's state and the exact commands the reader logged. Those commands are read from the log
 * after the offset noted at setup, so whatever the reader logged before then is left out.
 */
package it.smart.hhr.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.smart.StandIn;
import it.smart.hhr.configuration.Configuration;
import it.smart.hhr.configuration.Message;
import it.smart.hhr.configuration.Parameter;
import it.smart.hhr.connection.Connection;
import it.smart.hhr.connection.ConnectionOffline;
import it.smart.util.SmartException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeviceMuseoTest {
	StandIn reader;
	DeviceMuseo device;
	Configuration conf;
	/**
	 * Length of the reader log once setup is done; sent() reads only what follows it.
	 */
	int logStart;

	@Before
	public void connect() throws Exception {
		reader = new StandIn("device", "COM1");
		conf = new Configuration();
		conf.setParameterList(new ArrayList(Arrays.asList(param("IFTY", true), param("BAUD", false),
				param("BEEP", false), param("TERM", false))));
		device = new DeviceMuseo();
		device.setConfiguration(conf);
		device.setConnection(Connection.get(reader.line(9600)));
		logStart = reader.log().length();
	}

	@After
	public void close() throws Exception {
		// The device is closed before the reader stops, so the commands that close sends still
		// reach a running reader and appear in the log.
		device.close();
		reader.stop();
	}

	/**
	 * Sets only the code and the interface flag; the device and actual values start unset.
	 */
	private static Parameter param(String code, boolean interfaceParam) {
		Parameter p = new Parameter();
		p.setCode(code);
		p.setInterfaceParam(interfaceParam);
		return p;
	}

	/** The commands the reader took since the test began. */
	private String sent() throws Exception {
		// Turns the log lines into one line of commands, for example "RX $S\nRX $a\n" into "$S
		// $a".
		return reader.log().substring(logStart).replace("RX ", "").replace('\n', ' ').trim();
	}

	@Test
	public void readAllParamsSetsBothValues() throws Exception {
		device.readAllParams();
		Parameter baud = conf.getParameterByCode("BAUD");
		assertEquals("9600", baud.getDeviceValue());
		assertEquals("9600", baud.getActualValue());
		// Closing here, ahead of @After, puts close's $R in the log before sent() reads it.
		device.close();
		// Service mode is entered with $S, every value is read with one $a, and close leaves with
		// $R.
		assertEquals("$S $a $R", sent());
	}

	@Test
	public void readParameterListTakesDollarRepliesAndSkipsUnknownCodes() throws Exception {
		// A code that starts with "$" is sent as a command of its own, which breaks the batch. The
		// log shows BEEP alone, then $!, then TERM and ZZZZ joined with a comma.
		List list = Arrays.asList(param("BEEP", false), param("$!", false), param("TERM", false), param("ZZZZ", false));
		((Parameter) list.get(3)).setDeviceValue("old");
		device.readParameterList(list, false);
		assertEquals("1", ((Parameter) list.get(0)).getDeviceValue());
		// With false, only the device value is set, and the actual value stays empty.
		assertEquals("", ((Parameter) list.get(0)).getActualValue());
		assertEquals("Museo-standin-1.0", ((Parameter) list.get(1)).getDeviceValue());
		assertEquals("0D", ((Parameter) list.get(2)).getDeviceValue());
		// The reader gives no value for ZZZZ, so its old device value is kept.
		assertEquals("old", ((Parameter) list.get(3)).getDeviceValue());
		assertEquals("$S $cBEEP $! $cTERM,cZZZZ", sent());
	}

	@Test
	public void writeParameterListKeepsTheOrderAndSavesEachBatch() throws Exception {
		List list = Arrays.asList(param("BEEP", false), param("TERM", false), param("$+$-", false),
				param("BAUD", false));
		((Parameter) list.get(0)).setActualValue("0");
		((Parameter) list.get(1)).setActualValue("0A");
		((Parameter) list.get(3)).setActualValue("19200");
		device.writeParameterList(list);
		// Writes keep the list order and are batched as C codes. Each batch and each "$" command
		// is followed by $As, so every write is saved on the reader.
		assertEquals("$S $CBEEP0,CTERM0A $As $+$- $CBAUD19200 $As", sent());
		assertEquals("19200", ((Parameter) list.get(3)).getDeviceValue());
		device.readAllParams();
		assertEquals("0A", conf.getParameterByCode("TERM").getDeviceValue());
	}

	@Test
	public void errorRepliesThrowTheResponseText() throws Exception {
		try {
			device.writeParameterList(Arrays.asList(param("ZZZZ", false)));
			fail();
		} catch (SmartException ex) {
			// The message fills the "Wrong response to command {0}: {1}" text with the command and
			// the reader's "!" reply.
			assertEquals("Wrong response to command CZZZZ: !", ex.getMessage());
		}
		try {
			device.readParameterList(Arrays.asList(param("$Z", false)), true);
			fail();
		} catch (SmartException ex) {
			assertEquals("Wrong response to command $Z: !", ex.getMessage());
		}
		try {
			device.sendComamnd("$Z");
			fail();
		} catch (SmartException ex) {
			assertEquals("Wrong response to command $Z: !", ex.getMessage());
		}
		assertEquals("Museo-standin-1.0", device.sendComamnd("$!"));
	}

	@Test
	public void execMessageEntersServiceModeOnlyWithThePrefix() throws Exception {
		Message m = new Message();
		m.setCmd("$+$!");
		// A message that does not begin with $S is sent without changing service mode.
		device.execMessage(m);
		assertFalse(device.isServiceMode());
		m.setCmd("$S$As");
		device.execMessage(m);
		assertTrue(device.isServiceMode());
		assertEquals("$+$! $S $As", sent());
	}

	@Test
	public void serviceModeRaisesTheSpeedAndExitRestoresIt() throws Exception {
		device.enterConfig();
		// The first enterConfig raises the line to 115200. The second one sends nothing, as the
		// log holds only one $S.
		assertEquals(reader.line(115200), device.getConnection().getConnectionLine());
		device.enterConfig();
		assertEquals("$>", device.getConnection().sendReceive("$As"));
		device.exitConfig();
		assertFalse(device.isServiceMode());
		assertEquals(reader.line(9600), device.getConnection().getConnectionLine());
		assertEquals("$S $As $R", sent());
	}

	@Test
	public void offlineConnectionLeavesServiceModeAndSendsNothing() throws Exception {
		device.enterConfig();
		Connection online = device.getConnection();
		// Swapping in an offline connection ends service mode on the old one. That sends $R and
		// puts the old line back to 9600.
		device.setConnection(new ConnectionOffline("RS232:COM1:9600:N:8:1"));
		assertTrue(device.isOffline());
		assertFalse(device.isServiceMode());
		assertEquals(reader.line(9600), online.getConnectionLine());
		online.close();
		// Offline, enterConfig only sets the flag and readAllParams sends nothing, so BAUD stays
		// empty and the log stops at the earlier $R.
		device.enterConfig();
		assertTrue(device.isServiceMode());
		device.readAllParams();
		assertEquals("", conf.getParameterByCode("BAUD").getDeviceValue());
		assertEquals("$S $R", sent());
	}

	@Test
	public void testInterfaceValuesSeesAChangeOnTheReader() throws Exception {
		// Reading with true fills the actual values, which testInterfaceValues compares against.
		// Changing BEEP alone does not count, because only IFTY is an interface parameter. Setting
		// IFTY back to 0 therefore gives false even with BEEP still changed.
		device.readParameterList(conf.getParameterList(), true);
		assertFalse(device.testInterfaceValues());
		device.sendComamnd("$CIFTY1,CBEEP0");
		device.readAllParams();
		assertTrue(device.testInterfaceValues());
		device.sendComamnd("$CIFTY0");
		device.readAllParams();
		assertFalse(device.testInterfaceValues());
	}

	@Test
	public void uleWrittenIsReadBack() throws Exception {
		// Lines starting with ";" and text after "#" are dropped, while a line longer than forty
		// characters comes back whole.
		String ule = "; template\nFirst line of the label, longer than forty characters\nsecond # note\n";
		device.writeULE(ule);
		assertEquals("First line of the label, longer than forty characters\nsecond\n", device.readULE());
		// With readWriteUle false, writeULE changes nothing on the reader and readULE returns
		// empty text; the label written before survives.
		System.setProperty("readWriteUle", "false");
		try {
			device.writeULE("other text");
			assertEquals("", device.readULE());
		} finally {
			System.clearProperty("readWriteUle");
		}
		assertTrue(device.readULE().startsWith("First"));
	}

	@Test
	public void exampleReadsWritesAndReadsBack() throws Exception {
		// This frees the link before the child JVM opens the same port.
		device.close();
		File ule = new File(reader.dir, "ule.txt");
		it.smart.util.FileUtil.writeEntireFile(ule.getPath(), "Example ULE\n");
		// Arguments: the line, the ULE file, one code to read, and a CODE=VALUE pair to write.
		String out = StandIn.run(reader.dir, "it.smart.hhr.device.DeviceMuseoExample", reader.line(9600),
				ule.getPath(), "BAUD", "PREF=YES");
		assertTrue(out, out.startsWith("read:\n  BAUD = 9600\n  PREF = NO\nread back:\n  BAUD = 9600\n"
				+ "  PREF = YES\nULE: Example ULE\n\n"));
		assertTrue(out.endsWith("exit 0"));
	}
}

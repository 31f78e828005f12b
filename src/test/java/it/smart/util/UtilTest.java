/*
 * Runs small programs and helpers and checks what they print or return. Some mains run in this JVM
 * with System.out captured. Others run in a child JVM whose working folder under target/ holds the
 * files they read. The tests also cover the lookups in LRes and ARes, the Velocity path that draws
 * a barcode GIF under .temp, and the string helpers.
 */
package it.smart.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.smart.StandIn;
import it.smart.test_toremove.NewJFrame;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.junit.Test;

public class UtilTest {

	/** Runs the trial program's main here and returns what it printed. */
	private static String out(String mainClass) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// The cast to Object passes the empty array as main's one argument instead of
			// spreading it as varargs.
			Class.forName(mainClass).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			// System.out is restored even when main throws, so later tests print normally.
			System.setOut(old);
		}
		return out.toString();
	}

	private static File folder(String name) {
		File dir = new File("target/" + name).getAbsoluteFile();
		dir.mkdirs();
		return dir;
	}

	@Test
	public void trialProgramsPrintTheirResults() throws Exception {
		assertEquals("hex: 3E\nintValue: 62\nvalue mask: 6\nvalue mask: 3\n", out("it.smart.util.CharsUtil"));
		assertEquals("false\n", out("it.smart.test_toremove.TestS"));
		assertEquals("A\n", out("it.smart.test_toremove.Test2"));
		assertTrue(out("it.smart.test_toremove.TestUrl").contains("%5CDRAGON%20M101_3.0.1.1B%5Cconfig_DRAGON%20M101"));
		assertEquals("", out("it.smart.test_toremove.FillString"));
		assertEquals("", out("it.smart.test_toremove.NewMain"));
	}

	@Test
	public void fileProgramsUseTheWorkingFolder() throws Exception {
		File dir = folder("md5");
		// Each backslashed name is a single file inside dir where backslash is not a separator, so
		// the child JVM finds it relative to its working folder.
		FileUtil.writeEntireFile(new File(dir, "C:\\temp\\aladdin\\md5\\stringS.txt").getPath(), "abc");
		FileUtil.writeEntireFile(new File(dir, "C:\\temp\\aladdin\\md5\\stringa_corretta.txt").getPath(), "");
		// The first line is the well-known MD5 of "abc" in lowercase; the second program prints
		// its hashes in uppercase.
		assertEquals("900150983cd24fb0d6963f7d28e17f72\nexit 0",
				StandIn.run(dir, "it.smart.test_toremove.MD5Utiltest"));
		assertEquals("D41D8CD98F00B204E9800998ECF8427E\nE4DA790B088EEA356F1ED27ACCF7034A\nexit 0",
				StandIn.run(dir, "it.smart.test_toremove.MD5StringaCorretta"));
		assertEquals("exit 0", StandIn.run(dir, "it.smart.test_toremove.Test0D0A"));
		// Test0D0A wrote this file, and both \n and \r appear in it, so line ends are kept as they
		// are.
		assertEquals("XXXX\nrrrr\rAAAAAA", FileUtil.readFully(new File(dir, "C:\\temp\\aladdin\\md5\\test.txt").getPath()));
		File sub = new File(dir, "sub/deeper");
		sub.mkdirs();
		FileUtil.writeEntireFile(new File(sub, "f").getPath(), "x");
		// delDir empties sub/deeper and its file before removing each folder.
		FileUtil.delDir(new File(dir, "sub"));
		assertFalse(new File(dir, "sub").exists());
	}

	@Test
	public void lResListsTheLanguagesOfTheWorkingFolder() throws Exception {
		File dir = folder("lang");
		new File(dir, "resource").mkdir();
		FileUtil.writeEntireFile(new File(dir, "resource/lang.properties").getPath(), "Lang=English\n");
		FileUtil.writeEntireFile(new File(dir, "resource/lang_it.properties").getPath(), "Lang=Italiano\n");
		// The --add-opens option comes before the main class, so the child JVM takes it as a JVM
		// option.
		String out = StandIn.run(dir, "--add-opens", "java.base/jdk.internal.loader=ALL-UNNAMED",
				"it.smart.util.LRes");
		// Two timing lines come first, then the languages found: lang.properties gives en and
		// lang_it.properties gives it.
		assertTrue(out, out.matches("start locale list: \\d+ ms\nend locale list: \\d+ ms\n\\[en, it\\]\nexit 0"));
	}

	@Test
	public void settingsAndTexts() {
		assertEquals("Wrong response to command {0}: {1}", LRes.getString("ERROR_RESPONSE_TO_CMD"));
		// A missing key comes back as "." followed by the key.
		assertEquals(".NO_SUCH_KEY", LRes.getString("NO_SUCH_KEY"));
		assertEquals("Mode", LRes.getString("Mode", "Mode"));
		// GUN_RADIO_DELAY is set in the settings, so the default of 1 is ignored; a missing key
		// gives back its default.
		assertEquals(750, ARes.getInt("GUN_RADIO_DELAY", 1));
		assertEquals(5, ARes.getInt("NO_SUCH_KEY", 5));
		assertEquals(null, ARes.getString("NO_SUCH_KEY"));
		assertTrue(ARes.getBoolean("readWriteUle"));
		// Masking with 0xff turns −1 into FF, a single-digit 0 is padded to "00", and 16 is
		// already two digits, "10".
		assertEquals("0x00FF10", SmartUtil.bytesToHex(new byte[] { 0, -1, 16 }));
	}

	@Test
	public void cmdListAndBarCodeInfo() throws Exception {
		// Blank and comment-only lines are dropped, and text from ";" or "#" onward is cut and the
		// rest trimmed.
		assertEquals(Arrays.asList("$S", "$As"), MuseoTexUtil.getCmdList("$S ; service\n\n# only a note\n $As#x\n"));
		BarCodeInfo info = new BarCodeInfo();
		info.setName("first");
		// A blank name does not replace "first". Names are joined with <br/>, values are joined
		// with nothing between them, and the size 5 is the length of "12345".
		info.setName(" ");
		info.setValue("12");
		info.add("second", "345");
		assertEquals("first<br/>second, 12345", info.toString());
		assertEquals(5, info.getSize());
		assertFalse(info.isEmpty());
	}

	@Test
	public void velocityTemplateDrawsABarcodeImage() throws Exception {
		VelocityHelper.init();
		VelocityContext context = VelocityHelper.getVelocityContext();
		assertEquals("750", context.get("GUN_RADIO_DELAY"));
		assertEquals("40", context.get("barcodeHeight"));
		StringWriter w = new StringWriter();
		Velocity.evaluate(context, w, "test",
				"#set($img = $velocityHelper.getBarCodeImage(\"MUSEO-42\", 30, 2))$img.path|$img.url");
		String[] paths = w.toString().split("\\|");
		File gif = new File(paths[0]);
		// The GIF is written to .temp under the current folder, and clear(false) later removes
		// that folder.
		assertEquals(new File(".temp").getCanonicalFile(), gif.getParentFile());
		assertEquals(gif.toURI().toURL().toString(), paths[1]);
		BufferedImage image = ImageIO.read(gif);
		// start, 8 symbols and check of 11 modules, stop of 13, each module 2 pixels wide
		assertEquals((10 * 11 + 13) * 2, image.getWidth());
		assertTrue(image.getHeight() > 30);
		// The bars are 30 pixels high, so row 29 is their last row and row 30 starts the text
		// area; x = 0 falls on the first bar of the symbol.
		assertEquals(0xff000000, image.getRGB(0, 29));
		assertEquals(0xffffffff, image.getRGB(0, 30));
		VelocityHelper.clear(false);
		assertFalse(gif.getParentFile().exists());
	}

	@Test
	public void splitCutsTheLastChunkShort() {
		// The text is cut into four-character pieces with a shorter last one; a single space gives
		// no pieces at all.
		assertArrayEquals(new String[] { "abcd", "efgh", "ij" }, VelocityHelper.split("abcdefghij", 4));
		assertArrayEquals(new String[] { "abcd", "efgh" }, VelocityHelper.split("abcdefgh", 4));
		assertEquals(0, VelocityHelper.split(" ", 4).length);
	}

	@Test
	public void newJFrameOpensAWindow() throws Exception {
		NewJFrame.main(null);
		Thread.sleep(1000);
		List frames = Arrays.asList(Frame.getFrames());
		// Exactly one frame must exist in this JVM, so any other frame left open would fail this
		// test.
		assertEquals(1, frames.size());
		Frame frame = (Frame) frames.get(0);
		assertTrue(frame instanceof NewJFrame && frame.isShowing());
		frame.dispose();
	}
}

/*
 * Checks the XModem-1K image receiver in two ways. One runs end to end against a reader process on
 * a ttyACM0 link at 115200 baud. The other runs with no port, using Sender, a Connection subclass
 * that plays back a script of blocks. Sender hands out the next block only after the receiver
 * sends a byte. The recorded bytes thus show, in order, each ACK or NAK the receiver chose.
 */
package it.smart.hhr.readimage2D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import it.smart.StandIn;
import it.smart.hhr.connection.Connection;
import it.smart.util.SmartException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReadImageTaskXModem1kTest {

	/**
	 * Reads the file with a single read call into an array as long as the file.
	 */
	private static byte[] readFile(File f) throws Exception {
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		in.read(data);
		in.close();
		return data;
	}

	@Test
	public void startReadBringsTheImageByteForByte() throws Exception {
		StandIn reader = new StandIn("image", "ttyACM0");
		final Connection connection = Connection.get(reader.line(115200));
		final List images = new ArrayList();
		// The one-element array lets the anonymous callback reach the task built in the same
		// statement.
		final ReadImageTaskXModem1k[] task = new ReadImageTaskXModem1k[1];
		task[0] = new ReadImageTaskXModem1k(connection, new ImageReadyAction() {
			public void imageReady() {
				try {
					images.add(task[0].getImage(null));
				} catch (Exception ex) {
					images.add(ex);
				}
			}
		});
		task[0].startRead();
		// Waits at most 100 × 50 ms, or five seconds, for the callback to store a result.
		for (int i = 0; i < 100 && images.isEmpty(); i++)
			Thread.sleep(50);
		task[0].stopRead();
		connection.close();
		reader.stop();
		// StandIn's image is 2500 bytes from Random(7) with the last byte set to 1, and the file
		// must match it exactly.
		assertArrayEquals(reader.image, readFile((File) images.get(0)));
	}

	@Test
	public void sendCommandThrowsOnAnErrorReply() throws Exception {
		StandIn reader = new StandIn("image", "ttyACM0");
		Connection connection = Connection.get(reader.line(115200));
		ReadImageTaskXModem1k task = new ReadImageTaskXModem1k(connection, null);
		// The first command gets a normal reply, while the second gets "!" and must throw.
		task.sendCommand("$?#A4");
		try {
			task.sendCommand("$?#A9");
			fail();
		} catch (SmartException ex) {
			assertEquals("Wrong response to command $?#A9: !", ex.getMessage());
		} finally {
			connection.close();
			reader.stop();
		}
	}

	/** A sender that answers the receiver's bytes from a script of blocks. */
	static class Sender extends Connection {
		List blocks = new ArrayList();
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		byte[] pending = new byte[0];

		/**
		 * Builds a block of header, number and complement bytes, then the data and a CRC-16 with
		 * polynomial 0x1021, high byte first. crcDelta is the CRC's starting value: 0 gives the
		 * correct CRC and 1 a wrong one.
		 */
		void block(int head, int num, int cmp, byte[] data, int crcDelta) {
			int crc = crcDelta;
			for (int i = 0; i < data.length; i++) {
				crc ^= (data[i] & 0xff) << 8;
				for (int j = 0; j < 8; j++)
					crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(head);
			b.write(num);
			b.write(cmp);
			b.write(data, 0, data.length);
			b.write((crc >> 8) & 0xff);
			b.write(crc & 0xff);
			blocks.add(b.toByteArray());
		}

		public void sendBytes(byte[] bytes) {
			sent.write(bytes, 0, bytes.length);
			// Every byte the receiver sends pulls the next scripted block, so it gets exactly one
			// block per reply.
			if (!blocks.isEmpty())
				pending = (byte[]) blocks.remove(0);
		}

		public byte[] receive() {
			// The pending block is handed over once; later calls return an empty array until the
			// next send.
			byte[] r = pending;
			pending = new byte[0];
			return r;
		}
	}

	@Test
	public void badBlocksAreNakedAndTakenWhenResent() throws Exception {
		byte[] first = new byte[1024];
		byte[] last = new byte[128];
		for (int i = 0; i < first.length; i++)
			first[i] = (byte) i;
		last[0] = 7;
		for (int i = 1; i < last.length; i++)
			last[i] = 0x1A;
		Sender sender = new Sender();
		// Script: block 1 with a bad CRC, block 2 out of order, block 1 whose complement 253 is
		// not 255 − 1, then a good block 1, a 128-byte block 2 with header 1, and EOT (4).
		sender.block(2, 1, 254, first, 1);
		sender.block(2, 2, 253, first, 0);
		sender.block(2, 1, 253, first, 0);
		sender.block(2, 1, 254, first, 0);
		sender.block(1, 2, 253, last, 0);
		sender.blocks.add(new byte[] { 4 });
		File file = File.createTempFile("image", ".img", new File("target"));
		new ReadImageTaskXModem1k(sender, null).getImage(file);
		// 'C' asks for CRC mode. Then come three NAKs (0x15) for the three bad blocks and three
		// ACKs (0x06) for block 1, block 2 and EOT.
		assertArrayEquals(new byte[] { 'C', 0x15, 0x15, 0x15, 0x06, 0x06, 0x06 }, sender.sent.toByteArray());
		byte[] image = readFile(file);
		// 1024 + 1 bytes: the 0x1A padding of the last block is dropped, keeping only its data
		// byte 7.
		assertEquals(1025, image.length);
		assertEquals(7, image[1024]);
		// The first block holds byte i at index i, so index 255 is (byte) 255.
		assertEquals((byte) 255, image[255]);
	}
}

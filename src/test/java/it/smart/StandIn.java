package it.smart;

import it.smart.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Starts the reader stand-in (stubs/museo_device.py) on a link under target/, and runs the
 * programs' mains in a JVM of their own.
 */
public class StandIn {
	public final File dir;
	public final File link;
	public final byte[] image = new byte[2500];
	private final File log;
	private final Process process;

	public StandIn(String dirName, String linkName) throws Exception {
		dir = new File("target/" + dirName).getAbsoluteFile();
		dir.mkdirs();
		link = new File(dir, linkName);
		log = new File(dir, linkName + ".log");
		// Fixed seed 7 gives the same 2500 bytes on every run, so tests can compare against image.
		new Random(7).nextBytes(image);
		image[image.length - 1] = 1;
		File imageFile = new File(dir, "image.bin");
		FileOutputStream out = new FileOutputStream(imageFile);
		out.write(image);
		out.close();
		process = new ProcessBuilder("python3", "stubs/museo_device.py", "--link", link.getPath(),
				"--params", "stubs/museo_params.txt", "--image", imageFile.getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		// Waits at most 100 × 50 ms = 5 s for the link to appear, then returns whether or not it
		// did.
		for (int i = 0; i < 100 && !link.exists(); i++)
			Thread.sleep(50);
	}

	public String line(int speed) {
		return "RS232:" + link.getPath() + ":" + speed + ":N:8:1";
	}

	/** What the stand-in has printed: "RX command" for each command it took. */
	public String log() throws Exception {
		return FileUtil.readFully(log.getPath());
	}

	public void stop() throws Exception {
		process.destroy();
		// Waiting makes sure the process has ended before another StandIn reuses the same link
		// name.
		process.waitFor();
	}

	/** Runs java with these options, main class and arguments in the folder dir; returns its output, then its
	 * error output and exit code. */
	public static String run(File dir, String... java) throws Exception {
		// The child uses this JVM's java binary and classpath, so it sees the same classes and
		// resources.
		List cmd = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(java));
		// Output goes to files under target instead of pipes, so waitFor cannot hang on a full
		// pipe.
		File out = File.createTempFile("run", ".txt", new File("target").getAbsoluteFile());
		File err = new File(out.getPath() + ".err");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectOutput(out).redirectError(err).start();
		p.waitFor();
		// Output and error text are joined with no separator; the result always ends with "exit "
		// and the code.
		return FileUtil.readFully(out.getPath()) + FileUtil.readFully(err.getPath()) + "exit " + p.exitValue();
	}
}

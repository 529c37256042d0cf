/*
 * Stand-in plumbing for the tests and the start command (not part of the app): before the first
 * test runs, starts the board's stand-in server, stubs/server/board.py, on a free port of
 * 127.0.0.1, and points the app at it through the brand.url system property that
 * NetworkConfig.configure reads. Surefire registers it as a JUnit listener.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class BoardServerListener extends RunListener {

	private static final String READY = "listening on ";

	private Process server;

	@Override
	public void testRunStarted(Description description) throws IOException {
		server = new ProcessBuilder("python3", "stubs/server/board.py", "--port", "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream(),
				StandardCharsets.UTF_8)).readLine();
		if (line == null || !line.startsWith(READY)) {
			server.destroy();
			throw new IOException("The board's stand-in server did not start: " + line);
		}
		System.setProperty("brand.url", line.substring(READY.length()));
	}

	@Override
	public void testRunFinished(Result result) {
		server.destroy();
	}
}

package screens;

import static org.junit.Assert.assertTrue;

import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Exit in the menu quits the game, started as a process of its own with no other window.
 */
public class ExitTest {

	@Test
	public void exitQuits() throws Exception {
		// The game runs in its own JVM with the same classpath, so quitting doesn't end the test
		// JVM. Its output is discarded and its errors are shown.
		Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "run").redirectOutput(Redirect.DISCARD).redirectError(Redirect.INHERIT)
				.start();
		try {
			// --sync blocks until the window exists.
			GameTest.xdotool("search", "--sync", "--name", "Office Runner");
			// keys that skip the intro and do nothing on the menu
			for (int i = 0; i < 10; i++) {
				GameTest.xdotool("key", "a");
				Thread.sleep(300);
			}
			// The highlight starts on 1 and stops at 4, so four Downs always reach the last item.
			for (int i = 0; i < 4; i++)
				GameTest.xdotool("key", "Down");
			GameTest.xdotool("key", "Return");
			// Passes only if the process exits within 20 s.
			assertTrue(other.waitFor(20, TimeUnit.SECONDS));
		} finally {
			// Runs in finally so that a game that fails to quit doesn't outlive the test.
			other.destroyForcibly();
		}
	}
}

package screens;

import java.lang.ProcessBuilder.Redirect;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import core.OfficeRunnerGame;

/**
 * Starts the game in this test JVM as run.main does (one game a test class, under the X display
 * the tests run in) and drives it: work on its render thread, keys and clicks through the X server.
 */
public abstract class GameTest {

	/**
	 * Static, so all tests in a class share one game.
	 */
	protected static OfficeRunnerGame game;
	protected static Screen firstScreen;

	/** Starts the game and skips its intro with a key, as a player does. */
	@BeforeClass
	public static void startGame() throws Exception {
		// Called through reflection because a named package can't import a class from the default
		// package.
		Class.forName("run").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		game = (OfficeRunnerGame) Gdx.app.getApplicationListener();
		// Read on the render thread before any key is sent, so this is the first screen.
		firstScreen = onGame(() -> game.getScreen());
		xdotool("key", "space");
		waitFor(() -> game.getScreen() == game.menuS);
	}

	/** Runs work on the render thread, between two frames, and returns its result. */
	protected static <T> T onGame(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		Gdx.app.postRunnable(task);
		// Exceptions and failed assertions inside work arrive wrapped in an ExecutionException.
		return task.get(60, TimeUnit.SECONDS);
	}

	/** Renders the current screen n frames of 1/60 s on the render thread. */
	protected static void frames(int n) {
		// Call this only on the render thread. The delta is fixed, whatever the wall time.
		for (int i = 0; i < n; i++)
			game.getScreen().render(1 / 60f);
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is polled every 50 ms on the render thread, for up to 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!onGame(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** Sends input through the X server, as xdotool's arguments, e.g. "key", "space". */
	protected static void xdotool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		// A non-zero exit from xdotool fails the test.
		if (new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.INHERIT).start().waitFor() != 0)
			throw new AssertionError("xdotool failed");
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object target, String name) throws Exception {
		// Finds only fields declared on the object's own runtime class, not those of its
		// superclasses.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// The cast is unchecked, so a wrong T fails only where the caller uses the result.
		return (T) f.get(target);
	}

	protected static void setField(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** The colour of a pixel of what was drawn last, y up from the bottom of the window. */
	protected static Color pixel(int x, int y) {
		// Reads the GL framebuffer, so it must run on the render thread.
		Pixmap p = Pixmap.createFromFrameBuffer(x, y, 1, 1);
		Color c = new Color(p.getPixel(0, 0));
		p.dispose();
		return c;
	}
}

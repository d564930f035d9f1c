/*
 * Drives the menu with keys through the X server. It reads the private selected and hintVisible
 * fields by reflection, polling on the render thread until each expected change shows.
 */
package screens;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menu.
 */
public class MenuTest extends GameTest {

	private static void press(String key, int selected) throws Exception {
		xdotool("key", key);
		waitFor(() -> (int) field(game.menuS, "selected") == selected);
	}

	@Test
	public void keysMoveClampedHighlightAndEnterOrSpaceActs() throws Exception {
		onGame(() -> {
			game.setScreen(game.menuS);
			return null;
		});
		press("Up", 1);
		press("s", 2);
		press("Down", 3);
		press("s", 4);
		// Down on the last entry, 4, leaves the highlight there, as does the clamp at the other
		// end.
		press("Down", 4);
		press("w", 3);
		// Credits and Options put the highlight back on Start
		press("Return", 1);
		press("Down", 2);
		press("space", 1);
		// With the highlight back on Start, Return opens the run.
		xdotool("key", "Return");
		waitFor(() -> game.getScreen() == game.gameS);
	}

	@Test
	public void hintBlinks() throws Exception {
		onGame(() -> {
			game.setScreen(game.menuS);
			return null;
		});
		boolean shown = onGame(() -> field(game.menuS, "hintVisible"));
		waitFor(() -> (boolean) field(game.menuS, "hintVisible") != shown);
	}
}

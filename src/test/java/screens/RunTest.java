/*
 * Checks a run end to end on the game GameTest started: running, jumping, the background, the
 * cursor trail, leaving with ESC, game over and the pause. newRun makes a fresh GameScreen both
 * game.gameS and the current screen. Some tests then render frames directly on the render thread;
 * others send keys and clicks through the X server and poll with waitFor. Drawn results are
 * checked by reading pixels of the last frame.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.DecimalFormat;

import org.junit.Test;
import org.lwjgl.input.Mouse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;

import actors.Level;
import core.OfficeRunnerGame;

/**
 * The run, the cursor trail, ESC to the menu, game over and the pause.
 */
public class RunTest extends GameTest {

	/** Starts a new run, as GameoverScreen does, and returns it. */
	private static GameScreen newRun() {
		game.gameS = new GameScreen(game);
		game.setScreen(game.gameS);
		return game.gameS;
	}

	private static Level.House firstHouse(GameScreen run) throws Exception {
		Level level = field(run, "level");
		return level.getHouses().first();
	}

	/**
	 * All three channels above 0.9 count as white, leaving room for blending.
	 */
	private static boolean white(Color c) {
		return c.r > 0.9f && c.g > 0.9f && c.b > 0.9f;
	}

	@Test
	public void runRunsRightWithCameraScoreMusicAndHouses() throws Exception {
		onGame(() -> {
			GameScreen run = newRun();
			Body player = run.player;
			float x = player.getPosition().x;
			// 30 frames of 1/60 s are half a second of running.
			frames(30);
			assertTrue("runs right by itself", player.getPosition().x > x + 1);
			// the camera keeps the player an eighth of the view left of centre
			assertEquals(player.getPosition().x * game.getPPM() + 160, run.cam.position.x, 40f);
			// 5 points after half a second is the rate of 10 a second the test expects.
			assertEquals(5f, game.getScore(), 0.01f);
			assertTrue(game.gameMusic.isPlaying() && game.gameMusic.isLooping());
			// the score is drawn inside the view at its top right
			assertTrue(white(pixel(1260, 685)));

			Level level = field(run, "level");
			int houses = level.getHouses().size;
			Level.House last = level.getHouses().peek();
			// Putting the player 10 m before the last house's right edge and 2.2 m above its roof
			// must make the level add one house within two frames.
			player.setTransform(last.getBounds().x + last.getBounds().width - 10, last.getBounds().y + 2.2f, 0);
			frames(2);
			assertEquals(houses + 1, level.getHouses().size);
			return null;
		});
	}

	@Test
	public void wJumpsOnlyWhenGroundedAndPlayerStepsUpOntoRoofEdge() throws Exception {
		onGame(() -> {
			GameScreen run = newRun();
			Body player = run.player;
			Level.House house = firstHouse(run);
			float roof = house.getBounds().y;
			// 2.2 m above the roof is the standing height the step-up check below also expects, so
			// here the player counts as grounded.
			player.setTransform(house.getBounds().x + 5, roof + 2.2f, 0);
			player.setLinearVelocity(0, 0);
			frames(1);
			// Calls the screen's keyDown directly, without the X server, so the key lands before
			// the next frame.
			Gdx.input.getInputProcessor().keyDown(Keys.W);
			frames(1);
			assertTrue("jumps", player.getLinearVelocity().y > 5);

			player.setTransform(house.getBounds().x + 5, roof + 10, 0);
			player.setLinearVelocity(0, 0);
			Gdx.input.getInputProcessor().keyDown(Keys.W);
			frames(1);
			// 10 m up the player is in the air, and W must add no upward speed.
			assertTrue("no jump in the air", player.getLinearVelocity().y <= 0);

			// the roof 2 m above the feet, its edge just ahead
			player.setTransform(house.getBounds().x - 0.8f, roof + 0.2f, 0);
			frames(1);
			// One frame must lift the player to standing height on the roof, 2.2 m over its top,
			// within 0.2.
			assertEquals(roof + 2.2f, player.getPosition().y, 0.2f);
			return null;
		});
	}

	@Test
	public void cloudLayerStillCoversTheViewFarIntoTheRun() throws Exception {
		onGame(() -> {
			GameScreen run = newRun();
			// 2000 m is far into the run, where the cloud layer must still span the view.
			run.player.setTransform(2000, 5, 0);
			frames(2);
			// pilvet1 shows as the light band between pilvet2's and layer1_2's edges
			assertTrue(pixel(100, 570).r > 0.7f || pixel(1000, 570).r > 0.7f);
			return null;
		});
	}

	@Test
	public void mouseLeavesTrail() throws Exception {
		onGame(() -> {
			newRun();
			// Eleven frames move the pointer from x 300 to 600 at height 400, 30 px a step.
			for (int x = 300; x <= 600; x += 30) {
				Mouse.setCursorPosition(x, 400);
				frames(1);
			}
			// drawn 5 px right of and below the pointer
			assertTrue(white(pixel(590, 395)));
			return null;
		});
	}

	@Test
	public void escapeShowsMenuAndStartResumesTheSameRun() throws Exception {
		GameScreen run = onGame(() -> newRun());
		xdotool("keydown", "Escape");
		waitFor(() -> game.getScreen() == game.menuS);
		xdotool("keyup", "Escape");
		// Leaving for the menu must stop the music.
		assertFalse(onGame(() -> game.gameMusic.isPlaying()));
		xdotool("key", "Return");
		waitFor(() -> game.getScreen() == run);
		assertSame(run, game.gameS);
	}

	@Test
	public void fallingEndsRunAndGameOverLeadsToMenuOrNewRun() throws Exception {
		xdotool("keydown", "d");
		waitFor(() -> Gdx.input.isKeyPressed(Keys.D));
		GameScreen run = onGame(() -> {
			GameScreen r = newRun();
			// y = -11 m is below -10 m, where the player drops out of the view, so the run ends.
			r.player.setTransform(20, -11, 0);
			// Formatted before the frames that end the run, with two decimals, as the game over
			// screen is expected to store it.
			String score = new DecimalFormat("#.00").format(game.getScore());
			frames(2);
			assertTrue(game.getScreen() instanceof GameoverScreen);
			assertEquals(score, field(game.getScreen(), "score"));
			// GAME OVER in red at the top of the view
			Color c = pixel(482, 675);
			assertTrue(c.r > 0.9f && c.g < 0.1f && c.b < 0.1f);
			return r;
		});
		// releasing a key held since the run is no retry
		xdotool("keyup", "d");
		waitFor(() -> !Gdx.input.isKeyPressed(Keys.D));
		// Still on game over after the key-up, so only a fresh key press acts there.
		assertTrue(onGame(() -> game.getScreen() instanceof GameoverScreen));
		xdotool("key", "Escape");
		waitFor(() -> game.getScreen() == game.menuS);
		assertNotSame("Start begins a new run", run, game.gameS);

		onGame(() -> {
			game.setScreen(game.gameS);
			game.gameS.player.setTransform(20, -11, 0);
			frames(2);
			return null;
		});
		GameScreen ended = game.gameS;
		xdotool("key", "a");
		// Pressing a on game over must start and show a new run, installed as game.gameS.
		waitFor(() -> game.getScreen() == game.gameS && game.gameS != ended);
	}

	@Test
	public void pauseFreezesRunUntilClockHasLandedAndIsClicked() throws Exception {
		GameScreen run = onGame(() -> {
			GameScreen r = newRun();
			frames(5);
			// From here the player must not move, and the clock must start dropping from above.
			game.pause();
			float x = r.player.getPosition().x;
			frames(30);
			assertEquals(x, r.player.getPosition().x, 0f);
			// The clock's y has already dropped below the 720 px view height.
			assertTrue((float) field(r, "kelloY") < OfficeRunnerGame.INTERNAL_RES[1]);
			frames(120);
			// After 150 paused frames in all, the clock has landed at exactly 0.
			assertEquals(0f, (float) field(r, "kelloY"), 0f);
			return r;
		});
		assertTrue(onGame(() -> field(run, "paused")));
		// Once the clock has landed, a click unpauses.
		xdotool("mousedown", "1");
		waitFor(() -> !(boolean) field(run, "paused"));
		xdotool("mouseup", "1");
	}
}

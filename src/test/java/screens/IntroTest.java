/*
 * Checks the start-up window and both intros on the game GameTest started. One test renders a
 * fresh SplashScreen in 0.1 s frames until the menu shows. Along the way it samples the logo
 * sprites, SplashScreen2's static background value and its powered sprite. Another test skips each
 * intro with a key sent through the X server.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.lwjgl.opengl.Display;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;

import aurelienribon.tweenengine.BaseTween;

/**
 * The start, the logo intro and the second intro.
 */
public class IntroTest extends GameTest {

	@Test
	public void startOpensTitledWindowOnLogoIntro() throws Exception {
		assertEquals("Office Runner by Example Studio", Display.getTitle());
		// 1280 by 720 matches INTERNAL_RES.
		assertEquals(1280, Gdx.graphics.getWidth());
		assertEquals(720, Gdx.graphics.getHeight());
		assertTrue(firstScreen instanceof SplashScreen);
	}

	@Test
	public void introsPlayThroughToMenu() throws Exception {
		onGame(() -> {
			SplashScreen splash = new SplashScreen(game);
			game.setScreen(splash);
			Sprite edges = field(splash, "edges");
			Sprite left = field(splash, "left");
			float edgesScale = 0, leftAtFourTenths = 0;
			boolean second = false;
			float bright = 0, poweredAlpha = 0;
			// Up to 300 frames of 0.1 s, 30 s of intro time, stopping once the menu is current.
			for (int i = 0; i < 300 && game.getScreen() != game.menuS; i++) {
				game.getScreen().render(0.1f);
				// After the fourth frame, 0.4 s in, the piece must still lie more than 10 px short
				// of where it ends.
				if (i == 3)
					leftAtFourTenths = left.getX();
				edgesScale = Math.max(edgesScale, edges.getScaleX());
				if (game.getScreen() instanceof SplashScreen2) {
					second = true;
					bright = Math.max(bright, SplashScreen2.bgVal);
					Sprite powered = field(game.getScreen(), "powered");
					poweredAlpha = Math.max(poweredAlpha, powered.getColor().a);
				}
			}
			assertTrue("the left piece slides in for 0.5 s", leftAtFourTenths < left.getX() - 10);
			assertEquals(1f, edgesScale, 0.001f);
			assertTrue("hands over to the second intro", second);
			assertEquals(1f, bright, 0.001f);
			assertEquals(1f, poweredAlpha, 0.001f);
			assertTrue(game.getScreen() == game.menuS);
			return null;
		});
	}

	@Test
	public void anyKeySkipsTheIntrosAndStopsTheLogoTimeline() throws Exception {
		onGame(() -> {
			game.setScreen(new SplashScreen(game));
			return null;
		});
		xdotool("key", "space");
		waitFor(() -> game.getScreen() == game.menuS);
		// Skipping must leave every tween on the manager finished, so no logo tween keeps running
		// behind the menu.
		assertTrue(onGame(() -> game.tweenM.getObjects().stream().allMatch(BaseTween::isFinished)));

		onGame(() -> {
			game.setScreen(new SplashScreen2(game));
			return null;
		});
		xdotool("key", "a");
		waitFor(() -> game.getScreen() == game.menuS);
	}
}

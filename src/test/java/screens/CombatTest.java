/*
 * Drives GameScreen runs on the render thread to check enemy spawning and movement, shots and
 * kills, the arm torn off by turning, and the verlet rope. Most tests build a fresh run through
 * runWithEnemy, which installs it as game.gameS and stores it in the static run field. The hold
 * and aim helpers use that field, so they work only after runWithEnemy. Private state of the
 * screen is read and set by reflection through GameTest's field and setField.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.lwjgl.input.Mouse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.mcburrobit.util.VLine;

import actors.Enemy;
import actors.Gun;
import actors.Level;

/**
 * Enemies, shooting and the drag arm.
 */
public class CombatTest extends GameTest {

	private static GameScreen run;

	/** Starts a new run with the player held in the air at (x, y), the first enemy spawned. */
	private static Enemy runWithEnemy(float x, float y) throws Exception {
		run = new GameScreen(game);
		game.gameS = run;
		game.setScreen(run);
		Array<Enemy> enemies = field(run, "enemies");
		// Renders with no frame limit until the first enemy appears, with the player held at (x,
		// y) throughout.
		while (enemies.size == 0)
			hold(x, y);
		return enemies.first();
	}

	/** Renders a frame with the player held at (x, y). */
	private static void hold(float x, float y) {
		run.player.setTransform(x, y, 0);
		// Zeroing the velocity each frame keeps gravity from building speed, so the player stays
		// at (x, y).
		run.player.setLinearVelocity(0, 0);
		frames(1);
	}

	/** Points the mouse at a point of the world, in metres. */
	private static void aim(float x, float y) {
		// Metres are scaled to pixels by PPM, then project gives window coordinates with y up from
		// the bottom, the frame LWJGL's Mouse uses.
		Vector3 p = run.cam.project(new Vector3(x * game.getPPM(), y * game.getPPM(), 0));
		Mouse.setCursorPosition((int) p.x, (int) p.y);
	}

	@Test
	public void enemiesSpawnAtTheirPointHopInViewAndLeapBackIn() throws Exception {
		onGame(() -> {
			// the spawn point lies between the view's left edge and just behind the player
			runWithEnemy(300, 3);
			Array<Enemy> enemies = field(run, "enemies");
			// planePoints[0] is a near-plane corner on the left side, so its x divided by PPM is
			// the view's left edge in metres.
			float left = run.cam.frustum.planePoints[0].x / game.getPPM();
			hold(300, 3);
			// With the hold above, this makes 30 frames of 1/60 s, half a second, after which a
			// second enemy is expected.
			for (int i = 0; i < 29; i++)
				hold(300, 3);
			assertEquals("one every 0.5 s", 2, enemies.size);
			Enemy enemy = enemies.peek();
			float x = enemy.getPosition().x;
			// 0.7 m short of the player at x = 300 is the furthest right the spawn point may lie.
			assertTrue(x >= left && x <= 300 - 0.7f);

			float top = 0;
			// Stops once the enemy has moved 8 m forward or after one second of frames, recording
			// the highest y reached on the hop.
			for (int i = 0; i < 60 && enemy.getPosition().x < x + 8; i++) {
				hold(300, 3);
				top = Math.max(top, enemy.getPosition().y);
			}
			assertEquals("hops forward", x + 8, enemy.getPosition().x, 0.01f);
			assertTrue(top > 3 + 1.5f);

			// 100 m behind the player lies far outside the 40 m wide view (1280 px / 32), which
			// must start the leap back on the next frame.
			enemy.setX(200);
			hold(300, 3);
			assertTrue(enemy.isTweening());
			top = 0;
			for (int i = 0; i < 60 && enemy.isTweening(); i++) {
				hold(300, 3);
				top = Math.max(top, enemy.getPosition().y);
			}
			assertTrue("leaps up", top > 3 + 2.5f);
			// A quarter of the 40 m view is 10 m, so the enemy lands at the player's 300 plus 10.
			assertEquals("lands a quarter view ahead", 310, enemy.getPosition().x, 0.01f);
			return null;
		});
	}

	@Test
	public void shotsHitEnemiesThriceToKillAndStopAtHouses() throws Exception {
		// Held through the X server for the whole test and released in finally, so a failure
		// doesn't leave the key down for later tests.
		xdotool("keydown", "q");
		try {
			// Waits until libGDX reports the key down before any frame that needs it runs.
			waitFor(() -> Gdx.input.isKeyPressed(Keys.Q));
			onGame(() -> {
				Enemy enemy = runWithEnemy(300, 3);
				// The test uses a timer far below zero to hold off further spawns during the
				// shots, and 0.5 to bring one on at once.
				setField(run, "enemyTimer", -100f);
				Gun gun = field(run, "gun");
				Array<?> blood = field(run, "effects");
				float score = game.getScore();
				// Each frame puts the enemy back at (305, 3) and aims at the gun's height, or 4 m
				// before the gun has a position, until health reaches -20 or 60 frames pass.
				for (int i = 0; i < 60 && enemy.getHealth() > -20; i++) {
					enemy.setX(305);
					enemy.setY(3);
					aim(305, gun.getPosition() == null ? 4 : gun.getPosition().y);
					hold(300, 3);
				}
				assertEquals(-20, enemy.getHealth());
				// One blood effect is expected for each of the three hits.
				assertEquals(3, blood.size);
				assertTrue(game.getScore() >= score + 100);
				for (int i = 0; i < 20; i++)
					hold(300, 3);
				assertEquals("can't be hit again", -20, enemy.getHealth());

				// of two enemies in line, only the nearer is hit, whichever way round they stand
				Array<Enemy> enemies = field(run, "enemies");
				while (enemies.size < 2) {
					setField(run, "enemyTimer", 0.5f);
					hold(300, 3);
				}
				setField(run, "enemyTimer", -100f);
				// n = 0 and 1 swap which array entry stands nearer, so the result can't rest on
				// array order.
				for (int n = 0; n < 2; n++) {
					Enemy near = enemies.get(n), far = enemies.get(1 - n);
					near.setHealth(100);
					far.setHealth(100);
					// Loops until the sum leaves 200, that is until either enemy loses health, so
					// one hit is checked per ordering.
					for (int i = 0; i < 30 && near.getHealth() + far.getHealth() == 200; i++) {
						near.setX(305);
						near.setY(3);
						far.setX(310);
						far.setY(3);
						aim(310, gun.getPosition().y);
						hold(300, 3);
					}
					assertEquals(100, far.getHealth());
					assertEquals(60, near.getHealth());
				}

				// a shot at a wall stops there
				Level level = field(run, "level");
				Level.House house = level.getHouses().first();
				// The player stands 4 m left of and 6 m below the house's bounds corner, and the
				// aim point lies 10 m to its right and 1 m lower, across the house's left wall.
				float x = house.getBounds().x - 4, y = house.getBounds().y - 6;
				boolean stopped = false;
				for (int i = 0; i < 30 && !stopped; i++) {
					aim(x + 10, y - 1);
					hold(x, y);
					// The test takes a positive hit distance as the shot having stopped at the
					// wall.
					stopped = gun.getHitDistance() > 0;
				}
				assertTrue(stopped);
				return null;
			});
		} finally {
			xdotool("keyup", "q");
		}
	}

	@Test
	public void armComesOffOnRopeAfterFourTurns() throws Exception {
		onGame(() -> {
			runWithEnemy(300, 3);
			Gun gun = field(run, "gun");
			// Each frame steps the aim 30 degrees round a 4 m circle about the shoulder, 12 frames
			// a turn, for at most five turns or until dragArm is set.
			for (int i = 0; i < 12 * 5 && !(boolean) field(run, "dragArm"); i++) {
				double a = Math.toRadians(i * 30);
				// Before the gun has a position the circle centres on (300, 4), 1 m above the held
				// player.
				Vector2 shoulder = gun.getPosition() == null ? new Vector2(300, 4) : gun.getPosition();
				aim(shoulder.x + 4 * (float) Math.cos(a), shoulder.y + 4 * (float) Math.sin(a));
				hold(300, 3);
			}
			// 1440 degrees is four full turns.
			assertTrue(gun.rotated() > 1440);
			assertTrue(field(run, "dragArm"));
			Skeleton skeleton = field(run, "skeleton");
			assertEquals("prop_CAP_flipped", skeleton.findSlot("prop_CAP").getAttachment().getName());
			// the arm hangs on the rope instead of falling away
			for (int i = 0; i < 120; i++)
				hold(300, 3);
			Bone shoulder = field(run, "shoulder");
			assertEquals(0, shoulder.getScaleX(), 0);
			RopeJoint rope = field(run, "rope");
			Body arm = field(run, "shoulderBox");
			// Identity compares: the rope must join the player body as A and the arm's box body as
			// B.
			assertTrue(rope.getBodyB() == arm && rope.getBodyA() == run.player);
			// Staying within 8 m of the player after two seconds shows the rope holds the arm.
			assertTrue(arm.getPosition().dst(run.player.getPosition()) < 8);
			// Reads, by nested reflection, the points of the VLine that draws the rope.
			Vector2[] line = field(field(run, "ropeLine"), "points");
			// The drawn line's ends must match the joint's two anchors within 0.001.
			assertTrue(line[0].epsilonEquals(rope.getAnchorA(), 0.001f));
			assertTrue(line[line.length - 1].epsilonEquals(rope.getAnchorB(), 0.001f));
			return null;
		});
	}

	@Test
	public void ropeSagsBetweenItsEndsAndKeepsItsLength() throws Exception {
		onGame(() -> {
			// Eight points 1 m apart on a 7 m line. Pulling the right end in to 5 m leaves 7 m of
			// rope over a 5 m gap, so the line must sag.
			VLine line = new VLine(new Vector2(0, 0), new Vector2(7, 0), 8, 0.1f);
			line.setP2(new Vector2(5, 0));
			// Colours on, no normals and no texture coordinates, matching the color and vertex
			// calls update makes.
			ImmediateModeRenderer20 rend = new ImmediateModeRenderer20(false, true, 0);
			// 200 steps give the damped swing time to settle.
			for (int i = 0; i < 200; i++) {
				rend.begin(new Matrix4(), GL20.GL_LINES);
				line.update(rend);
				rend.end();
			}
			rend.dispose();
			Vector2[] points = field(line, "points");
			assertTrue("sags", points[4].y < -1);
			// The held end stays exactly where setP2 put it, as update corrects only the inner
			// points.
			assertEquals(new Vector2(5, 0), points[7]);
			// Starting at 1 skips the first segment; the rest must keep the 1 m spacing within
			// 0.05.
			for (int i = 1; i < 7; i++)
				assertEquals(1, points[i].dst(points[i + 1]), 0.05f);
			// The middle points differ in x, so the sag is a curve, not points stacked straight
			// down.
			assertFalse(points[3].x == points[4].x);
			return null;
		});
	}
}

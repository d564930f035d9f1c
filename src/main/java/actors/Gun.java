package actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Bone;

import core.OfficeRunnerGame;
import lombok.Data;

@Data
public class Gun {

	private String type;
	private boolean ready;
	private int ammo;
	private boolean playSound;
	private Vector2 position;
	private Vector2 target;
	private float range;
	private float hitDistance;
	private float trackAngle;
	private float lastAngle;
	private Body player;
	private World world;
	private OrthographicCamera cam;
	private OfficeRunnerGame game;
	private Bone shoulder;
	private Enemy victim;
	private float shoulderOrigX;
	private float gunTimer;

	public Gun(Body gamePlayer, World gameWorld, OrthographicCamera gameCam, OfficeRunnerGame gameObj, Bone gameShoulder) {
		this.playSound = true;
		this.trackAngle = 0;
		this.lastAngle = 0;
		this.player = gamePlayer;
		this.world = gameWorld;
		this.cam = gameCam;
		this.game = gameObj;
		this.shoulder = gameShoulder;
		this.gunTimer = 0;
		this.ready = true;
		this.ammo = 1;
	}

	public float rotated() {
		return Math.abs(this.trackAngle);
	}

	public boolean trigger() {
		if (this.ready && this.ammo > 0) {
			fire();
			return true;
		}
		return false;
	}

	private void fire() {
		this.ready = false;
		this.gunTimer = 0.080f;
		if (this.playSound) {
			this.game.gun.play(
					MathUtils.random(0.45f, 0.7f),
					MathUtils.random(0.95f, 1.05f),
					0);
		}
		// playSound flips on every shot, so the sound plays only on every other shot.
		this.playSound = !this.playSound;

		victim = null;
		final Vector2 hitPoint = new Vector2();
		world.rayCast(new RayCastCallback() {
			@Override
			public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
				String udName = "";
				try {
					udName = fixture.getBody().getUserData().getClass().getSimpleName();
				} catch (Exception e) {
					// Fixtures whose body has no user data are skipped; returning 1 tells Box2D to
					// keep the ray going.
					return 1;
				}
				if (udName.startsWith("Enemy")) {
					victim = (Enemy) fixture.getBody().getUserData();
					hitPoint.set(point);
				} else if (!udName.equals("House")){
					return 1;
				} else {
					victim = null;
				}
				// fraction is relative to the 500-unit ray, so this turns it back into a distance,
				// e.g. 0.3 gives 150. Fixtures come in no set order: returning fraction cuts the ray
				// here, so only nearer ones are reported after this, and the last is the nearest.
				hitDistance = (500 * fraction);
				return fraction;
			}
		}, this.position, this.target);
		// The hit is registered after the ray cast, once the nearest enemy is known.
		if (victim != null)
			victim.registerHit(hitPoint, position.cpy().sub(target));
	}


	public void update(Vector2 shoulderPos, Vector2 mouse) {
		float a = mouse.angle();

		// Unwraps the new angle so it is within 180 degrees of the previous one, letting a
		// crossing of the 0/360 seam count as a small turn: with lastAngle 350 and a new angle of
		// 10, a becomes 370, so trackAngle grows by 20 rather than dropping by 340.
		while (Math.abs(a - lastAngle) > 180) {
			a += (mouse.angle() > lastAngle) ? -360 : 360;
		}

		trackAngle += (a - lastAngle);

		// Stores the wrapped angle, not the unwrapped one, so the next frame unwraps against a
		// 0..360 value.
		lastAngle = mouse.angle();

		this.position = shoulderPos;
		this.target = mouse;

		// Adds up to 2.2 degrees of random spread each frame. This mutates the caller's mouse
		// vector, and target is then projected 500 units from the shoulder.
		mouse.setAngle(MathUtils.random(mouse.angle() - 2.2f, mouse.angle() + 2.2f));
		this.target = shoulderPos.cpy().add(mouse.cpy().scl(500));

		a = mouse.angle() - 120f; // point the animations in the right general direction
		a += 32;
		shoulder.setRotation(a + 15);

		this.shoulderOrigX = shoulder.getX();


		// Cooldown after each shot: 80 ms of frame deltas must pass before trigger can fire again.
		if (!this.ready && this.gunTimer > 0) {
			this.gunTimer -= Gdx.graphics.getDeltaTime();
			if (this.gunTimer <= 0) {
				this.gunTimer = 0;
				this.ready = true;
			}
		}
	}

	public Vector2 aimvec() {
		return this.target;
	}

	// returns the distance of the last hit and resets it
	public float hitdist() {
		float d = this.hitDistance;
		this.hitDistance = 0;
		return d;
	}
}

/*
 * Runs one play session: a Box2D world whose player body is pushed right every frame, a camera
 * that follows it, tiled parallax backgrounds, Spine skeletons for the player and for spawned
 * enemies, a mouse-aimed gun, blood particles, a running score and a pause overlay. The
 * constructor builds the world, player and level first, then loads skeletons, textures and
 * effects. Each render call draws the backgrounds and level, advances input, enemies and physics
 * unless paused, then draws skeletons, effects, score, shot line, drag arm, pause overlay and
 * cursor trail in that order. The player body, camera, shoulder bone and the paused and jump flags
 * are shared across these steps.
 */
package screens;

import actors.Enemy;
import actors.Gun;
import actors.Level;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.FloatCounter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Animation.MixBlend;
import com.esotericsoftware.spine.Animation.MixDirection;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.mcburrobit.util.CursorTrail;
import com.mcburrobit.util.VLine;

import core.AbstractScreen;
import core.OfficeRunnerGame;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Class that comprises the main gameplay and rendering
 * 
 *
 */
public class GameScreen extends AbstractScreen {
	/**
	 * Box2D world with gravity of -20 on y. It owns the player, the level's bodies and the
	 * drag-arm box, and is disposed in dispose.
	 */
	private World world;

	/**
	 * The horizontal speed cap in render is 2.5 times this value, which is 42.5 world units per
	 * second.
	 */
	static final float MAX_VELOCITY = 17f;
	/**
	 * Converts Box2D meters to the pixel units used by the camera, skeletons and sprites:
	 * positions are multiplied by it to draw and divided by it to go back.
	 */
	static float ppm;
	/**
	 * At 1 every multiplication or division by this scale leaves values unchanged.
	 */
	final static float skeletonScale = 1f;
	/**
	 * Set by keyDown on W, cleared by keyUp or consumed by the next unpaused render.
	 */
	boolean jump = false;

	Body player;
	Fixture playerPhysicsFixture;
	ParallaxCamera cam;
	Box2DDebugRenderer renderer;

	FloatCounter camX;

	FloatCounter camY;
	private SkeletonRenderer skeletonrenderer;
	private Animation animation;
	private Skeleton skeleton;
	private float time;
	private SpriteBatch skeletonbatch;
	/**
	 * Written from inside the ground ray-cast callback, which cannot assign local variables, and
	 * read right after the cast.
	 */
	private boolean groundRayHit;
	private float groundDistance;
	private ImmediateModeRenderer20 rend;
	/**
	 * Bone of the last player slot whose name contains "ASE"; it is the aim origin and is passed
	 * to the gun. It stays null if no slot matches.
	 */
	private Bone shoulder;
	private TweenManager tweenM;
	private Skeleton enemySkeleton;
	private Array<Enemy> enemies;
	/**
	 * Seconds since the last enemy spawn.
	 */
	private float enemyTimer;

	private ParticleEffectPool bloodEffectPool;
	/**
	 * Blood effects currently playing; the list is handed to each enemy, and render draws them and
	 * returns finished ones to the pool.
	 */
	private Array<ParticleEffectPool.PooledEffect> effects;
	private ParticleEffect bloodEffect;
	private Animation enemyAnimation;

	private Texture[] layers;
	private BitmapFont font;
	private TextureAtlas playerAtlas, enemyAtlas;
	private GlyphLayout layout = new GlyphLayout();
	private NumberFormat formatter;
	private Level level;
	private Gun gun;
	private RopeJoint rope;
	private VLine ropeLine;
	private CursorTrail ct;

	/**
	 * Turns true once and never back; from then on the arm is a physics box on a rope.
	 */
	private boolean dragArm = false;
	private Sprite shoulderSprite;
	private Body shoulderBox;
	private Texture bg;
	private Animation jumpAnimation;

	/**
	 * Set by pause() and cleared only by a touch after the pause overlay has finished sliding in.
	 */
	private boolean paused;

	/**
	 * Created lazily on the first paused frame, so dispose must check it for null.
	 */
	private FrameBuffer fbo;
	private TextureRegion fboRegion;
	private Sprite burroSprite;
	private Texture kello;
	/**
	 * Vertical offset of the kello overlay in 1280x720 space; it starts at 720, fully above the
	 * screen, and falls to 0.
	 */
	private float kelloY;

	/**
	 * Constructor of gamescreen
	 * 
	 * @param gameObj
	 *            Libgdx game object
	 */
	public GameScreen(OfficeRunnerGame gameObj) {
		super(gameObj);
		// ppm has to be set before createWorld, because the level is built with it.
		ppm = game.getPPM();
		world = new World(new Vector2(0, -20), true);
		renderer = new Box2DDebugRenderer();
		cam = new ParallaxCamera(OfficeRunnerGame.INTERNAL_RES[0], OfficeRunnerGame.INTERNAL_RES[1]);

		// Must run before the gun is made, since the gun takes the player body created here.
		createWorld();
		camX = new FloatCounter(15);
		camY = new FloatCounter(15);
		skeletonbatch = new SpriteBatch();
		skeletonrenderer = new SkeletonRenderer();
		String name = "snygin_luut";
		// The atlas is loaded before the binary skeleton because SkeletonBinary resolves
		// attachments through it.
		TextureAtlas atlas = playerAtlas = new TextureAtlas(Gdx.files.internal(name + ".atlas"));
		shoulderSprite = new Sprite(atlas.findRegion("SNYGG_ASE"));
		SkeletonBinary binary = new SkeletonBinary(atlas);
		SkeletonData skeletonData = binary.readSkeletonData(Gdx.files.internal(name + ".skel"));
		animation = skeletonData.findAnimation("running");
		jumpAnimation = skeletonData.findAnimation("jumping");
		skeleton = new Skeleton(skeletonData);
		// Computes bone world positions so the shoulder bone is valid before the first frame.
		skeleton.updateWorldTransform();
		name = "vihun_luut";
		atlas = enemyAtlas = new TextureAtlas(Gdx.files.internal(name + ".atlas"));
		binary = new SkeletonBinary(atlas);
		skeletonData = binary.readSkeletonData(Gdx.files.internal(name + ".skel"));
		enemyAnimation = skeletonData.findAnimation("run");
		enemySkeleton = new Skeleton(skeletonData);
		enemySkeleton.updateWorldTransform();
		for (Slot slot : skeleton.getSlots())
			if (slot.getData().getName().contains("ASE"))
				shoulder = slot.getBone();
		gun = new Gun(player, world, cam, game, shoulder);
		rend = new ImmediateModeRenderer20(false, true, 0);
		tweenM = game.tweenM;
		// Unordered array, so removeIndex moves the last element into the gap; render's backward
		// loop keeps that from skipping anyone.
		enemies = new Array<Enemy>(false, 20, Enemy.class);
		enemyTimer = 0;

		effects = new Array<ParticleEffectPool.PooledEffect>();
		bloodEffect = new ParticleEffect();
		bloodEffect.load(Gdx.files.internal("blood.particle"), Gdx.files.internal("data/"));
		// Pool of blood effects, starting with 1 and keeping at most 4 free.
		bloodEffectPool = new ParticleEffectPool(bloodEffect, 1, 4);

		bg = new Texture(Gdx.files.internal("parallax/bg.png"));
		// The array order is not the draw order; render draws indices 0, 7, 1, 2, 3, 4, 5, 6 from
		// back to front.
		layers = new Texture[8];
		layers[0] = new Texture(Gdx.files.internal("parallax/layer1.png"));
		layers[1] = new Texture(Gdx.files.internal("parallax/pilvet1.png"));
		layers[2] = new Texture(Gdx.files.internal("parallax/pilvet2.png"));
		layers[3] = new Texture(Gdx.files.internal("parallax/pilvet3.png"));
		layers[4] = new Texture(Gdx.files.internal("parallax/layer3.png"));
		layers[5] = new Texture(Gdx.files.internal("parallax/minipilvet1.png"));
		layers[6] = new Texture(Gdx.files.internal("parallax/minipilvet2.png"));
		layers[7] = new Texture(Gdx.files.internal("parallax/layer1_2.png"));
		game.setScore(0);
		// Two forced decimals with an optional integer part, so 123.4 shows as "123.40" and 0.5 as
		// ".50".
		formatter = new DecimalFormat("#.00");
		ct = new CursorTrail();

		font = new BitmapFont(Gdx.files.internal("data/font.fnt"), Gdx.files.internal("data/font.png"), false, true);
		// Fixed-width digits keep the right-aligned score from jittering as its digits change.
		font.setFixedWidthGlyphs("0123456789.,");
		skeleton.setAttachment("prop_CAP", "prop_CAP");
		// The system cursor is captured and hidden; the cursor trail drawn at the end of render
		// stands in for it until hide releases it.
		Gdx.input.setCursorCatched(true);

	}

	/**
	 * Method renders the level
	 * 
	 * @param delta
	 *            delta time
	 */
	@Override
	public void render(float delta) {
		// Also restarts the music after it was paused by Escape or game over.
		if (!game.gameMusic.isPlaying()) {
			game.gameMusic.setLooping(true);
			game.gameMusic.play();
		}
		Gdx.graphics.getGL20().glClearColor(1, 0, 1, 1);

		// Leaving for the menu does not stop this frame; the rest of render still runs.
		if (Gdx.input.isKeyPressed(Keys.ESCAPE)) {
			game.gameMusic.pause();
			game.setScreen(game.menuS);
		}

		super.render(delta);

		// A factor of 0 pins the background to the origin, so it never scrolls.
		batch.setProjectionMatrix(cam.calculateParallaxMatrix(0.0f, 0.0f));
		batch.begin();

		batch.draw(bg, -bg.getWidth() / 2, -bg.getHeight() / 2);

		batch.end();

		// A layer moving at factor f scrolls one tile width w after the camera travels w/f, so the
		// camera's left edge divided by w/f gives how many tiles have passed. Example: w 1024, f
		// 0.05 gives 20480; a left edge at 41000 gives 2. The integer casts truncate toward zero.
		int layer1TimesOffset = (int) cam.frustum.planePoints[0].x / (int) (layers[0].getWidth() / 0.05f);
		int layer1_2TimesOffset = (int) cam.frustum.planePoints[0].x / (int) (layers[7].getWidth() / 0.06f);
		int layer2TimesOffset = MathUtils.floor(cam.frustum.planePoints[0].x / (layers[1].getWidth() / -0.048f));
		int layer3TimesOffset = (int) cam.frustum.planePoints[0].x / (int) (layers[2].getWidth() / 0.1f);
		int layer4TimesOffset = (int) cam.frustum.planePoints[0].x / (int) (layers[3].getWidth() / 0.13f);
		int layer5TimesOffset = (int) cam.frustum.planePoints[0].x / (int) (layers[4].getWidth() / 0.175f);
		int layer6TimesOffset = (int) cam.frustum.planePoints[0].x / (int) (layers[5].getWidth() / 0.19f);
		int layer7TimesOffset = (int) cam.frustum.planePoints[0].x / (int) (layers[6].getWidth() / 0.22f);

		batch.setProjectionMatrix(cam.calculateParallaxMatrix(0.05f, 0.0f));
		batch.begin();
		// Four tiles laid side by side, starting one tile width left of the current tile, cover
		// the view at this layer's offset.
		for (int i = 0; i < 4; i++)
			batch.draw(layers[0], -layers[0].getWidth() + (i + layer1TimesOffset) * layers[0].getWidth(),
					-(layers[0].getHeight() / 2));

		batch.end();
		batch.setProjectionMatrix(cam.calculateParallaxMatrix(0.06f, 0.0f));
		batch.begin();
		for (int i = 0; i < 4; i++)
			batch.draw(layers[7], -layers[7].getWidth() + (i + layer1_2TimesOffset) * layers[7].getWidth(),
					-(layers[7].getHeight() / 2));

		batch.end();
		// This layer uses a negative factor, so it drifts against the camera. Its tile count divides
		// by the same factor and rounds down, so both must change together.
		batch.setProjectionMatrix(cam.calculateParallaxMatrix(-0.048f, 0.0f));
		batch.begin();
		for (int i = 0; i < 4; i++) {
			// Alpha 0.75 stays in effect for this and the next two layers until it is reset to
			// opaque.
			batch.setColor(1, 1, 1, 0.75f);
			batch.draw(layers[1], -layers[1].getWidth() + (i + layer2TimesOffset) * layers[1].getWidth(),
					-(layers[1].getHeight() / 2));
		}
		batch.end();
		batch.setProjectionMatrix(cam.calculateParallaxMatrix(0.1f, 0.0f));
		batch.begin();
		for (int i = 0; i < 4; i++)
			batch.draw(layers[2], -layers[2].getWidth() + (i + layer3TimesOffset) * layers[2].getWidth(),
					-(layers[2].getHeight() / 2));
		batch.end();
		batch.setProjectionMatrix(cam.calculateParallaxMatrix(0.13f, 0.0f));
		batch.begin();
		for (int i = 0; i < 4; i++)
			batch.draw(layers[3], -layers[3].getWidth() + (i + layer4TimesOffset) * layers[3].getWidth(),
					-(layers[3].getHeight() / 2));
		batch.end();
		batch.setColor(1, 1, 1, 1);

		batch.setProjectionMatrix(cam.calculateParallaxMatrix(0.175f, 0.0f));
		batch.begin();
		for (int i = 0; i < 4; i++) {
			batch.draw(layers[4], -layers[4].getWidth() + (i + layer5TimesOffset) * layers[4].getWidth(),
					-(layers[4].getHeight() / 2));
		}
		batch.end();
		// Half alpha for layers 5 and 6, reset after both are drawn.
		batch.setColor(1, 1, 1, 0.5f);

		batch.setProjectionMatrix(cam.calculateParallaxMatrix(0.19f, 0.0f));
		batch.begin();
		for (int i = 0; i < 4; i++) {
			batch.draw(layers[5], -layers[5].getWidth() + (i + layer6TimesOffset) * layers[5].getWidth(),
					-(layers[5].getHeight() / 2));

		}
		batch.end();
		batch.setProjectionMatrix(cam.calculateParallaxMatrix(0.22f, 0.0f));
		batch.begin();
		for (int i = 0; i < 4; i++) {
			batch.draw(layers[6], -layers[6].getWidth() + (i + layer7TimesOffset) * layers[6].getWidth(),
					-(layers[6].getHeight() / 2));

		}
		batch.end();
		batch.setColor(1, 1, 1, 1);

		Vector2 vel = player.getLinearVelocity();
		Vector2 pos = player.getPosition();
		batch.setProjectionMatrix(cam.combined);
		batch.begin();

		level.render(batch);

		batch.end();

		// Below -10 meters the run ends with the formatted score; the rest of this frame still
		// executes.
		if (pos.y < -10) {
			game.gameMusic.pause();
			game.setScreen(new GameoverScreen(game, formatter.format(game.getScore())));
		}
		// Checked before the physics step, so it reflects the previous step's position; it drives
		// both jumping and the animation choice.
		boolean grounded = isPlayerGrounded(delta);
		if (!paused) {

			// Iterates backward so removing an enemy whose update returned false does not skip the
			// next one.
			for (int i = enemies.size - 1; i >= 0; i--) {
				Enemy enemy = enemies.get(i);
				if (!enemy.update())
					enemies.removeIndex(i);
			}
			enemyTimer += delta;
			if (enemyTimer >= 0.5f) {

				log("ENEMY");
				// Subtracting keeps the leftover time: a timer of 0.6 becomes 0.1 after a spawn.
				// At most one enemy spawns per frame.
				enemyTimer -= 0.5f;
				// Spawn x is random between the view's left edge, converted to meters, and 0.7 m
				// behind the player, at the player's height; every enemy shares the one
				// enemySkeleton.
				enemies.add(new Enemy("enemy", enemySkeleton, new Vector2(
						MathUtils.random(cam.frustum.planePoints[0].x / ppm, pos.x - 0.7f), pos.y), game, world, cam,
						player, tweenM, effects, bloodEffectPool));
			}
			tweenM.update(delta);
			// The player sits one eighth of the internal width left of center, and the camera
			// height is fixed at 45 pixels.
			cam.position.set(pos.x * ppm + (OfficeRunnerGame.INTERNAL_RES[0] / 8f), 45, 0);
			cam.update();

			// Clamps speed keeping its sign: vel.x of -50 becomes -42.5.
			if (Math.abs(vel.x) > MAX_VELOCITY * 2.5f) {
				vel.x = Math.signum(vel.x) * MAX_VELOCITY * 2.5f;
				player.setLinearVelocity(vel.x, vel.y);
			}
			playerPhysicsFixture.setFriction(0.1f);
			player.applyLinearImpulse(6.6f, 0, pos.x, pos.y, true);

			// Step-up probe: a ray from 1.1 m below the body center to 1 m ahead. If it hits a
			// House whose bounds.y is less than 0.4 above the player's y, the player is moved 1 m
			// forward and up so the 2.2 m half-height box sits 0.025 above bounds.y. Fixtures
			// whose body has no user data throw inside the try and are skipped by returning 1.
			world.rayCast(new RayCastCallback() {
				@Override
				public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
					String udName = "";
					try {
						udName = fixture.getBody().getUserData().getClass().getSimpleName();
					} catch (Exception e) {
						return 1;
					}
					if (udName.equals("House")) {
						Level.House h = (Level.House) fixture.getBody().getUserData();
						float y = h.getBounds().y;
						Vector2 pos = player.getPosition();
						if (y - pos.y < 0.4f)
							player.setTransform(pos.x + 1f, (y + 2.2f + 0.025f), 0);
						return 0;
					}
					return 1;// continue
				}
			}, player.getPosition().cpy().add(0, -1.1f), player.getPosition().cpy().add(1f, -1.1f));

			// The request is used up even when airborne. On the ground, vertical speed is zeroed,
			// the body lifted 0.025 m and a 70 upward impulse applied; resetting time restarts the
			// animation clock.
			if (jump) {
				jump = false;
				time = 0;
				if (grounded) {
					player.setLinearVelocity(vel.x, 0);
					player.setTransform(pos.x, pos.y + 0.025f, 0);
					player.applyLinearImpulse(0, 70f, pos.x, pos.y, true);
				}
			}

			// Steps after all impulses and transforms so they take effect this frame, with 8
			// velocity and 4 position iterations.
			world.step(delta, 8, 4);
		}
		skeletonbatch.setProjectionMatrix(cam.combined.cpy().scl(skeletonScale));

		time += delta;
		// The skeleton root sits at the body's bottom edge, center y minus the 2.2 m half-height,
		// in pixels.
		skeleton.setX((pos.x * ppm) / skeletonScale);
		skeleton.setY(((pos.y - 2.2f) * ppm) / skeletonScale);
		// Running loops; jumping does not, so it holds its last pose while airborne.
		if (grounded)
			animation.apply(skeleton, time, time, true, null, 1, MixBlend.setup, MixDirection.in);
		else
			jumpAnimation.apply(skeleton, time, time, false, null, 1, MixBlend.setup, MixDirection.in);
		// Applied once to the shared enemy skeleton, so every enemy shows the same pose.
		enemyAnimation.apply(enemySkeleton, time, time, true, null, 1, MixBlend.setup, MixDirection.in);

		// Turns screen coordinates into world pixels so they can be compared with the shoulder
		// bone.
		Vector3 mousePos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0f);
		cam.unproject(mousePos);
		// Shoulder and mouse positions are in pixels. The aim direction is normalized, so only its
		// direction is used later. The bone's world position already holds the skeleton's own.
		Vector2 shoulderPos = new Vector2(shoulder.getWorldX() * skeletonScale, shoulder.getWorldY()
				* skeletonScale);
		Vector2 mouseShoulderVector = new Vector2(mousePos.x - shoulderPos.x, mousePos.y - shoulderPos.y).nor();

		// The gun works in meters, so both the shoulder point and the aim direction are divided by
		// ppm.
		gun.update(shoulderPos.cpy().scl(1f / ppm), mouseShoulderVector.cpy().scl(1f / ppm));
		// Once gun.rotated() exceeds 1440 the arm becomes a rope-tethered box; dragArm makes this
		// happen only once.
		if (gun.rotated() > 1440 && !dragArm) {
			dragArm = true;
			createDragArm(player.getPosition().cpy().add(0, 1.1f));
			skeleton.setAttachment("prop_CAP", "prop_CAP_flipped");

		}
		// World transforms are recomputed after the animations are applied so drawing uses the new
		// pose.
		skeleton.updateWorldTransform();
		skeleton.update(delta);

		enemySkeleton.updateWorldTransform();
		enemySkeleton.update(delta);
		skeletonbatch.begin();
		skeletonrenderer.draw(skeletonbatch, skeleton);

		// Each enemy's render call is followed by drawing the shared skeleton, so each draw shows
		// the state that call left behind.
		for (Enemy enemy : enemies) {
			enemy.render();
			skeletonrenderer.draw(skeletonbatch, enemySkeleton);
		}
		skeletonbatch.end();

		// Keeps Box2D from putting the player to sleep.
		player.setAwake(true);
		level.update();

		if (!paused) {
			if (Gdx.input.isTouched())
				player.applyForceToCenter(mouseShoulderVector.cpy().scl(-120), true);
			// Score grows 10 per unpaused second: 3.5 s adds 35, shown as "35.00".
			game.addScore(delta * 10f);
		}
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// Backward loop because finished effects are freed to the pool and removed while
		// iterating.
		for (int i = effects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect peffect = effects.get(i);
			peffect.draw(batch, delta);
			if (peffect.isComplete()) {
				peffect.free();
				effects.removeIndex(i);
			}
		}
		batch.end();
		// The score is drawn in fixed 1280x720 space, right-aligned by its measured width, at y
		// 710.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 1280, 720);
		batch.begin();
		layout.setText(font, formatter.format(game.getScore()));
		font.draw(batch, formatter.format(game.getScore()),
				1280 - layout.width, 710);
		batch.end();

		if (!paused && (Gdx.input.isTouched() || Gdx.input.isKeyPressed(Keys.Q)) && gun.trigger()) {
			// Drawn on a random half of firing frames so the shot line flickers. It starts 50
			// pixels out along the aim and ends hitDistance out when that exceeds 50, otherwise at
			// the gun's aim point.
			if (MathUtils.randomBoolean()) {
				Vector2 aimVector = gun.aimvec();
				float hitDistance = gun.hitdist();

				Gdx.gl20.glLineWidth(MathUtils.random(1f, 2f));
				// Scaling the camera matrix by ppm lets vertices be given in meters.
				rend.begin(cam.combined.cpy().scl(ppm), GL20.GL_LINES);
				float c = MathUtils.random(0.6f, 1f);
				rend.color(c, c, c, 1);
				rend.vertex(
						shoulderPos.cpy().scl(1f / ppm).add(mouseShoulderVector.cpy().scl(1f / ppm * 50f)).x,
						shoulderPos.cpy().scl(1f / ppm).add(mouseShoulderVector.cpy().scl(1f / ppm * 50f)).y, 0);

				rend.color(c, c, c, 1);
				if (hitDistance > 50)
					rend.vertex(
							shoulderPos.cpy().scl(1f / ppm)
									.add(mouseShoulderVector.cpy().scl(1f / ppm * hitDistance)).x,
							shoulderPos.cpy().scl(1f / ppm)
									.add(mouseShoulderVector.cpy().scl(1f / ppm * hitDistance)).y, 0);
				else
					rend.vertex(aimVector.x, aimVector.y, 0);

				rend.end();
				Gdx.gl20.glLineWidth(1);
			}
		}
		if (dragArm) {
			// Scaling the bone to zero hides the skeleton's own arm from the next skeleton draw,
			// as this frame's skeleton is already drawn.
			shoulder.setScaleX(0);
			shoulder.setScaleY(0);

			Gdx.gl20.glLineWidth(5);
			rend.begin(cam.combined.cpy().scl(ppm), GL20.GL_LINES);
			ropeLine.setP1(rope.getAnchorA());
			ropeLine.setP2(rope.getAnchorB());
			ropeLine.update(rend);
			rend.end();
			Gdx.gl20.glLineWidth(1);

			shoulderSprite
					.setPosition(
							(shoulderBox.getWorldCenter().x * ppm) / skeletonScale - shoulderSprite.getWidth() / 2f,
							(shoulderBox.getWorldCenter().y * ppm) / skeletonScale - shoulderSprite.getHeight() / 2f);
			// The sprite follows the box's center and angle, turned by 180 degrees.
			shoulderSprite.setRotation(shoulderBox.getAngle() * MathUtils.radiansToDegrees
					- 180f);
			skeletonbatch.begin();
			shoulderSprite.draw(skeletonbatch);
			skeletonbatch.end();
		}
		if (paused) {
			if (fbo == null) {
				// Built once per screen; the region is flipped because frame buffer textures are
				// stored upside down.
				fbo = new FrameBuffer(Pixmap.Format.RGB565, 320, 180, false);
				fboRegion = new TextureRegion(fbo.getColorBufferTexture());
				fboRegion.flip(false, true);
				burroSprite = new Sprite(new Texture(Gdx.files.internal("splash/burro.png")));
				kello = new Texture(Gdx.files.internal("pauseGame/kello.png"));
				kelloY = 720;
			}
			fbo.begin();
			batch.getProjectionMatrix().setToOrtho2D(0, 0, 320, 180);
			batch.begin();
			Gdx.graphics.getGL20().glClearColor(61 / 255f, 68 / 255f, 103 / 255f, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

			burroSprite.setPosition(0, 0);
			burroSprite.setSize(64, 64);

			// Resuming needs the overlay fully in place and a touch.
			if (kelloY <= 0 && Gdx.input.isTouched())
				paused = false;
			batch.end();
			fbo.end();
			// Falling 360 pixels per second, the overlay travels from 720 to 0 in 2 seconds and is
			// then clamped at 0.
			if (kelloY > 0)
				kelloY -= delta * 360;
			else
				kelloY = 0;
			batch.getProjectionMatrix().setToOrtho2D(0, 0, 1280, 720);
			batch.begin();
			batch.draw(kello, 0, kelloY, 1280, 720);
			// The frame buffer's 320x180 image is stretched to 699x358, 180 pixels above the
			// overlay's bottom so it slides with it.
			batch.draw(fboRegion, 290, kelloY + 180, 699, 358);

			batch.end();
		}
		// The trail projection spans y from 720 at the bottom to 0 at the top, matching the y-down
		// input coordinates; cpy() keeps cam.combined unchanged.
		Vector2 mouseP = new Vector2(Gdx.input.getX() + 5, Gdx.input.getY() + 5);
		rend.begin(cam.combined.cpy().setToOrtho2D(0, 720, 1280, -720), GL20.GL_TRIANGLE_STRIP);
		ct.update(rend, mouseP);
		rend.end();

	}

	@Override
	public void show() {
		// Makes keyDown and keyUp receive keys while this screen is shown.
		Gdx.input.setInputProcessor(this);

	}

	@Override
	public void pause() {
		// Freezes physics, enemies and score, and restarts the overlay slide from the top.
		paused = true;
		kelloY = 720;
	}

	@Override
	public void hide() {
		// Gives the cursor back when another screen takes over.
		Gdx.input.setCursorCatched(false);
	}

	/**
	 * Places the player at (10, 4) meters with fixed rotation so it stays upright, then builds the
	 * level, which needs the player body.
	 */
	private void createWorld() {
		player = createPlayer();
		player.setTransform(10, 4, 0);
		player.setFixedRotation(true);

		level = new Level(player, world, cam, ppm);

	}

	/**
	 * Creates a 3.6 by 0.5 m box of density 1.25, 1.26 m left of the given point, tied to the
	 * player by a rope joint at most 5 m long between anchors (-0.6, 2.1) on the player and (1.4,
	 * 0.2) on the box. sub() changes the passed vector, so the caller passes a copy. Sets dragArm
	 * and shoulderBox for render.
	 */
	private void createDragArm(Vector2 playerPos) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		Body box = world.createBody(def);
		PolygonShape poly = new PolygonShape();
		poly.setAsBox(1.8f, 0.25f);
		Fixture f = box.createFixture(poly, 1.25f);
		poly.dispose();
		f.setFriction(0.65f);
		box.setTransform(playerPos.sub(1.26f, 0), 0);
		box.setBullet(true);
		RopeJointDef rjd = new RopeJointDef();
		rjd.bodyA = player;
		rjd.bodyB = box;
		rjd.maxLength = 5f;
		rjd.localAnchorA.x = -0.6f;
		rjd.localAnchorA.y = 2.1f;
		rjd.localAnchorB.x = 1.4f;
		rjd.localAnchorB.y = 0.2f;
		rope = (RopeJoint) world.createJoint(rjd);
		ropeLine = new VLine(rope.getAnchorA(), rope.getAnchorB(), 8, 0.1f);
		dragArm = true;
		shoulderBox = box;
	}

	@Override
	public void dispose() {
		bg.dispose();
		for (Texture layer : layers)
			layer.dispose();
		world.dispose();
		bloodEffectPool.clear();
		bloodEffect.dispose();
		renderer.dispose();
		skeletonbatch.dispose();
		batch.dispose();
		rend.dispose();
		font.dispose();
		playerAtlas.dispose();
		enemyAtlas.dispose();
		// The pause's frame buffer and textures exist only once the run has been paused.
		if (fbo != null) {
			fbo.dispose();
			kello.dispose();
			burroSprite.getTexture().dispose();
		}

	}

	/**
	 * Player body: a 1.4 by 4.4 m box of density 1. Group index -1 stops its fixture from
	 * colliding with other fixtures of group -1, and bullet mode enables continuous collision.
	 */
	private Body createPlayer() {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		Body box = world.createBody(def);
		Filter fil = new Filter();
		fil.groupIndex = -1;

		PolygonShape poly = new PolygonShape();
		poly.setAsBox(0.7f, 2.2f);

		playerPhysicsFixture = box.createFixture(poly, 1.0f);
		playerPhysicsFixture.setFilterData(fil);
		poly.dispose();
		box.setBullet(true);
		return box;
	}

	/**
	 * Casts a 10 m ray straight down from the body's bottom edge; fraction times 10 is the
	 * distance in meters. Grounded means a House was hit within 0.5 m: fraction 0.03 gives 0.3 m
	 * and true, 0.08 gives 0.8 m and false. Returning 0 stops the cast at the first House
	 * reported.
	 */
	private boolean isPlayerGrounded(float deltaTime) {
		groundRayHit = false;
		groundDistance = 99f;
		world.rayCast(new RayCastCallback() {
			@Override
			public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
				String udName = "";
				try {
					udName = fixture.getBody().getUserData().getClass().getSimpleName();
				} catch (Exception e) {
					return 1;
				}
				if (udName.equals("House")) {
					groundRayHit = true;
					groundDistance = fraction * 10f;
					return 0;
				} else
					return 1;// continue
			}
		}, player.getPosition().cpy().add(0, -2.2f), player.getPosition().cpy().add(0, -12.2f));
		if (!groundRayHit)
			return false;
		else if (groundDistance > 0.5f)
			return false;
		else
			return true;
	}

	/**
	 * Returns false so the key is not marked as handled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.W)
			jump = true;
		return false;
	}

	/**
	 * Releasing W before the next render cancels a jump request not yet used.
	 */
	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Keys.W)
			jump = false;
		return false;
	}

	/**
	 * Orthographic camera that can also build a combined matrix with its position scaled per axis,
	 * used for the parallax layers.
	 */
	class ParallaxCamera extends OrthographicCamera {
		Matrix4 parallaxView = new Matrix4();
		Matrix4 parallaxCombined = new Matrix4();
		Vector3 tmp = new Vector3();
		Vector3 tmp2 = new Vector3();

		public ParallaxCamera(float viewportWidth, float viewportHeight) {
			super(viewportWidth, viewportHeight);

		}

		/**
		 * Scales the camera position by the factors and looks from there: at x 2000 and factor
		 * 0.05 the view sits at x 100, so the layer moves a twentieth as fast. The same matrix
		 * object comes back from every call and is overwritten by the next one.
		 */
		public Matrix4 calculateParallaxMatrix(float parallaxX, float parallaxY) {
			update();
			tmp.set(position);
			tmp.x *= parallaxX;
			tmp.y *= parallaxY;
			parallaxView.setToLookAt(tmp, tmp2.set(tmp).add(direction), up);
			parallaxCombined.set(projection);
			Matrix4.mul(parallaxCombined.val, parallaxView.val);
			return parallaxCombined;
		}
	}

}

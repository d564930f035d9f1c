package core;

import actors.Enemy;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;

import screens.GameScreen;
import screens.MenuScreen;
import screens.SplashScreen;

/**
 * The game: holds what the screens share (tweens, sounds, score) and starts on the logo intro.
 */
public class OfficeRunnerGame extends Game {

	/**
	 * Internal view size in pixels, width then height.
	 */
	public static final int[] INTERNAL_RES = { 1280, 720 };

	/**
	 * Pixels per metre: with the camera 720 px high around y = 45 px, y = -10 m is where the
	 * player drops out of the view.
	 */
	private static final float PPM = 32f;

	public TweenManager tweenM;
	public MenuScreen menuS;
	public GameScreen gameS;
	public Music gameMusic;
	public Sound gun;

	private Sound hit;
	private float score;

	@Override
	public void create() {
		// Registered before any tween is built, because Tween2 throws when its target's class has
		// no accessor.
		Tween.registerAccessor(Sprite.class, new SpriteAccessor());
		Tween.registerAccessor(Enemy.class, new EnemyAccessor());
		tweenM = new TweenManager();

		// Sounds and music are loaded once and shared by every screen.
		gun = Gdx.audio.newSound(Gdx.files.internal("sounds/gun.wav"));
		hit = Gdx.audio.newSound(Gdx.files.internal("sounds/hit.wav"));
		gameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music.wav"));

		// Built before the intro starts: MenuScreen's constructor kills every tween on tweenM.
		menuS = new MenuScreen(this);
		// This is the first run. Starting a new run replaces gameS.
		gameS = new GameScreen(this);
		setScreen(new SplashScreen(this));
	}

	public float getPPM() {
		return PPM;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void addScore(float points) {
		// The score is a float, so it can hold fractional points.
		score += points;
	}

	/**
	 * Plays the sound of a shot hitting an enemy.
	 */
	public void pew() {
		hit.play();
	}
}

/*
 * Shows the powered image fading in while the clear color brightens from dark gray. After a hold,
 * the image fades out and the background goes to white, and the menu replaces this screen when
 * that fade ends. The brightness is the static bgVal, tweened through BgAccessor on this screen's
 * own TweenManager. Any key release goes to the menu, and Enter or Escape also kill the tweens.
 */
package screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

import core.AbstractScreen;
import core.OfficeRunnerGame;
import core.SpriteAccessor;

public class SplashScreen2 extends AbstractScreen {

	/**
	 * Ignores target and tweenType and moves one value, the static bgVal.
	 */
	public static class BgAccessor implements TweenAccessor<SplashScreen2> {
		
		public static final int COLOR =1;

		@Override
		public int getValues(SplashScreen2 target, int tweenType, float[] returnValues) {
			returnValues[0] = bgVal;
			return 1;
		}

		@Override
		public void setValues(SplashScreen2 target, int tweenType, float[] newValues) {
			bgVal = newValues[0];
		}
	}
	
	/**
	 * Gray level for all three clear channels; it starts at the intro's 0.125 clear color.
	 */
	public static float bgVal = 0.125f;
	private Sprite powered = new Sprite(new Texture(Gdx.files.internal("splash/powered.png")));
	private TweenManager tweenM;

	public SplashScreen2(OfficeRunnerGame game) {
		super(game);
		powered.setColor(1f, 1f, 1f, 0f);
		tweenM = new TweenManager();
		Tween.registerAccessor(SplashScreen2.class, new BgAccessor());
		Tween.to(powered, SpriteAccessor.ALPHA, 0.75f).target(1.0f).start(tweenM);
		// In seconds: the image fades in over 0 to 0.75, and gray rises to 0.75 over 0.55 to 1.3.
		// Then the image fades out and gray rises to 1.0 over 3 to 4, and the image fade's end
		// switches to the menu.
		Tween.to(this, BgAccessor.COLOR, 0.75f).delay(0.55f).target(0.75f).start(tweenM);
		Tween.to(powered, SpriteAccessor.ALPHA, 1f).delay(3.0f).target(0.0f).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				game.setScreen(game.menuS);			
			}}).start(tweenM);
		Tween.to(this, BgAccessor.COLOR, 1f).delay(3f).target(1.0f).start(tweenM);
	}

	@Override
	public void render(float delta) {
		// Tweens update before bgVal is read, so the clear color matches this frame's tween state.
		tweenM.update(delta);
		Gdx.graphics.getGL20().glClearColor(bgVal, bgVal, bgVal, 1); 
		super.render(delta);
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 1280, 720);
		batch.begin();
		powered.draw(batch);
		batch.end();
	}
	
	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Input.Keys.ENTER || keycode == Input.Keys.ESCAPE) {
			tweenM.killAll();
		}
		game.setScreen(game.menuS);
		return false;
	}

}

/*
 * Plays the animated intro on the game's shared tween manager as a single sequential Timeline
 * built in the constructor. Logo pieces fly in and the edges grow from scale 0, then the text
 * fades in. Next the logo fades while the text grows and rises, and the burrito drops beside the
 * burro as it fades in. Finally the rest fades out and a new SplashScreen2 replaces this screen. A
 * callback sets fadeOutLogo when the edges begin to fade, and from then on render derives the
 * other pieces' alpha, scale and position from the edges' alpha each frame. Any key release skips
 * to the menu, and hide releases the textures.
 */
package screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

import core.AbstractScreen;
import core.OfficeRunnerGame;
import core.SpriteAccessor;

public class SplashScreen extends AbstractScreen {
	
	private Sprite left, right, top, edges;
	private Sprite text;
	private Sprite text_y;
	private Sprite text_o;
	private Sprite burrito;
	private Sprite burrito_bite;
	private Sprite burro;
	
	private TweenManager tweenM;
	
	private float timer;
	private boolean finalTween;
	private float finalTime;
	
	private boolean fadeOutLogo = false;
	private boolean fadeOutScreen = false;
	private boolean switchScreen = false;
	
	public SplashScreen(OfficeRunnerGame game) {
		super(game);
		
		tweenM = game.tweenM;
		
		left = new Sprite(new Texture(Gdx.files.internal("splash/left.png")));
		right = new Sprite(new Texture(Gdx.files.internal("splash/right.png")));
		top = new Sprite(new Texture(Gdx.files.internal("splash/top.png")));
		edges = new Sprite(new Texture(Gdx.files.internal("splash/edges.png")));
		text = new Sprite(new Texture(Gdx.files.internal("splash/text.png")));
		text_y = new Sprite(new Texture(Gdx.files.internal("splash/text_y.png")));
		text_o = new Sprite(new Texture(Gdx.files.internal("splash/text_o.png")));
		// text_y sits 3 pixels right of text, and text_o starts at the top edge (y = 720) before
		// the bounce tween drops it to y = 104.
		text.setPosition(380, 92);
		text_y.setPosition(383 + text.getWidth(), 92);
		text_o.setPosition(text.getX()-3, 720);
		// text starts invisible, and render copies its color onto text_y, so both fade in
		// together.
		text.setColor(1f, 1f, 1f, 0f);
		burrito = new Sprite(new Texture(Gdx.files.internal("splash/burrito1.png")));
		burrito_bite = new Sprite(new Texture(Gdx.files.internal("splash/burrito2.png")));
		burrito.setPosition(640-burrito.getWidth()/2, 720);
		burro = new Sprite(new Texture(Gdx.files.internal("splash/burro.png")));
		// burro's y comes from burrito's starting y of 720, so burro stays put while burrito later
		// falls to y = 340.
		burro.setPosition(burrito.getX()+burrito.getWidth()+20, burrito.getY() - burrito.getHeight() - burro.getHeight()/2);
		burro.setColor(1f, 1f, 1f, 0f);
		
		// Whole-pixel corner that centers edges on (640, 360); the other pieces' tween targets are
		// offsets from it.
		float x = (int)(640f - edges.getWidth() / 2), y = (int)(360f - edges.getHeight()/2);
		
		edges.setPosition(x, y);
		// At scale 0, edges is invisible until the SCALE tween grows it to 1.
		edges.setScale(0f);
		// left starts below and left of the view, right starts below and past its right edge, and
		// top starts at the top edge.
		left.setPosition(-left.getWidth(), -left.getHeight());
		top.setPosition(x+88, 720);
		right.setPosition(1280, -right.getHeight());
		
		float firstTimes = 0.5f;
		finalTime = 0.75f;
		
		// No tween is started on its own; all steps run in order because the sequence is started
		// at the end.
		Timeline.createSequence()
			.push(Tween.to(left,SpriteAccessor.POSITION,firstTimes).target(x+75, y+97))
			.beginParallel()
				.push(Tween.to(edges,SpriteAccessor.SCALE,finalTime).delay(0.4f).target(1))
				.push(Tween.to(right,SpriteAccessor.POSITION,firstTimes).target(x+233, y+100))
				.push(Tween.to(top,SpriteAccessor.POSITION,firstTimes).delay(firstTimes).target(x+88, y+276))
			.end()
			.push(Tween.to(text,SpriteAccessor.ALPHA,0.5f).target(1f))
			.beginParallel()
				.push(Tween.to(text_y,SpriteAccessor.SCALE_Y,0.25f).delay(1.15f).target(0).ease(TweenEquations.easeInOutExpo))
				.push(Tween.to(text_o,SpriteAccessor.POSITION,0.75f).delay(1.0f).target(text_o.getX(), 104).ease(TweenEquations.easeOutBounce))
			.end()
			.push(Tween.to(edges,SpriteAccessor.ALPHA,1.5f).target(0).setCallbackTriggers(TweenCallback.BEGIN)
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							// Fires when the 1.5 s edges fade begins, so render ties the other
							// pieces to the edges' alpha from that first frame on.
							fadeOutLogo = true;
						}
					}))
			.pushPause(0.75f)
			.beginParallel()
				.push(Tween.to(burro,SpriteAccessor.ALPHA,0.45f).target(1f))
				.push(Tween.to(burrito,SpriteAccessor.POSITION,0.45f).target(640-burrito.getWidth()/2, 340).ease(TweenEquations.easeInExpo))
			.end()
			.pushPause(0.7f)
			.push(Tween.to(burrito,SpriteAccessor.ALPHA,0.1f).target(0f))
			.pushPause(1.2f)
			.beginParallel()
				.push(Tween.to(text,SpriteAccessor.ALPHA,2.5f).target(0f))
				.push(Tween.to(burrito_bite,SpriteAccessor.ALPHA,2.5f).target(0f))
				.push(Tween.to(text_o,SpriteAccessor.ALPHA,2.5f).target(0f))
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						// Runs when the final 2.5 s fade group completes, which is the callback's
						// default trigger.
						game.setScreen(new SplashScreen2(game));
					}})
			.end()
			.start(tweenM);
		
		timer = 0;
		finalTween = false;
	}
	
	/**
	 * The intro is left once, so its textures are released when it is hidden.
	 */
	@Override
	public void hide() {
		dispose();
	}

	@Override
	public void dispose() {
		// Each sprite was built on its own Texture in the constructor, so freeing each sprite's
		// texture frees them all.
		for (Sprite sprite : new Sprite[] { left, right, top, edges, text, text_y, text_o, burrito, burrito_bite, burro })
			sprite.getTexture().dispose();
	}
	
	@Override
	public void render(float delta) {
		// The clear color is set before super.render, which clears the screen with it.
		Gdx.graphics.getGL20().glClearColor(0.125f, 0.125f, 0.125f, 1); 
		super.render(delta);
		text_y.setColor(text.getColor());
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 1280, 720);
		// With a = edges alpha falling from 1 to 0: at a = 0.5, text is scaled 1.5 at y = 177 and
		// text_o is at y = 191.5 shifted 5.5 right; at a = 0, both are scaled 2 with text at y =
		// 262 and text_o at y = 279.
		if (fadeOutLogo) {
			left.setColor(1f, 1f, 1f, edges.getColor().a);
			right.setColor(1f, 1f, 1f, edges.getColor().a);
			top.setColor(1f, 1f, 1f, edges.getColor().a);
			text.setScale(1f + (1f - edges.getColor().a));
			text_o.setScale(1f + (1f - edges.getColor().a));
			text_o.setX(text.getX()-3 + (11 - 11*(edges.getColor().a)));
			text_o.setY(104 + (175 - 175*(edges.getColor().a)));
			text.setY(92 + (170 - 170*(edges.getColor().a)));
		}
		batch.begin();
		text.draw(batch);
		text_y.draw(batch);
		text_o.draw(batch);
		left.draw(batch);
		right.draw(batch);
		top.draw(batch);
		edges.draw(batch);
		// burrito_bite follows burrito and is drawn beneath it, so it shows through once burrito's
		// 0.1 s alpha tween reaches 0.
		burrito_bite.setPosition(burrito.getX(), burrito.getY());
		burrito_bite.draw(batch);
		burrito.draw(batch);
		batch.end();
		
		// Tweens advance after drawing, so their changes appear in the next frame.
		tweenM.update(delta);
		
		timer += delta;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Every key kills the remaining tweens, so the intro's timeline can't end later in the run,
		// and switches to the menu.
		tweenM.killAll();
		game.setScreen(game.menuS);
		return false;
	}
	
}

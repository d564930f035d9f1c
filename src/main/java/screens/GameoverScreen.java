package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.utils.IntSet;
import com.mcburrobit.util.CursorTrail;

import core.AbstractScreen;
import core.OfficeRunnerGame;

/**
 * Game-over screen that shows the final score, sending ESC back to the menu and any other key into
 * a new run.
 */
public class GameoverScreen extends AbstractScreen {
	
	private BitmapFont font;
	private GlyphLayout layout = new GlyphLayout();
	private String score;
	private CursorTrail cursorTrail = new CursorTrail();
	private IntSet pressed = new IntSet();

	private ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(
			false, true, 0);

	public GameoverScreen(OfficeRunnerGame game, String score) {
		super(game);
		
		Texture fontTexture = new Texture(Gdx.files.internal("data/font.png"));
		fontTexture.setFilter(TextureFilter.Linear, TextureFilter.Nearest);
		TextureRegion fontRegion = new TextureRegion(fontTexture);
		font = new BitmapFont(Gdx.files.internal("data/font.fnt"), fontRegion, false);
		font.setUseIntegerPositions(true);
		font.setFixedWidthGlyphs("0123456789.,");
		
		this.score = score;
		
		// Installed in the constructor rather than show(), so input goes here as soon as the
		// screen is built.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCursorCatched(false);
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		Gdx.graphics.getGL20().glClearColor(0.125f, 0.125f, 0.125f, 1f);
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 1280, 720);
		
		batch.begin();
		font.getData().setScale(1f);
		font.setColor(1f, 0f, 0f, 1f);
		String text = "GAME OVER";
		// Centered on x = 640 of the 1280x720 view; y = 700 is the text's top edge, near the top of
		// the 720 view height.
		layout.setText(font, text);
		font.draw(batch, text, 640f - layout.width/2, 700f);
		font.getData().setScale(0.25f);
		font.setColor(1f, 1f, 1f, 1f);
		text = "Press ESC to return to Menu, any other key to retry."; 
		// Bottom line sits two text heights plus 10 units above the bottom edge, so it stays
		// visible at any scale.
		layout.setText(font, text);
		font.draw(batch, text, 640f - layout.width/2, layout.height*2f + 10);
		text = "Your score was " + score;
		font.getData().setScale(0.7f);
		layout.setText(font, text);
		font.draw(batch, text, 640f - layout.width/2, 360f + layout.height);
		batch.end();
	}

	@Override
	public boolean keyDown(int keycode) {
		pressed.add(keycode);
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Only the release of a key pressed on this screen counts, so a key still held when the
		// run ended doesn't trigger a retry here.
		if (!pressed.contains(keycode))
			return false;
		// The old game screen is disposed before it is replaced, so a retry, or Start in the menu,
		// begins a new GameScreen rather than the ended run.
		game.gameS.dispose();
		game.gameS = new GameScreen(game);
		if (keycode == Input.Keys.ESCAPE)
		{
			game.setScreen(game.menuS);
			return false;
		}
		game.setScreen(game.gameS);
		return false;
	}

	/**
	 * A game-over screen is left once, so it is released when it is hidden.
	 */
	@Override
	public void hide() {
		dispose();
	}

	@Override
	public void dispose() {
		font.dispose();
		font.getRegion().getTexture().dispose();
		renderer.dispose();
	}
}

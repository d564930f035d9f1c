/*
 * Draws a 1280x720 main menu: the background, the highlighted image of the current entry only, and
 * a blinking key hint. Key releases move the selection between 1 and 4, and Enter or Space acts on
 * it. Start shows the game's shared game screen and Exit quits the application, while Options and
 * Credits only reset the selection to Start. The constructor stops every tween on the game's
 * shared tween manager, and show takes input focus each time the menu appears.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import core.AbstractScreen;
import core.OfficeRunnerGame;

public class MenuScreen extends AbstractScreen {
	private Texture bg;

	private Texture menuGame;
	private Texture menuOptions;
	private Texture menuCredits;
	private Texture menuExit;

	/**
	 * One row per entry, indexed by selected - 1; column 0 is x and column 1 is y of the highlight
	 * image's lower-left corner in the 1280x720 view.
	 */
	private float[][] coords = new float[4][2];

	boolean loaded = true;
	boolean hintVisible = true;
	/**
	 * Seconds since the hint last toggled, summed from frame times.
	 */
	float counter = 0f;
	BitmapFont font;
	private GlyphLayout layout = new GlyphLayout();

	/**
	 * 1-based choice, 1 = Start through 4 = Exit, kept in 1..4 by the clamps in keyUp.
	 */
	private int selected = 1;

	public MenuScreen(OfficeRunnerGame game) {
		super(game);

		// The splash timeline also runs on this shared manager, so killing its tweens here keeps
		// its end callback from switching screens later.
		game.tweenM.killAll();

		bg = new Texture(Gdx.files.internal("menu/menubg.png"));
		menuGame = new Texture(Gdx.files.internal("menu/Start.png"));
		menuOptions = new Texture(Gdx.files.internal("menu/Options.png"));
		menuCredits = new Texture(Gdx.files.internal("menu/Credits.png"));
		menuExit = new Texture(Gdx.files.internal("menu/Exit.png"));
		
		Texture fontTexture = new Texture(Gdx.files.internal("data/font.png"));
		fontTexture.setFilter(TextureFilter.Linear, TextureFilter.Nearest);
		TextureRegion fontRegion = new TextureRegion(fontTexture);
		font = new BitmapFont(Gdx.files.internal("data/font.fnt"), fontRegion, false);
		font.setUseIntegerPositions(true);
		font.setFixedWidthGlyphs("0123456789.,");
		
		// START
		coords[0][0] = 453;
		coords[0][1] = 519;

		// OPTIONS
		coords[1][0] = 460;
		coords[1][1] = 358;

		// CREDITS
		coords[2][0] = 456;
		coords[2][1] = 245;

		// EXIT
		coords[3][0] = 435;
		coords[3][1] = 128;
	}

	@Override
	public void show() {
		// Input is taken again on every show because other screens, such as the game-over screen,
		// set their own processor before returning here.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCursorCatched(false);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		Gdx.graphics.getGL20().glClearColor(0f, 1f, 0f, 1f);

		batch.getProjectionMatrix().setToOrtho2D(0, 0, 1280, 720);
		batch.begin();
		batch.draw(bg, 0, 0);
		// Only the selected entry's image is drawn, at row selected - 1 of coords.
		switch (selected) {
		case 1:
			batch.draw(menuGame, coords[0][0], coords[0][1]);
			break;
		case 2:
			batch.draw(menuOptions, coords[1][0], coords[1][1]);
			break;
		case 3:
			batch.draw(menuCredits, coords[2][0], coords[2][1]);
			break;
		case 4:
			batch.draw(menuExit, coords[3][0], coords[3][1]);
			break;
		}
		if (hintVisible) {
			font.getData().setScale(0.5f);
			String text = "Use W, S & ENTER to select"; 
			layout.setText(font, text);
			// Centered on x = 640, and raised two line heights above the bottom edge.
			font.draw(batch, text, 640f - layout.width/2, layout.height*2f);
			font.getData().setScale(0.5f);
		}
		counter += Gdx.graphics.getDeltaTime();
		// For example, at 60 frames per second the counter passes 0.5 after about 31 frames. It
		// then resets, and the hint flips, so it shows for about half a second and hides for about
		// half a second.
		if (counter > 0.5f) {
			counter = 0f;
			hintVisible = !hintVisible;
		}
		batch.end();

	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// UP arrow key or 'W'
		if (keycode == Input.Keys.W || keycode == Input.Keys.UP) {
			// There is no wrap-around: pressing W on entry 1 gives clamp(0, 1, 4) = 1.
			selected = MathUtils.clamp(selected - 1, 1, 4);
		}
		// DOWN arrow key or 'S'
		if (keycode == Input.Keys.S || keycode == Input.Keys.DOWN) {
			selected = MathUtils.clamp(selected + 1, 1, 4);
		}
		// ENTER or SPACE key
		if (keycode == Input.Keys.ENTER || keycode == Input.Keys.SPACE) {
			handleEnter(selected);
		}

		return false;
	}

	private void handleEnter(int choice) {
		switch (choice) {
		case 1:
			// Start
			game.setScreen(game.gameS);
			break;
		case 2:
			// Options
			selected = 1;
			break;
		case 3:
			// Credits
			selected = 1;
			break;
		case 4:
			// Exit
			Gdx.app.exit();
			break;
		}
	}
}

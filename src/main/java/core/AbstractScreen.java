package core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Base of the game's screens: a screen that takes its own input and draws with its own batch.
 */
public abstract class AbstractScreen extends InputAdapter implements Screen {

	protected OfficeRunnerGame game;
	protected SpriteBatch batch;

	public AbstractScreen(OfficeRunnerGame game) {
		this.game = game;
		// Each screen creates its own batch.
		batch = new SpriteBatch();
	}

	/**
	 * Clears the screen with the clear color the screen has set.
	 */
	@Override
	public void render(float delta) {
		// Subclasses call super.render() to clear the screen first. Only the color buffer is
		// cleared.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void show() {
		// Whichever screen was shown last receives all input.
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
	}

	protected void log(String message) {
		// The log tag is the subclass's simple name.
		Gdx.app.log(getClass().getSimpleName(), message);
	}
}

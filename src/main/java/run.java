/*
 * Desktop launcher that opens a fixed 1280x720 window and creates a CursorTrail before starting
 * OfficeRunnerGame.
 */
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.mcburrobit.util.CursorTrail;

import core.OfficeRunnerGame;

public class run {
    public static void main(String[] args) {
        LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
        cfg.title = "Office Runner by Example Studio";
        cfg.width=1280;
        cfg.height=720;
        // The window size stays fixed at 1280x720.
        cfg.resizable=false;
        new CursorTrail();
        // LWJGL 2 ships no Arm natives: there the system's LWJGL library is loaded instead.
        if (SharedLibraryLoader.isARM) LwjglNativesLoader.load = false;
        new LwjglApplication(new OfficeRunnerGame(), cfg);
        // Runs after the application is created, leaving the cursor free rather than captured.
        Gdx.input.setCursorCatched(false);
    }
}

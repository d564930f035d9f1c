/*
 * Draws a house facade scaled to any size: a nine-patch body, then as many framed windows as fit
 * side by side. The constructor loads all three textures once, and every draw reuses them. The two
 * overloads only unpack a Rectangle or a position and size, then call the float version.
 */
package actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class HouseRenderer {

    private NinePatch house1_body;
    private NinePatch house1_windowframe;

    private Sprite ikkuna_test;

    public HouseRenderer() {

        house1_body = new NinePatch(new Texture(Gdx.files.internal("houses/house1_body.png")),
                21, 21, 45, 1);
        house1_windowframe = new NinePatch(new Texture(Gdx.files.internal("houses/house1_windowframe.png")),
                4, 4, 26, 1);
        ikkuna_test = new Sprite(new Texture(Gdx.files.internal("houses/ikkuna_test.png")));

    }

    public void drawHouse1(SpriteBatch batch, float x, float y, float w, float h) {

        // x, y is the lower left corner
        house1_body.draw(batch, x, y, w, h);
        // Each window slot takes the window width plus 80, after a 50 margin. For example, w = 500
        // and a 40-wide window give 450 / 120 = 3.75, which truncates to 3 windows; widths under
        // 50 draw none.
        int numW = (int)((w-50)/(ikkuna_test.getWidth()+80));

        for (int i = 0; i < numW; i++) {
            // The frame is 20 wider than the window and the window is placed 10 further right, so
            // each window sits centred in its frame.
            house1_windowframe.draw(batch, x + 50+(i*(80+ikkuna_test.getWidth())), y, ikkuna_test.getWidth() + 20, h - 19);

            ikkuna_test.setPosition(x + 60+(i*(80+ikkuna_test.getWidth())), y + h - 60 - ikkuna_test.getHeight());
            ikkuna_test.draw(batch);
        }
    }

    public void drawHouse1(SpriteBatch batch, Rectangle rectangle) {
        drawHouse1(batch, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    public void drawHouse1(SpriteBatch batch, Vector2 position, Vector2 size) {
        drawHouse1(batch, position.x, position.y, size.x, size.y);
    }
}

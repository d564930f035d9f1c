/*
 * Builds an endless row of static Box2D houses ahead of the player and draws the newest ones. The
 * constructor places the first house relative to the player. update appends another house whenever
 * the right edge of the last one enters the camera view. Each house body carries its House object
 * as user data, which the gun's ray cast tests by class name.
 */
package actors;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import lombok.Data;

@Data
public class Level {

	private Array<House> houses;
	private Body player;
	private World world;
	private OrthographicCamera cam;
	private float ppm;
	private HouseRenderer renderer;

	public Level(
			Body gamePlayer,
			World gameWorld,
			OrthographicCamera gameCam,
			float gamePPM) {
		this.player = gamePlayer;
		this.world = gameWorld;
		this.cam = gameCam;

		// Houses are only ever appended in increasing x, so peek() always returns the rightmost
		// house.
		houses = new Array<>(true, 50, House.class);
		this.ppm = gamePPM;

		Vector2 pos = player.getPosition();

		populateNextHouse(pos.x - 55, 1);
		renderer = new HouseRenderer();

	}


	public void update() {
		Vector3 lastHouseEnd = new Vector3(
				houses.peek().bounds.x + houses.peek().bounds.getWidth(),
				houses.peek().bounds.y + houses.peek().bounds.getHeight(),
				0
		);
		// Bounds are in world units, so x is scaled by ppm to camera units before the test; only x
		// matters, since y is set to 0.
		if (cam.frustum.pointInFrustum(lastHouseEnd.cpy().set(lastHouseEnd.x * ppm, 0, 0))) {
			populateNextHouse(lastHouseEnd.x, lastHouseEnd.y);
		}
	}

	private void populateNextHouse(float x, float y) {

			// Each new house gets a random roof height, a random width and a random gap after the
			// previous house; its depth is fixed at 50.
			float roofHeight = MathUtils.random(-3f, 3f);
			float roofWidth = MathUtils.random(55f, 105f);
			float roofStart = x + MathUtils.random(5f, 35f);
			houses.add(createBuilding(roofStart, roofHeight, roofWidth, 50));
	}

	private House createBuilding(float x, float y, float w, float h) {
		House retHouse = new House();

		//define a box
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.StaticBody;
		retHouse.body = this.world.createBody(def);
		PolygonShape poly = new PolygonShape();
		// The box is offset so the body origin is its top-left corner: it spans x to x + w and y -
		// h to y. That is why bounds.y holds the top edge.
		poly.setAsBox(w / 2, h / 2,
				new Vector2(w / 2, -h / 2), 0);
		retHouse.body.createFixture(poly, 1f);
		// Box2D copies the shape into the fixture, so it can be freed right away.
		poly.dispose();
		retHouse.body.setTransform(x, y, 0);
		retHouse.body.setUserData(retHouse);

		retHouse.bounds = new Rectangle(x, y, w, h);
		retHouse.tileset = "default";

		return retHouse;
	}

	public void render(SpriteBatch batch) {
		// Only the last three houses are drawn. With fewer houses, clamping maps negative indices
		// to 0, so with a single house index 0 is drawn three times.
		for (int i = houses.size-3; i < houses.size; i++){
			House house = houses.get(MathUtils.clamp(i, 0, houses.size-1));
			// Subtracting the height turns the stored top edge into the bottom edge that
			// drawHouse1 expects, shifted up by 13.
			renderer.drawHouse1(batch,
					house.bounds.x * ppm,
					(house.bounds.y * ppm) - (house.bounds.height * ppm) + 13,
					house.bounds.width * ppm,
					house.bounds.height * ppm);
		}
	}



	@Data
	public class House {
		private String tileset;
		private Body body;
		private Rectangle bounds;
	}

	public class Building {

	}
}

package com.mcburrobit.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A trail behind the mouse: keeps its last positions and draws a triangle strip along them that
 * thins and fades toward the tail.
 */
public class CursorTrail {

	private static final int LENGTH = 16;
	private static final float WIDTH = 6f;

	private final Array<Vector2> positions = new Array<Vector2>(LENGTH);
	private final Vector2 side = new Vector2();

	/**
	 * Adds this frame's position and emits the strip; call between rend.begin(..., GL_TRIANGLE_STRIP)
	 * and rend.end().
	 */
	public void update(ImmediateModeRenderer20 rend, Vector2 position) {
		// Copied so that later changes to the caller's vector don't move a stored point. Index 0
		// is always the newest position.
		positions.insert(0, position.cpy());
		if (positions.size > LENGTH)
			positions.pop();

		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		for (int i = 0; i < positions.size; i++) {
			Vector2 p = positions.get(i);
			// At the two ends a point stands in for its missing neighbour, so the direction there
			// comes from one segment only.
			Vector2 before = positions.get(Math.max(i - 1, 0));
			Vector2 after = positions.get(Math.min(i + 1, positions.size - 1));
			// The width and alpha fall from 1 at the head to 1/16 = 0.0625 at the 16th point. They
			// never reach 0.
			float left = 1f - i / (float) LENGTH;
			// This is half the strip's width, at right angles to the direction of travel.
			side.set(after).sub(before).nor().rotate90(1).scl(WIDTH * left);
			rend.color(1f, 1f, 1f, left);
			rend.vertex(p.x + side.x, p.y + side.y, 0);
			rend.color(1f, 1f, 1f, left);
			rend.vertex(p.x - side.x, p.y - side.y, 0);
		}
	}
}

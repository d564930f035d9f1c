package com.mcburrobit.util;

import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;

/**
 * A verlet line: points between two held ends that fall under a small pull and keep their
 * spacing, so the line sags and swings as its ends move.
 */
public class VLine {

	private static final int ITERATIONS = 10;
	private static final float DAMPING = 0.98f;

	private final Vector2[] points;
	private final Vector2[] previous;
	private final float gravity;
	private float segmentLength;
	private final Vector2 delta = new Vector2();

	/**
	 * @param count
	 *            how many points the line has, the two ends included
	 * @param gravity
	 *            how far the inner points are pulled down each update
	 */
	public VLine(Vector2 p1, Vector2 p2, int count, float gravity) {
		this.gravity = gravity;
		points = new Vector2[count];
		previous = new Vector2[count];
		for (int i = 0; i < count; i++) {
			// Points are spaced evenly from p1 to p2. A count below 2 divides by zero.
			points[i] = p1.cpy().lerp(p2, i / (count - 1f));
			previous[i] = points[i].cpy();
		}
		// For example, (0,0) to (7,0) with 8 points gives segments 1 long.
		segmentLength = p1.dst(p2) / (count - 1);
	}

	public void setP1(Vector2 p1) {
		// Copies into the existing end point, so callers keep their own vector.
		points[0].set(p1);
	}

	public void setP2(Vector2 p2) {
		points[points.length - 1].set(p2);
	}

	/**
	 * Moves the inner points one step and emits the segments; call between
	 * rend.begin(..., GL_LINES) and rend.end().
	 */
	public void update(ImmediateModeRenderer20 rend) {
		int last = points.length - 1;
		// The line is as long as its ends have been apart: it hangs slack when they come closer.
		segmentLength = Math.max(segmentLength, points[0].dst(points[last]) / last);
		for (int i = 1; i < last; i++) {
			// The velocity is last update's displacement, which loses 2% each update.
			delta.set(points[i]).sub(previous[i]).scl(DAMPING);
			previous[i].set(points[i]);
			// Gravity is a fixed step per update, not scaled by frame time.
			points[i].add(delta).add(0, -gravity);
		}
		// Each pass moves neighbours toward segmentLength; more passes make the line stiffer.
		for (int n = 0; n < ITERATIONS; n++) {
			for (int i = 0; i < last; i++) {
				Vector2 a = points[i], b = points[i + 1];
				float distance = a.dst(b);
				// Coincident points have no direction, and dividing by zero would give NaN.
				if (distance == 0)
					continue;
				// This is the part of b − a beyond segmentLength. For example, distance 1.2 with
				// length 1 gives a delta 0.2 long.
				delta.set(b).sub(a).scl((distance - segmentLength) / distance);
				// Held ends don't move: the inner point on that side takes the whole correction.
				if (i == 0)
					b.sub(delta);
				else if (i + 1 == last)
					a.add(delta);
				else {
					// An inner pair splits the correction evenly.
					a.mulAdd(delta, 0.5f);
					b.mulAdd(delta, -0.5f);
				}
			}
		}
		// GL_LINES takes two vertices per segment, so each inner point is emitted twice.
		for (int i = 0; i < last; i++) {
			rend.color(0.1f, 0.1f, 0.1f, 1f);
			rend.vertex(points[i].x, points[i].y, 0);
			rend.color(0.1f, 0.1f, 0.1f, 1f);
			rend.vertex(points[i + 1].x, points[i + 1].y, 0);
		}
	}
}

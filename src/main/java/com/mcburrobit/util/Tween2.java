package com.mcburrobit.util;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenPaths;

/**
 * A tween of one value that keeps its own waypoint limit. A pooled Tween sizes its waypoints
 * once, at the limit in force when the pool first made it, so Tween2 is made anew each time
 * with the limit in force now. It runs on a TweenManager like any Tween and uses the accessor
 * registered for its target's class.
 */
public class Tween2 extends BaseTween<Tween2> {

	/**
	 * This is read only by the constructor, so a change affects only tweens created after it.
	 */
	private static int waypointsLimit = 0;

	public static void setWaypointsLimit(int limit) {
		waypointsLimit = limit;
	}

	public static Tween2 to(Object target, int tweenType, float duration) {
		return new Tween2(target, tweenType, duration);
	}

	private final Object target;
	private final int type;
	private final TweenAccessor<Object> accessor;
	private final float[] buffer = new float[1];
	/**
	 * Slot 0 holds the start value, slots 1..waypointsCnt hold the waypoints, and the last used
	 * slot holds the target.
	 */
	private final float[] points;
	private int waypointsCnt;
	private float startValue;
	private float targetValue;

	@SuppressWarnings("unchecked")
	private Tween2(Object target, int tweenType, float duration) {
		// Runs first so that the fields set below keep their values.
		reset();
		this.target = target;
		this.type = tweenType;
		this.duration = duration;
		this.accessor = (TweenAccessor<Object>) Tween.getRegisteredAccessor(target.getClass());
		if (accessor == null)
			throw new RuntimeException("No TweenAccessor was found for the target");
		// start value, waypoints, target value
		points = new float[waypointsLimit + 2];
	}

	public Tween2 target(float targetValue) {
		this.targetValue = targetValue;
		return this;
	}

	public Tween2 waypoint(float value) {
		// With a limit of 0, any waypoint throws.
		if (waypointsCnt == points.length - 2)
			throw new RuntimeException("You can't add more waypoints than the limit: use Tween2.setWaypointsLimit()");
		// The pre-increment leaves slot 0 free for the start value.
		points[++waypointsCnt] = value;
		return this;
	}

	private void apply(float value) {
		buffer[0] = value;
		accessor.setValues(target, type, buffer);
	}

	@Override
	protected void initializeOverride() {
		// The start value is read when the tween starts, not when it is built.
		accessor.getValues(target, type, buffer);
		startValue = buffer[0];
	}

	@Override
	protected void updateOverride(int step, int lastStep, boolean isIterationStep, float delta) {
		// Outside an iteration step, the value snaps to the end it just passed: the target going
		// forward, the start going backward.
		if (!isIterationStep) {
			apply(step > lastStep ? targetValue : startValue);
			return;
		}
		// A zero duration counts as finished (t = 1) instead of dividing by zero.
		float t = TweenEquations.easeInOutQuad.compute(duration > 0 ? getCurrentTime() / duration : 1);
		if (waypointsCnt == 0) {
			apply(startValue + t * (targetValue - startValue));
			return;
		}
		// Both ends are filled on each update because the start value exists only after
		// initializeOverride().
		points[0] = startValue;
		points[waypointsCnt + 1] = targetValue;
		// For example, 2 waypoints make a 4-point path: start, w1, w2, target.
		apply(TweenPaths.catmullRom.compute(t, points, waypointsCnt + 2));
	}

	@Override
	protected void forceStartValues() {
		apply(startValue);
	}

	@Override
	protected void forceEndValues() {
		apply(targetValue);
	}

	@Override
	protected boolean containsTarget(Object target) {
		// Compares references, not equals().
		return this.target == target;
	}

	@Override
	protected boolean containsTarget(Object target, int tweenType) {
		return this.target == target && type == tweenType;
	}
}

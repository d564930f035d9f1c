/*
 * Lets the tween engine read and write one coordinate of an Enemy, one float at a time.
 */
package core;

import actors.Enemy;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tweens an Enemy's position in metres, one axis a tween.
 */
public class EnemyAccessor implements TweenAccessor<Enemy> {

	public static final int X = 1;
	public static final int Y = 2;

	@Override
	public int getValues(Enemy target, int tweenType, float[] returnValues) {
		// Any type other than X reads y, matching setValues.
		returnValues[0] = tweenType == X ? target.getPosition().x : target.getPosition().y;
		return 1;
	}

	@Override
	public void setValues(Enemy target, int tweenType, float[] newValues) {
		// Any type other than X writes y, so both methods treat unknown types as Y.
		if (tweenType == X)
			target.setX(newValues[0]);
		else
			target.setY(newValues[0]);
	}
}

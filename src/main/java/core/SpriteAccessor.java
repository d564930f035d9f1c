/*
 * Maps four tween types to Sprite getters and setters. getValues returns how many floats it
 * filled: two for POSITION and one for the others. setValues writes that same layout back.
 */
package core;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Tweens a Sprite's position, scale and alpha.
 */
public class SpriteAccessor implements TweenAccessor<Sprite> {

	public static final int POSITION = 1;
	public static final int SCALE = 2;
	public static final int SCALE_Y = 3;
	public static final int ALPHA = 4;

	@Override
	public int getValues(Sprite target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case POSITION:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case SCALE:
			returnValues[0] = target.getScaleX();
			return 1;
		case SCALE_Y:
			returnValues[0] = target.getScaleY();
			return 1;
		case ALPHA:
			returnValues[0] = target.getColor().a;
			return 1;
		}
		// An unknown type fills nothing and reports zero values.
		return 0;
	}

	@Override
	public void setValues(Sprite target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POSITION:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case SCALE:
			target.setScale(newValues[0]);
			break;
		case SCALE_Y:
			// The current x scale is kept, so only y changes, while SCALE sets both axes to one
			// value.
			target.setScale(target.getScaleX(), newValues[0]);
			break;
		case ALPHA:
			target.setAlpha(newValues[0]);
			break;
		}
	}
}

/*
 * Extends ScrollView so that entering or leaving the visible state plays an optional animation
 * given through the setters. setVisibility picks the animation by comparing the current state with
 * the requested one before applying it.
 */
package com.teltarex.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;

/**
 * A ScrollView that plays its in-animation when it becomes visible and its out-animation when it
 * stops being visible.
 */
public class AnimatedScrollView extends ScrollView {

	private Animation inAnimation;
	private Animation outAnimation;

	public AnimatedScrollView(Context context) {
		super(context);
	}

	public AnimatedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public void setOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	@Override
	public void setVisibility(int visibility) {
		if (getVisibility() != visibility) {
			if (visibility == View.VISIBLE) {
				if (inAnimation != null) startAnimation(inAnimation);
			} else if (getVisibility() == View.VISIBLE) {
				if (outAnimation != null) startAnimation(outAnimation);
			}
		}
		// The animation is started first, and the state is applied in every case, including
		// repeats.
		super.setVisibility(visibility);
	}
}

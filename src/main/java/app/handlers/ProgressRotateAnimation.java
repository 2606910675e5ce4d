/*
 * Turns a view a full circle around its centre while filling the root's progress bar in proportion
 * to the animation's interpolated time, up to targetProgress. Once the root reports
 * animationFinished and mult is above 0, it stops the ring's animation and sets the bar to the
 * full target.
 */
package app.handlers;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksRoot;

public final class ProgressRotateAnimation extends RotateAnimation {

	public final sTracksBasic basic;
	public final int targetProgress;

	public ProgressRotateAnimation(sTracksBasic root, int progress) {
		super(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		this.basic = root;
		this.targetProgress = progress;
	}

	@Override
	public void applyTransformation(float mult, Transformation transformation) {

		super.applyTransformation(mult, transformation);

		// basic must really be an sTracksRoot, or this cast throws ClassCastException.
		sTracksRoot root = (sTracksRoot) this.basic;

		if (root.animationFinished  &&  mult > 0) {

			root.progressRing.clearAnimation();
			root.progressBar.setProgress(this.targetProgress);

		} else {

			// For example, a target of 80 at mult 0.25 sets the bar to 20.
			root.progressBar.setProgress((int) ((float) this.targetProgress * mult));
		}
	}
}

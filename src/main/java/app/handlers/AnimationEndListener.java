/*
 * Tracks whether the owner's animation is running by setting its animating flag on start and
 * clearing it on end. If an end action was given, it is posted on the owner's handler to run 500
 * ms after the animation finishes.
 */
package app.handlers;

import android.view.animation.Animation;

import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksRoot;

import app.dialog.DelayedLayoutRunnable;

public final class AnimationEndListener implements Animation.AnimationListener {
   public final sTracksBasic owner;
   public final Runnable endAction;

   public AnimationEndListener(sTracksBasic owner, DelayedLayoutRunnable endAction) {
      this.owner = owner;
      this.endAction = endAction;
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      this.owner.animating = true;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      sTracksRoot root = this.owner;
      root.animating = false;
      if (this.endAction != null) {
         root.handler.postDelayed(this.endAction, 500L);
      }

   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }
}

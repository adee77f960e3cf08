/*
 * Shares views between two activities. startActivity records each shared view's screen bounds in
 * the intent. The started activity calls enter to animate its views with matching ids from those
 * bounds to their own, and exit to animate them back and then finish. Both directions run through
 * move, which scales and translates each view from its top-left corner. The window animation is
 * disabled both ways, so only these view moves are visible.
 */
package cn.m4399.support.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shared-view transition: the started activity moves each shared view (same id) from where it was
 * on the caller's screen to its own place, and back on exit.
 */
public final class TransitionHelper {
    private static final String KEY_BOUNDS = "cn.m4399.support.transition.BOUNDS";

    public static void startActivity(Intent intent, EasyTransitionOptions options) {
        ArrayList<Integer> bounds = new ArrayList<>();
        int[] loc = new int[2];
        for (View v : options.views) {
            v.getLocationOnScreen(loc);
            // Stores five ints per view in order: id, x, y, width and height. A view with id 7 at
            // (10,20), sized 100×50, adds [7,10,20,100,50].
            Collections.addAll(bounds, v.getId(), loc[0], loc[1], v.getWidth(), v.getHeight());
        }
        intent.putIntegerArrayListExtra(KEY_BOUNDS, bounds);
        options.activity.startActivity(intent);
        // Turns off the window animation so the new activity appears in place and the shared-view
        // move carries the transition.
        options.activity.overridePendingTransition(0, 0);
    }

    /**
     * The listener hears the end of the first shared view's move, or ends at once without one.
     */
    public static void enter(Activity activity, long duration, Animator.AnimatorListener listener) {
        move(activity, duration, listener, true);
    }

    public static void exit(final Activity activity, long duration) {
        move(activity, duration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishes only after the views have moved back, again with no window animation.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }, false);
    }

    private static void move(Activity activity, final long duration, Animator.AnimatorListener listener,
                             final boolean enter) {
        final ArrayList<Integer> b = activity.getIntent().getIntegerArrayListExtra(KEY_BOUNDS);
        boolean moved = false;
        // Steps through the list five ints at a time. A missing list means nothing moves.
        for (int i = 0; b != null && i < b.size(); i += 5) {
            final View view = activity.findViewById(b.get(i));
            // Recorded views with no match in this activity are skipped.
            if (view == null) continue;
            final int at = i;
            // Only the first matched view's animator carries the listener, so it hears one end.
            // Later animators get null, which also clears any listener left on them.
            final Animator.AnimatorListener l = moved ? null : listener;
            moved = true;
            // Posting waits for layout, so the view's screen location and size are known.
            view.post(new Runnable() {
                @Override
                public void run() {
                    int[] loc = new int[2];
                    view.getLocationOnScreen(loc);
                    // The scale is the recorded size over the current size, and Math.max keeps a
                    // zero width or height from dividing by zero. Recorded 100×50 at (10,20)
                    // against 200×100 at (0,300) gives sx and sy of 0.5, tx 10 and ty -280.
                    float sx = b.get(at + 3) / (float) Math.max(1, view.getWidth());
                    float sy = b.get(at + 4) / (float) Math.max(1, view.getHeight());
                    float tx = b.get(at + 1) - loc[0], ty = b.get(at + 2) - loc[1];
                    // A top-left pivot makes the translation move the top-left corner onto the
                    // recorded position.
                    view.setPivotX(0);
                    view.setPivotY(0);
                    // On enter, the view starts at the recorded geometry and animates to its own.
                    // On exit, it animates from where it is to the recorded geometry.
                    if (enter) {
                        view.setScaleX(sx);
                        view.setScaleY(sy);
                        view.setTranslationX(tx);
                        view.setTranslationY(ty);
                        sx = sy = 1;
                        tx = ty = 0;
                    }
                    view.animate().scaleX(sx).scaleY(sy).translationX(tx).translationY(ty)
                            .setDuration(duration).setListener(l);
                }
            });
        }
        // With no view to move, the listener is told at once, with a null animation, so exit still
        // finishes the activity.
        if (!moved) listener.onAnimationEnd(null);
    }
}

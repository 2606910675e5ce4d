/*
 * Receives system UI visibility changes without reacting: the callback body is empty and no state
 * is kept.
 */
package app.handlers;

import android.view.View;

// dummy system ui change listener
public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    public SystemUiListener() {
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
    }
}

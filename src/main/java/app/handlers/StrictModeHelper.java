/*
 * Registers listener as the StrictMode VM policy's penalty listener, run on executor. The builder
 * passed in is changed in place; building the policy is left to the caller.
 */
package app.handlers;

import android.os.StrictMode;

import java.util.concurrent.ExecutorService;

public abstract class StrictModeHelper {

	public static void setPenaltyListener(StrictMode.VmPolicy.Builder policy, ExecutorService executor, StrictModeListener listener) {

		policy.penaltyListener(executor, listener);
	}
}

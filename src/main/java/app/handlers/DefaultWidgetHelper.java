/*
 * An AppHelper created with the fixed argument 0 and nothing more.
 */
package app.handlers;

public final class DefaultWidgetHelper extends androidx.core.widget.AppHelper {

	public DefaultWidgetHelper() {
		super(0);
	}
}

/*
 * AppHelper subclass built with 0, holding a volatile shared instance and a cached value.
 */
package app.helper;

import androidx.core.widget.AppHelper;

public final class HelperTask extends AppHelper {
    public static volatile HelperTask sharedInstance;
    public Object cachedValue;

    public HelperTask() {
        super(0);
    }
}

package app.helper;

import androidx.core.widget.c_2;

public final class HelperTask extends c_2 {
    public static volatile HelperTask sharedInstance;
    public Object cachedValue;

    public HelperTask() {
        super(0);
    }
}

/*
 * Wraps another Runnable and runs it; every kind value leads to the same delegate call.
 */
package app.map;

public final class SwitchRunnable implements Runnable {
    public final int kind;
    public final Runnable delegate;

    public SwitchRunnable(Runnable delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                delegate.run();
                break;
            default:
                delegate.run();
                break;
        }
    }
}

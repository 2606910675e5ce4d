/*
 * Declares a final subclass of PeakDetector that adds no members of its own.
 */
package app.handlers;

import app.filter.PeakDetector;

public final class BaseHolder extends PeakDetector {
}

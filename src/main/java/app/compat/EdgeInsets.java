/*
 * Immutable four-sided inset value with value equality, a hash, a readable string and conversion
 * to the platform Insets type. The of factory returns the shared EMPTY instance for all-zero input
 * and a new object otherwise.
 */
package app.compat;

import android.graphics.Insets;

public final class EdgeInsets {
    public final static EdgeInsets EMPTY = new EdgeInsets( 0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public EdgeInsets(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Sharing EMPTY saves an allocation, but callers must still compare with equals, because the
     * public constructor can create other all-zero instances.
     */
    public static EdgeInsets of(int left, int top, int right, int bottom){
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        } else {
            return new EdgeInsets(left, top, right, bottom);
        }
    }

    public final Insets toPlatformInsets() {
        return Insets.of(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null) {
            // Exact class check; since the class is final this matches instanceof, and objects of
            // any other type give false.
            if (EdgeInsets.class != object.getClass()) {
                return false;
            }

            EdgeInsets other = (EdgeInsets)object;
            if (this.bottom != other.bottom) {
                return false;
            }else if (this.left != other.left) {
                return false;
            } else if (this.right != other.right) {
                return false;
            } else if (this.top != other.top) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Order-dependent mix of the four fields; for left 1, top 2, right 3, bottom 4 this gives
        // ((1*31+2)*31+3)*31+4 = 31810.
        return ((this.left * 31 + this.top) * 31 + this.right) * 31 + this.bottom;
    }

    @Override
    public final String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + '}';
    }
}

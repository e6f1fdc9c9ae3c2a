// A small stand-in for the androidx.databinding runtime, which no registry here serves.
package androidx.databinding;

import androidx.annotation.Nullable;

/**
 * Holds the process-wide default {@link DataBindingComponent}, which bindings use when the caller
 * passes none.
 */
public final class DataBindingUtil {
    @Nullable
    private static volatile DataBindingComponent sDefaultComponent;

    private DataBindingUtil() {
    }

    /** Sets the component returned by {@link #getDefaultComponent()}; null clears it. */
    public static void setDefaultComponent(@Nullable DataBindingComponent component) {
        sDefaultComponent = component;
    }

    /** Returns the component last set by {@link #setDefaultComponent}, or null if none was set. */
    @Nullable
    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }
}

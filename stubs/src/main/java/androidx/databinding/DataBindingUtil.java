// A small stand-in for the androidx.databinding runtime, which no registry here serves.
package androidx.databinding;

import androidx.annotation.Nullable;

/** Bindings ask it for the default component; none is set here, so it is null. */
public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @Nullable
    public static DataBindingComponent getDefaultComponent() {
        // Always null; androidx returns what setDefaultComponent stored.
        return null;
    }
}

// A small stand-in for the androidx.databinding runtime, which no registry here serves.
package androidx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Creates the binding for a layout. A module provides its mapper as a public class
 * {@code <resource package>.DataBinderMapperImpl} with a public no-argument constructor;
 * {@link ViewDataBinding} finds it by that name.
 */
public abstract class DataBinderMapper {
    /**
     * Returns a new binding for {@code view}, the root of an inflated {@code layoutId}, or null if
     * this mapper does not know the layout.
     */
    @Nullable
    public abstract ViewDataBinding getDataBinder(@Nullable DataBindingComponent component,
            @NonNull View view, int layoutId);
}

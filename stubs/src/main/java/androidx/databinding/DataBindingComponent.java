// A small stand-in for the androidx.databinding runtime, which no registry here serves.
package androidx.databinding;

/**
 * Marker for the component that generated bindings receive. No binding adapters are used, so it
 * declares nothing.
 */
public interface DataBindingComponent {
}

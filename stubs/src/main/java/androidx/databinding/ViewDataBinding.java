// A small stand-in for the androidx.databinding runtime, which no registry here serves.
package androidx.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of generated bindings. It supports layouts without observable fields: bindings run
 * synchronously on request, and the local field count is accepted but not tracked.
 */
public abstract class ViewDataBinding {
    /** Mapper per resource package; a package without a mapper is cached as null. */
    private static final Map<String, DataBinderMapper> sMappers = new HashMap<>();

    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        // bindingComponent is dropped too; androidx stores it and creates one listener slot per
        // local field.
        mRoot = root;
    }

    /** Nothing is read from included layouts; generated code passes null. */
    public static class IncludedLayouts {
    }

    @NonNull
    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, @Nullable Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Runs the pending bindings at once, on the calling thread. */
    protected void requestRebind() {
        // androidx instead schedules the rebind for the next frame, or hands it to a containing
        // binding.
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Stores this binding as the tag of {@code view}, the root of the layout. */
    protected void setRootTag(View view) {
        // Uses the view's plain tag, replacing any tag set before; androidx stores it under
        // R.id.dataBinding.
        view.setTag(this);
    }

    /**
     * Inflates {@code layoutId} and binds its root. When the layout is attached to {@code parent},
     * the bound view is the child that inflation added, not the parent. Returns null if no mapper
     * knows the layout.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater,
            int layoutId, @Nullable ViewGroup parent, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToRoot);
        if (parent != null && attachToRoot) {
            // Only the last added child is bound, even if a merge layout added several; androidx
            // binds all added children together.
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) bind(bindingComponent, view, layoutId);
    }

    /**
     * Returns a new binding for {@code root} from the mapper of the layout's resource package, or
     * null if there is no such mapper or it does not know the layout.
     */
    @Nullable
    protected static ViewDataBinding bind(@Nullable Object bindingComponent, @NonNull View root,
            int layoutId) {
        DataBinderMapper mapper = mapperFor(root, layoutId);
        return mapper == null ? null
                : mapper.getDataBinder((DataBindingComponent) bindingComponent, root, layoutId);
    }

    /**
     * Returns an array of {@code numBindings} views: {@code root} at index 0, and each descendant
     * whose id is a key of {@code viewsWithIds} at the mapped index (the first such view, in
     * document order, wins).
     */
    @NonNull
    protected static Object[] mapBindings(@Nullable DataBindingComponent component,
            @NonNull View root, int numBindings, @Nullable IncludedLayouts includes,
            @Nullable SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        // Views are matched only by id; androidx also matches binding tags and binds included
        // layouts.
        if (viewsWithIds != null && root instanceof ViewGroup) {
            mapChildren((ViewGroup) root, bindings, viewsWithIds);
        }
        return bindings;
    }

    private static void mapChildren(ViewGroup parent, Object[] bindings,
            SparseIntArray viewsWithIds) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int id = child.getId();
            int index = id == View.NO_ID ? -1 : viewsWithIds.get(id, -1);
            if (index > 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = child;
            }
            if (child instanceof ViewGroup) {
                mapChildren((ViewGroup) child, bindings, viewsWithIds);
            }
        }
    }

    /** Loads {@code <resource package of layoutId>.DataBinderMapperImpl}, once per package. */
    @Nullable
    private static DataBinderMapper mapperFor(View view, int layoutId) {
        String pkg;
        try {
            pkg = view.getResources().getResourcePackageName(layoutId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        synchronized (sMappers) {
            if (sMappers.containsKey(pkg)) {
                return sMappers.get(pkg);
            }
            String name = pkg + ".DataBinderMapperImpl";
            DataBinderMapper mapper;
            try {
                Class<?> type = Class.forName(name, true, ViewDataBinding.class.getClassLoader());
                mapper = type.asSubclass(DataBinderMapper.class).getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                mapper = null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            sMappers.put(pkg, mapper);
            return mapper;
        }
    }
}

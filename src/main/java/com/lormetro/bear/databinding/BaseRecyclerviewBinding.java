/*
 * Declares the abstract data binding for the base_recyclerview layout, holding typed references to
 * a title text, a list view, a status layout and the enclosing linear layout. Each inflate
 * overload without a component argument passes DataBindingUtil's default component to its
 * deprecated twin, which calls inflateInternal with the layout id. bind wraps a view that already
 * holds this layout, and BaseRecyclerviewBindingImpl supplies the concrete views.
 */
package com.lormetro.bear.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lormetro.bear.R;
import com.lormetro.bear.layout.INAStatusLayout;

public abstract class BaseRecyclerviewBinding extends ViewDataBinding {
  /**
   * Root of the layout: the implementation takes it from slot 0 of the mapped views.
   */
  @NonNull
  public final LinearLayout frameLayout;

  @NonNull
  public final INAStatusLayout inaStatusLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvTitle;

  protected BaseRecyclerviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout frameLayout, INAStatusLayout inaStatusLayout, RecyclerView recyclerView,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.inaStatusLayout = inaStatusLayout;
    this.recyclerView = recyclerView;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static BaseRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view
    // itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BaseRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BaseRecyclerviewBinding>inflateInternal(inflater, R.layout.base_recyclerview, root, attachToRoot, component);
  }

  @NonNull
  public static BaseRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated view is detached and gets no parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BaseRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BaseRecyclerviewBinding>inflateInternal(inflater, R.layout.base_recyclerview, null, false, component);
  }

  public static BaseRecyclerviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BaseRecyclerviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a general ViewDataBinding found for this
    // layout id.
    return (BaseRecyclerviewBinding)bind(component, view, R.layout.base_recyclerview);
  }
}

package com.lormetro.bear.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.lormetro.bear.R;
import com.lormetro.bear.layout.PictureView;

/**
 * Binding for the page_picture layout. It exposes the two views that carry ids, picture and
 * viewPager.
 */
public abstract class PagePictureBinding extends ViewDataBinding {
  @NonNull
  public final PictureView picture;

  @NonNull
  public final ViewPager viewPager;

  /**
   * _localFieldCount is the number of observable fields this binding tracks; the Impl passes 0.
   */
  protected PagePictureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PictureView picture, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.picture = picture;
    this.viewPager = viewPager;
  }

  @NonNull
  public static PagePictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component registered through DataBindingUtil, which is null if none was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, com.lormetro.bear.R.layout.page_picture, root, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static PagePictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates page_picture and returns its binding; attachToRoot follows the
    // LayoutInflater rules.
    return ViewDataBinding.<PagePictureBinding>inflateInternal(inflater, R.layout.page_picture, root, attachToRoot, component);
  }

  @NonNull
  public static PagePictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, com.lormetro.bear.R.layout.page_picture, null, false, component)
   */
  @Deprecated
  @NonNull
  public static PagePictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root's XML layout params are not resolved against a container.
    return ViewDataBinding.<PagePictureBinding>inflateInternal(inflater, R.layout.page_picture, null, false, component);
  }

  public static PagePictureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   *
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static PagePictureBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an inflated page_picture; the layout id decides which binding class
    // is created.
    return (PagePictureBinding)bind(component, view, R.layout.page_picture);
  }
}

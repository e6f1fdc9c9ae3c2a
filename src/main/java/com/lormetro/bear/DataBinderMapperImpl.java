/*
 * Maps a layout id to its generated binding class, so that inflating base_recyclerview or
 * page_picture through the data binding runtime yields the matching binding object. The component
 * is passed to the binding constructor unchanged. Any other layout id gets null, meaning this
 * mapper has no binding for it.
 */
package com.lormetro.bear;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lormetro.bear.databinding.BaseRecyclerviewBindingImpl;
import com.lormetro.bear.databinding.PagePictureBindingImpl;

/**
 * The binding mapper of this module, as the databinding compiler would write it. The runtime loads
 * it by name for layouts of this package. The layouts carry no layout tag, so it maps by layout id
 * alone.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Nullable
    @Override
    public ViewDataBinding getDataBinder(@Nullable DataBindingComponent component,
            @NonNull View view, int layoutId) {
        if (layoutId == R.layout.base_recyclerview) {
            return new BaseRecyclerviewBindingImpl(component, view);
        }
        if (layoutId == R.layout.page_picture) {
            return new PagePictureBindingImpl(component, view);
        }
        return null;
    }
}

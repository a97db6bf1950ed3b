/*
 * Typed, abstract binding for the activity_webview layout that exposes its three views with ids as
 * final fields. The static inflate and bind methods go through ViewDataBinding and
 * DataBindingUtil, and those consult the mapper to build the concrete ActivityWebviewBindingImpl.
 * Overloads without a component pass DataBindingUtil's default component.
 */
package com.minovex.soniclib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.minovex.soniclib.R;

public abstract class ActivityWebviewBinding extends ViewDataBinding {
  /**
   * These non-null view fields are filled from the slots that the implementation's mapBindings
   * call finds by id.
   */
  @NonNull
  public final AppCompatImageView refresh;

  @NonNull
  public final LinearLayout titleItem;

  @NonNull
  public final FrameLayout webRoot;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the implementation
   * passes 0.
   */
  protected ActivityWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView refresh, LinearLayout titleItem, FrameLayout webRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.refresh = refresh;
    this.titleItem = titleItem;
    this.webRoot = webRoot;
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root when attachToRoot is true and returns the
    // binding for the inflated view.
    return ViewDataBinding.<ActivityWebviewBinding>inflateInternal(inflater, R.layout.activity_webview, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching; the caller places the returned root view.
    return ViewDataBinding.<ActivityWebviewBinding>inflateInternal(inflater, R.layout.activity_webview, null, false, component);
  }

  public static ActivityWebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves through the mapper, which throws if the view has no tag or a tag other than
    // "layout/activity_webview_0", and returns null for a layout it does not know.
    return (ActivityWebviewBinding)bind(component, view, R.layout.activity_webview);
  }
}

/*
 * Binds the view_giphy_add_icon_item layout: a RelativeLayout root, which is also exposed as
 * FrameLayout1, and one ImageView found under btn_add_sticker. inflate loads the layout and calls
 * bind. bind casts the root, then throws naming btn_add_sticker if that child is absent.
 */
package com.fentalix.giphy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalix.giphy.R;

public final class ViewGiphyAddIconItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the root itself, the same object that getRoot returns, taken by cast in bind rather than
   * found by id.
   */
  @NonNull
  public final RelativeLayout FrameLayout1;

  @NonNull
  public final ImageView btnAddSticker;

  private ViewGiphyAddIconItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout FrameLayout1, @NonNull ImageView btnAddSticker) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.btnAddSticker = btnAddSticker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGiphyAddIconItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGiphyAddIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only. With attachToParent true, a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.view_giphy_add_icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGiphyAddIconItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id for the error below.
    int id;
    missingId: {
      // A root that is not a RelativeLayout throws ClassCastException here, before btn_add_sticker
      // is even looked up.
      RelativeLayout FrameLayout1 = (RelativeLayout) rootView;

      id = R.id.btn_add_sticker;
      ImageView btnAddSticker = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSticker == null) {
        break missingId;
      }

      return new ViewGiphyAddIconItemBinding((RelativeLayout) rootView, FrameLayout1, btnAddSticker);
    }
    // btn_add_sticker is the only looked-up id, so it is the only name this message can carry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

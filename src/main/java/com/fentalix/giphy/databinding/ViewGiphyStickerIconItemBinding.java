/*
 * Binds the sticker icon item layout to typed view fields. inflate builds the view tree from
 * R.layout.view_giphy_sticker_icon_item and hands its root to bind, which looks up the four child
 * views by id and stores them together with the root. bind needs a root that is a RelativeLayout
 * holding all four ids. A missing id ends in an exception naming that id rather than in a partly
 * filled binding.
 */
package com.fentalix.giphy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalix.giphy.R;

import mobi.alriro.lib.view.image.BorderImageView;

public final class ViewGiphyStickerIconItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout btnDelItem;

  @NonNull
  public final FrameLayout flIcon;

  @NonNull
  public final ImageView imgDel;

  @NonNull
  public final BorderImageView imgIcon;

  /**
   * Holds the same object as rootView, because bind fills it from the root view itself rather than
   * from a child lookup.
   */
  @NonNull
  public final RelativeLayout FrameLayout1;

  private ViewGiphyStickerIconItemBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout btnDelItem, @NonNull FrameLayout flIcon, @NonNull ImageView imgDel,
      @NonNull BorderImageView imgIcon, @NonNull RelativeLayout frameLayout1) {
    this.rootView = rootView;
    this.btnDelItem = btnDelItem;
    this.flIcon = flIcon;
    this.imgDel = imgDel;
    this.imgIcon = imgIcon;
    this.FrameLayout1 = frameLayout1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGiphyStickerIconItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGiphyStickerIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout parameters generated from it, but attaching
    // stays false here and is done by hand below, so the binding is created the same way in both
    // cases.
    View root = inflater.inflate(R.layout.view_giphy_sticker_icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGiphyStickerIconItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break id still holds the first missing
    // view's id, which is turned into a resource name for the exception message.
    missingId: {
      id = R.id.btn_del_item;
      FrameLayout btnDelItem = ViewBindings.findChildViewById(rootView, id);
      if (btnDelItem == null) {
        break missingId;
      }

      id = R.id.fl_icon;
      FrameLayout flIcon = ViewBindings.findChildViewById(rootView, id);
      if (flIcon == null) {
        break missingId;
      }

      id = R.id.img_del;
      ImageView imgDel = ViewBindings.findChildViewById(rootView, id);
      if (imgDel == null) {
        break missingId;
      }

      id = R.id.img_icon;
      BorderImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      RelativeLayout frameLayout1 = (RelativeLayout) rootView;

      return new ViewGiphyStickerIconItemBinding((RelativeLayout) rootView, btnDelItem, flIcon,
          imgDel, imgIcon, frameLayout1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

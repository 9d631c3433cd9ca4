/*
 * Binds the giphy_search_result_item layout: a RelativeLayout root, two Buttons, an
 * IgnoreRecycleImageView and a CustomProgress. The inflate overloads load the layout and delegate
 * to bind. bind finds the four children by id in order, then builds the binding through the
 * private constructor. bind throws, naming the first absent id, if any child is missing.
 */
package com.fentalix.giphy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalix.giphy.R;
import com.fentalix.giphy.widgets.CustomProgress;

import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public final class GiphySearchResultItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDownload;

  @NonNull
  public final Button btnUse;

  @NonNull
  public final IgnoreRecycleImageView imgGiphy;

  @NonNull
  public final CustomProgress progressBar;

  /**
   * Refers to the root itself, not a child. bind fills it from rootView, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rlMaster;

  private GiphySearchResultItemBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnDownload, @NonNull Button btnUse, @NonNull IgnoreRecycleImageView imgGiphy,
      @NonNull CustomProgress progressBar, @NonNull RelativeLayout rlMaster) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnUse = btnUse;
    this.imgGiphy = imgGiphy;
    this.progressBar = progressBar;
    this.rlMaster = rlMaster;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiphySearchResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiphySearchResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching, when asked for, happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.giphy_search_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks btn_download, btn_use, img_giphy and progress_bar in that order, so the first one
   * missing is the id named in the exception below.
   */
  @NonNull
  public static GiphySearchResultItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id for the error below.
    int id;
    missingId: {
      id = R.id.btn_download;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_use;
      Button btnUse = ViewBindings.findChildViewById(rootView, id);
      if (btnUse == null) {
        break missingId;
      }

      id = R.id.img_giphy;
      IgnoreRecycleImageView imgGiphy = ViewBindings.findChildViewById(rootView, id);
      if (imgGiphy == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CustomProgress progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Taken by cast rather than by lookup, because findChildViewById searches only below
      // rootView. A root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout rlMaster = (RelativeLayout) rootView;

      return new GiphySearchResultItemBinding((RelativeLayout) rootView, btnDownload, btnUse,
          imgGiphy, progressBar, rlMaster);
    }
    // Resolves the failing id to its resource name, so the message reads, for example, id/btn_use
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

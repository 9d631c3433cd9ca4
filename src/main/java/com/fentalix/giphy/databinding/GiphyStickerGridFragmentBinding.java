/*
 * Binds the giphy_sticker_grid_fragment layout: a RelativeLayout root, which is also exposed
 * through the FrameLayout1 field, plus an ImageView, a TextView, a RecyclerView and a LinearLayout
 * found by id. inflate loads the layout and calls bind. bind first casts the root, then looks up
 * the four children in order, and throws naming the first one that is absent.
 */
package com.fentalix.giphy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalix.giphy.R;

public final class GiphyStickerGridFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the root view itself, cast in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout FrameLayout1;

  @NonNull
  public final ImageView giphyLogo;

  @NonNull
  public final TextView giphyTxt;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout rlTips;

  private GiphyStickerGridFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout FrameLayout1, @NonNull ImageView giphyLogo,
      @NonNull TextView giphyTxt, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout rlTips) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.giphyLogo = giphyLogo;
    this.giphyTxt = giphyTxt;
    this.recyclerView = recyclerView;
    this.rlTips = rlTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiphyStickerGridFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiphyStickerGridFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.giphy_sticker_grid_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is giphy_logo, giphy_txt, recycler_view, rl_tips. If giphy_txt and rl_tips are
   * both absent, the error names giphy_txt.
   */
  @NonNull
  public static GiphyStickerGridFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id for the error below.
    int id;
    missingId: {
      // The cast comes before any lookup. A root that is not a RelativeLayout therefore throws
      // ClassCastException at once, even when all four children are present.
      RelativeLayout FrameLayout1 = (RelativeLayout) rootView;

      id = R.id.giphy_logo;
      ImageView giphyLogo = ViewBindings.findChildViewById(rootView, id);
      if (giphyLogo == null) {
        break missingId;
      }

      id = R.id.giphy_txt;
      TextView giphyTxt = ViewBindings.findChildViewById(rootView, id);
      if (giphyTxt == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rl_tips;
      LinearLayout rlTips = ViewBindings.findChildViewById(rootView, id);
      if (rlTips == null) {
        break missingId;
      }

      return new GiphyStickerGridFragmentBinding((RelativeLayout) rootView, FrameLayout1, giphyLogo,
          giphyTxt, recyclerView, rlTips);
    }
    // Only the first missing id reaches this message; later ids are never checked once one lookup
    // fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

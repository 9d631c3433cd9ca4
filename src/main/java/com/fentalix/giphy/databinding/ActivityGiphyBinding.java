/*
 * Holds typed references to the twenty-one child views of the activity_giphy layout and to its
 * RelativeLayout root, so callers reach them as fields instead of looking each one up. Either
 * inflate overload loads the layout and hands the new tree to bind. bind finds each child by its
 * R.id in a fixed order and passes them all to the private constructor. bind can also be called
 * directly on a view inflated elsewhere. The root must be a RelativeLayout and every listed id
 * must be present beneath it, or bind throws before any binding object exists.
 */
package com.fentalix.giphy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalix.giphy.R;
import com.fentalix.giphy.widgets.CircularProgressView;

public final class ActivityGiphyBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same view that bind received, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnNetIcon;

  @NonNull
  public final EditText etEntry;

  @NonNull
  public final RelativeLayout flRecyler;

  @NonNull
  public final FrameLayout giphyBack;

  @NonNull
  public final ImageView ivNetIcon;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llStickerMeme;

  @NonNull
  public final RelativeLayout loadingPro;

  @NonNull
  public final TextView logoTxt;

  @NonNull
  public final RelativeLayout notFount;

  @NonNull
  public final CircularProgressView progressView;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final RelativeLayout rlNetReload;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final RelativeLayout searchImage;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView tvMeme;

  @NonNull
  public final TextView tvNetIcon;

  @NonNull
  public final TextView tvStk;

  private ActivityGiphyBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnBack,
      @NonNull Button btnNetIcon, @NonNull EditText etEntry, @NonNull RelativeLayout flRecyler,
      @NonNull FrameLayout giphyBack, @NonNull ImageView ivNetIcon, @NonNull ImageView ivSearch,
      @NonNull LinearLayout llStickerMeme, @NonNull RelativeLayout loadingPro,
      @NonNull TextView logoTxt, @NonNull RelativeLayout notFount,
      @NonNull CircularProgressView progressView, @NonNull SwipeRefreshLayout refresh,
      @NonNull RelativeLayout rlNetReload, @NonNull RecyclerView rv,
      @NonNull RelativeLayout searchImage, @NonNull RelativeLayout searchLayout,
      @NonNull FrameLayout topBar, @NonNull TextView tvMeme, @NonNull TextView tvNetIcon,
      @NonNull TextView tvStk) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnNetIcon = btnNetIcon;
    this.etEntry = etEntry;
    this.flRecyler = flRecyler;
    this.giphyBack = giphyBack;
    this.ivNetIcon = ivNetIcon;
    this.ivSearch = ivSearch;
    this.llStickerMeme = llStickerMeme;
    this.loadingPro = loadingPro;
    this.logoTxt = logoTxt;
    this.notFount = notFount;
    this.progressView = progressView;
    this.refresh = refresh;
    this.rlNetReload = rlNetReload;
    this.rv = rv;
    this.searchImage = searchImage;
    this.searchLayout = searchLayout;
    this.topBar = topBar;
    this.tvMeme = tvMeme;
    this.tvNetIcon = tvNetIcon;
    this.tvStk = tvStk;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGiphyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGiphyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, even when attaching. The parent is still given so the inflater
    // can build layout params that match the parent's type, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.activity_giphy, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the tree, so an inflated layout that lacks any expected id throws here instead
    // of returning.
    return bind(root);
  }

  /**
   * Ids are checked in a fixed order, and only the first absent one is reported. If btn_back and
   * tv_stk were both missing, the message would name btn_back, because it is checked first.
   */
  @NonNull
  public static ActivityGiphyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id for the error below.
    int id;
    missingId: {
      id = R.id.btn_back;
      // findChildViewById returns null rather than throwing when nothing matches. Its result is
      // cast to the variable's type, so a view of another class under this id fails with
      // ClassCastException instead of the missing-view error.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_net_icon;
      Button btnNetIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnNetIcon == null) {
        break missingId;
      }

      id = R.id.et_entry;
      EditText etEntry = ViewBindings.findChildViewById(rootView, id);
      if (etEntry == null) {
        break missingId;
      }

      id = R.id.fl_recyler;
      RelativeLayout flRecyler = ViewBindings.findChildViewById(rootView, id);
      if (flRecyler == null) {
        break missingId;
      }

      id = R.id.giphy_back;
      FrameLayout giphyBack = ViewBindings.findChildViewById(rootView, id);
      if (giphyBack == null) {
        break missingId;
      }

      id = R.id.iv_net_icon;
      ImageView ivNetIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNetIcon == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_sticker_meme;
      LinearLayout llStickerMeme = ViewBindings.findChildViewById(rootView, id);
      if (llStickerMeme == null) {
        break missingId;
      }

      id = R.id.loading_pro;
      RelativeLayout loadingPro = ViewBindings.findChildViewById(rootView, id);
      if (loadingPro == null) {
        break missingId;
      }

      id = R.id.logo_txt;
      TextView logoTxt = ViewBindings.findChildViewById(rootView, id);
      if (logoTxt == null) {
        break missingId;
      }

      id = R.id.not_fount;
      RelativeLayout notFount = ViewBindings.findChildViewById(rootView, id);
      if (notFount == null) {
        break missingId;
      }

      id = R.id.progress_view;
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.rl_net_reload;
      RelativeLayout rlNetReload = ViewBindings.findChildViewById(rootView, id);
      if (rlNetReload == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.search_image;
      RelativeLayout searchImage = ViewBindings.findChildViewById(rootView, id);
      if (searchImage == null) {
        break missingId;
      }

      id = R.id.search_layout;
      RelativeLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.top_bar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_meme;
      TextView tvMeme = ViewBindings.findChildViewById(rootView, id);
      if (tvMeme == null) {
        break missingId;
      }

      id = R.id.tv_net_icon;
      TextView tvNetIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvNetIcon == null) {
        break missingId;
      }

      id = R.id.tv_stk;
      TextView tvStk = ViewBindings.findChildViewById(rootView, id);
      if (tvStk == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeed. The root cast happens here, so a root
      // that is not a RelativeLayout throws ClassCastException only after every child has been
      // found.
      return new ActivityGiphyBinding((RelativeLayout) rootView, btnBack, btnNetIcon, etEntry,
          flRecyler, giphyBack, ivNetIcon, ivSearch, llStickerMeme, loadingPro, logoTxt, notFount,
          progressView, refresh, rlNetReload, rv, searchImage, searchLayout, topBar, tvMeme,
          tvNetIcon, tvStk);
    }
    // Turns the numeric id into its full resource name, of the form package:id/entry, so the
    // message names the view; for a missing btn_back it ends in id/btn_back.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends binding with this exception, so a partly filled binding is never
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

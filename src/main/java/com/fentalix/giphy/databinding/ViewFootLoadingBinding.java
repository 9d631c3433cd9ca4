/*
 * Binds the view_foot_loading layout: a LinearLayout root, which is also exposed as llFoot, with a
 * ProgressBar and a TextView found by id. inflate loads the layout and calls bind. bind casts the
 * root first, then checks pb_loading and tips in that order, and throws naming the first one
 * absent.
 */
package com.fentalix.giphy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalix.giphy.R;

public final class ViewFootLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root view itself, so it is the same object that getRoot returns, not a nested child
   * layout.
   */
  @NonNull
  public final LinearLayout llFoot;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tips;

  private ViewFootLoadingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llFoot,
      @NonNull ProgressBar pbLoading, @NonNull TextView tips) {
    this.rootView = rootView;
    this.llFoot = llFoot;
    this.pbLoading = pbLoading;
    this.tips = tips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFootLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFootLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only. Attaching happens through addView, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_foot_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFootLoadingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id for the error below.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type fails with ClassCastException
      // even if both children exist.
      LinearLayout llFoot = (LinearLayout) rootView;

      // If both pb_loading and tips are missing, only pb_loading is reported, because it is
      // checked first.
      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      return new ViewFootLoadingBinding((LinearLayout) rootView, llFoot, pbLoading, tips);
    }
    // Converts the id to its resource name, for example one ending in id/tips, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

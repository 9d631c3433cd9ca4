/*
 * Stand-in for the GIPHY SDK's picker dialog (com.giphy.sdk:ui is not served here): a search field
 * and a list of the stickers the GIPHY API finds (trending until something is typed). Tapping one
 * hands its Media to the GifSelectionListener and closes the dialog. The API is asked at
 * api.giphy.com, through the app's ServerHosts setting, on a background thread.
 */
package com.giphy.sdk.ui.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.giphy.sdk.core.models.Media;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.collagequick.utils.ServerHosts;

public class GiphyDialogFragment extends DialogFragment {

    private static final String API = "https://api.giphy.com/v1/stickers/";
    private static final ExecutorService NET = Executors.newSingleThreadExecutor();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Media> results = new ArrayList<>();
    private GifSelectionListener gifSelectionListener;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static GiphyDialogFragment newInstance() {
        return new GiphyDialogFragment();
    }

    public void setGifSelectionListener(GifSelectionListener gifSelectionListener) {
        this.gifSelectionListener = gifSelectionListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(requireContext());
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener((v, actionId, event) -> {
            load("search?q=" + encode(v.getText().toString()));
            return true;
        });
        root.addView(search);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                int size = (int) (100 * parent.getResources().getDisplayMetrics().density);
                image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(image) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Media media = results.get(position);
                ImageView image = (ImageView) holder.itemView;
                if (media.getImages() != null && media.getImages().getDownsized() != null) {
                    Glide.with(image).load(ServerHosts.map(media.getImages().getDownsized().getGifUrl())).into(image);
                }
                image.setOnClickListener(v -> select(media));
            }

            @Override
            public int getItemCount() {
                return results.size();
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        load("trending?");
        return root;
    }

    // Hands the media to the listener and closes.
    private void select(Media media) {
        if (gifSelectionListener != null) {
            gifSelectionListener.onGifSelected(media);
        }
        dismissAllowingStateLoss();
    }

    private void load(String query) {
        String url = ServerHosts.map(API + query + "&limit=25");
        NET.execute(() -> {
            List<Media> found = new ArrayList<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    Page page = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Page.class);
                    if (page != null && page.data != null) {
                        found.addAll(page.data);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            main.post(() -> {
                results.clear();
                results.addAll(found);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        });
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    // One page of the API's answer.
    private static class Page {
        @SerializedName("data")
        List<Media> data;
    }

    /** Told which media was picked. */
    public interface GifSelectionListener {
        /**
         * This stub reports only the picked media; the GIPHY SDK's listener also receives the
         * search term and content type with a pick, and is told of each search and of a dismissal.
         */
        void onGifSelected(Media media);
    }
}

/*
 * Collects a name, description and tags for a poster built from TemplateMaker template data, then
 * uploads it through a Directus client. onViewCreated binds the views, gets the client, fills in
 * the template info, sets up a two-column tag grid and starts loading tags. After that, the
 * buttons create tags or start the upload. Each network call runs on a new thread and posts its
 * result back with runOnUiThread, but only while getActivity() is non-null. setUIEnabled(false)
 * locks the inputs until that result arrives. A successful upload stores the poster in
 * TemplateMaker.uploadedPoster, reports it to the UploadCallback and dismisses the dialog. An
 * upload failure is shown in tvUploadStatus and passed to onError.
 */
package mobi.alriro.collagequick.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.directuslib.directus.Directus;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.Tag;
import biz.renvania.directuslib.directus.uploader.DraftBuilderUploader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.DraftBuilderTagAdapter;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;

/**
 * DraftBuilder Poster 上传对话框
 */
public class DraftBuilderUploadDialog extends DialogFragment {

    /**
     * Log tag. It is 21 characters long, within the 23-character limit older Android versions
     * place on log tags.
     */
    private static final String TAG = "DraftBuilderUploadDlg";
    /**
     * Base URL handed to Directus.getInstance when the client is created.
     */
    private static final String DIRECTUS_BASE_URL = "https://material.example/";

    /**
     * Both methods are called on the UI thread, from the upload result handler.
     */
    public interface UploadCallback {
        void onSuccess(Poster poster);
        void onError(String message);
    }

    // Views
    private EditText etInternalName, etDisplayName, etDescription;
    private RecyclerView rvTags;
    private TextView tvTagsStatus;
    private EditText etNewTag;
    private TextView btnAddTag;
    private TextView tvUploadStatus;
    private ProgressBar progressBar;
    private TextView btnCancel, btnUpload;
    private TextView tvInfoScale, tvInfoImages, tvInfoPages;

    // Data
    private TemplateMaker.TemplateData templateData;
    /**
     * Stays null if initialization threw. Every action that needs the network checks this first
     * and shows "Directus not available".
     */
    private Directus directus;
    /**
     * Kept only in this field, not in the arguments. A dialog the system recreates has no callback
     * unless it is set again.
     */
    private UploadCallback uploadCallback;
    private DraftBuilderTagAdapter tagAdapter;
    /**
     * The same list instance is given to the adapter and returned by getCurrentTagList. It is
     * cleared and refilled only on the UI thread.
     */
    private final List<Tag> allTags = new ArrayList<>();


    /**
     * templateData is also kept in the arguments, so a dialog recreated with its screen reads it
     * back in onCreate. If it is null, the info labels stay empty and uploadPoster falls back to
     * 1000x1000, scale 1, 0 images, 1 page, not video.
     */
    public static DraftBuilderUploadDialog newInstance(TemplateMaker.TemplateData data) {
        DraftBuilderUploadDialog d = new DraftBuilderUploadDialog();
        d.templateData = data;
        Bundle args = new Bundle();
        args.putSerializable("template_data", data);
        d.setArguments(args);
        return d;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public DraftBuilderUploadDialog setUploadCallback(UploadCallback cb) {
        this.uploadCallback = cb;
        return this;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated, the field is null and the data is read back from the
        // arguments that newInstance always sets.
        if (templateData == null) templateData = (TemplateMaker.TemplateData) requireArguments().getSerializable("template_data");
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_draft_builder_upload, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // setLayout gives the dialog full width and lets its height follow its content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 软键盘弹出时调整布局，避免遮挡输入框
            getDialog().getWindow().setSoftInputMode(
                    android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. Views must be bound before any step touches them, directus must exist
        // before loadTagsAsync checks it, and tagAdapter must exist before the tag results arrive.
        bindViews(view);
        initDirectus();
        populateTemplateInfo();
        initTagRecyclerView();
        setupButtons();
        loadTagsAsync();
    }


    private void bindViews(@NonNull View v) {
        etInternalName = v.findViewById(R.id.et_internal_name);
        etDisplayName   = v.findViewById(R.id.et_display_name);
        etDescription   = v.findViewById(R.id.et_description);
        rvTags          = v.findViewById(R.id.rv_tags);
        tvTagsStatus    = v.findViewById(R.id.tv_tags_status);
        etNewTag        = v.findViewById(R.id.et_new_tag);
        btnAddTag       = v.findViewById(R.id.btn_add_tag);
        tvUploadStatus  = v.findViewById(R.id.tv_upload_status);
        progressBar     = v.findViewById(R.id.progress_bar);
        btnCancel       = v.findViewById(R.id.btn_cancel);
        btnUpload       = v.findViewById(R.id.btn_upload);
        tvInfoScale     = v.findViewById(R.id.tv_info_scale);
        tvInfoImages    = v.findViewById(R.id.tv_info_images);
        tvInfoPages     = v.findViewById(R.id.tv_info_pages);
    }

    private void initDirectus() {
        try {
            // The application context is used so the client does not hold this dialog's activity.
            // On any exception the error is logged and directus stays null.
            directus = Directus.getInstance(requireContext().getApplicationContext(), DIRECTUS_BASE_URL);
        } catch (Exception e) {
            Log.e(TAG, "Directus 初始化失败", e);
        }
    }

    private void populateTemplateInfo() {
        // With no template data, the info labels and name fields keep their layout defaults.
        if (templateData == null) return;

        tvInfoScale.setText("Scale: " + templateData.scale);
        tvInfoImages.setText("Images: " + templateData.imageCount);
        tvInfoPages.setText("Pages: " + templateData.pages);

        // Names are prefilled only when non-empty, so empty template names never overwrite layout
        // hints.
        if (!TextUtils.isEmpty(templateData.internalName)) {
            etInternalName.setText(templateData.internalName);
        }
        if (!TextUtils.isEmpty(templateData.displayName)) {
            etDisplayName.setText(templateData.displayName);
        }
    }

    private void initTagRecyclerView() {
        // The adapter is built over allTags, which is still empty here. Tags fill in when
        // loadTagsAsync finishes.
        tagAdapter = new DraftBuilderTagAdapter(requireContext(), allTags);
        rvTags.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        rvTags.setAdapter(tagAdapter);
    }

    private void setupButtons() {
        // dismissAllowingStateLoss does not throw if the fragment state has already been saved.
        btnCancel.setOnClickListener(v -> dismissAllowingStateLoss());

        btnAddTag.setOnClickListener(v -> createNewTag());

        btnUpload.setOnClickListener(v -> uploadPoster());
    }

    private void loadTagsAsync() {
        if (directus == null) {
            tvTagsStatus.setText("Directus not available");
            return;
        }
        tvTagsStatus.setText("Loading tags...");

        // getTags runs off the UI thread. Only the UI updates are posted back.
        new Thread(() -> {
            try {
                List<Tag> tags = directus.getDictionaryService().getTags();
                // If the fragment has been detached, the loaded tags are dropped and nothing is
                // updated.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        allTags.clear();
                        // A null result is treated as an empty list, giving "No tags found".
                        // Twelve tags would show "12 tags".
                        if (tags != null) allTags.addAll(tags);
                        tagAdapter.setTags(allTags);
                        rvTags.setVisibility(View.VISIBLE);
                        tvTagsStatus.setText(allTags.isEmpty()
                                ? "No tags found"
                                : allTags.size() + " tags");
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "加载 Tags 失败", e);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> tvTagsStatus.setText("Load tags failed: " + e.getMessage()));
                }
            }
        }).start();
    }

    private void createNewTag() {
        if (directus == null) {
            showError("Directus not available");
            return;
        }
        // The name is trimmed, so input of only spaces counts as empty and is rejected.
        String tagName = etNewTag.getText().toString().trim();
        if (TextUtils.isEmpty(tagName)) {
            showError("Please enter a tag name");
            return;
        }

        // Inputs stay disabled until the request returns. Both the success and failure posts
        // re-enable them.
        setUIEnabled(false);
        tvTagsStatus.setText("Creating tag...");

        new Thread(() -> {
            try {
                // The typed name is passed as both arguments.
                Tag newTag = directus.getDictionaryService().getOrCreateTag(tagName, tagName);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        setUIEnabled(true);
                        etNewTag.setText("");
                        // The scroll search runs over allTags, the list the adapter was given. If
                        // the new tag's id is null or not found there, no scroll happens.
                        tagAdapter.addTag(newTag);
                        // 滚动到新添加的 tag 位置并提示用户
                        List<Tag> currentList = getCurrentTagList();
                        for (int i = 0; i < currentList.size(); i++) {
                            if (newTag.getId() != null && newTag.getId().equals(currentList.get(i).getId())) {
                                rvTags.scrollToPosition(i);
                                break;
                            }
                        }
                        // The count shown comes from the adapter, not from allTags.
                        tvTagsStatus.setText(tagAdapter.getItemCount() + " tags");
                        // Hides any earlier error message after a successful create.
                        tvUploadStatus.setVisibility(View.GONE);
                        Toast.makeText(requireContext(),
                                "Tag created: " + newTag.getId(),
                                Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "创建 Tag 失败: " + tagName, e);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        setUIEnabled(true);
                        showError("Failed to create tag: " + e.getMessage());
                    });
                }
            }
        }).start();
    }

    private List<Tag> getCurrentTagList() {
        return allTags;
    }


    /**
     * The internal name is checked before the client, so an empty name is reported even when
     * Directus is missing.
     */
    private void uploadPoster() {
        String internalName = etInternalName.getText().toString().trim();
        String displayName  = etDisplayName.getText().toString().trim();
        String description  = etDescription.getText().toString().trim();

        if (TextUtils.isEmpty(internalName)) {
            showError("Internal Name is required");
            return;
        }
        if (directus == null) {
            showError("Directus not available");
            return;
        }

        // Selected tags and field values are read on the UI thread before the worker starts.
        List<Tag> selectedTags = tagAdapter.getSelectedTags();
        Log.d(TAG, "已选 Tags: " + selectedTags.size() + " 个");

        // 从模板数据提取参数
        final int width  = templateData != null ? templateData.width : 1000;
        final int height = templateData != null ? templateData.height : 1000;
        final float scale = templateData != null ? templateData.scale : 1.0f;
        final int imageCount = templateData != null ? templateData.imageCount : 0;
        final int pages  = templateData != null ? templateData.pages : 1;
        final boolean isVideo = templateData != null && templateData.isVideo;

        setUIEnabled(false);
        showProgress(true);
        tvUploadStatus.setVisibility(View.GONE);

        DraftBuilderUploader uploader = directus.getDraftBuilderUploader();
        // An empty display name falls back to the internal name. Internal "spring_01" with an
        // empty display name uploads as "spring_01".
        final String finalDisplayName = TextUtils.isEmpty(displayName) ? internalName : displayName;

        new Thread(() -> {
            try {
                Poster poster = uploader.uploadDraftBuilderPoster(
                        internalName,
                        finalDisplayName,
                        description,
                        selectedTags,
                        scale, imageCount, pages, width, height, isVideo);

                // 保存到 TemplateMaker 静态变量
                TemplateMaker.uploadedPoster = poster;
                // A null poster would throw at getId and take the failure path below.
                Log.d(TAG, "上传成功！Poster ID: " + poster.getId()
                        + ", internalName: " + poster.getInternalName());

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        setUIEnabled(true);
                        showProgress(false);
                        Toast.makeText(requireContext(),
                                "Poster uploaded! ID: " + poster.getId(),
                                Toast.LENGTH_LONG).show();
                        // The callback runs before the dialog is dismissed.
                        if (uploadCallback != null) {
                            uploadCallback.onSuccess(poster);
                        }
                        dismissAllowingStateLoss();
                    });
                }

            } catch (Exception e) {
                Log.e(TAG, "上传 Poster 失败", e);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        setUIEnabled(true);
                        showProgress(false);
                        showError("Upload failed: " + e.getMessage());
                        if (uploadCallback != null) {
                            uploadCallback.onError(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Only the upload button is dimmed, to 0.4 alpha. The other views are just disabled.
     */
    private void setUIEnabled(boolean enabled) {
        etInternalName.setEnabled(enabled);
        etDisplayName.setEnabled(enabled);
        etDescription.setEnabled(enabled);
        etNewTag.setEnabled(enabled);
        btnAddTag.setEnabled(enabled);
        btnUpload.setEnabled(enabled);
        btnCancel.setEnabled(enabled);
        btnUpload.setAlpha(enabled ? 1.0f : 0.4f);
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Errors share tvUploadStatus with nothing else. It stays visible until an action hides it.
     */
    private void showError(String message) {
        tvUploadStatus.setText(message);
        tvUploadStatus.setVisibility(View.VISIBLE);
    }
}

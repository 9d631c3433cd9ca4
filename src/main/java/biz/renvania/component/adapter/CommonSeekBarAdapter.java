/*
 * Feeds a RecyclerView with one seek bar row per FilterConfig in items, followed by one bottom row
 * holding fade-in and fade-out toggle buttons. Seek bar holders are collected in holders as they
 * are created, so isModified can compare each bar's current value with its default mapped onto a 0
 * to 100 scale. A change in either kind of row calls refreshState, which combines that seek bar
 * check with the fade buttons' selection. Each newly created bottom row replaces the previous one.
 */
package biz.renvania.component.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.collagequick.application.CollageQuickApplication;

import biz.renvania.component.R;
import biz.renvania.component.view.FilterAdjustSeekBar;
import biz.renvania.component.view.FilterFadeBtn;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.List;

import math.ValueMapper;

import mobi.alriro.lib.filter.gpu.FilterConfig;

import util.DensityUtil;

public class CommonSeekBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list read as FilterConfig entries, one per seek bar row; the bottom row sits at index
     * items.size().
     */
    private List items;
    private BaseMaterial material;
    private ProjectX project;
    private Context context;
    /**
     * The most recently created bottom row; refreshState treats null as no bottom row yet.
     */
    private BottomViewHolder bottomHolder;
    /**
     * Every SeekbarViewHolder created by this adapter, scanned by isModified; nothing in this
     * class removes entries.
     */
    private List<SeekbarViewHolder> holders = new ArrayList<>();
    private static final int TYPE_SEEKBAR = 0;
    private static final int TYPE_BOTTOM = 1;

    public CommonSeekBarAdapter(Context context, List items, BaseMaterial material, ProjectX project) {
        this.context = context;
        this.items = items;
        this.material = material;
        this.project = project;
    }

    /**
     * Uses the outer adapter's material and context in its constructor, so both must be set before
     * the bottom row is first created.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        FilterFadeBtn fadeInBtn;
        FilterFadeBtn fadeOutBtn;

        public BottomViewHolder(View itemView) {
            super(itemView);
            fadeInBtn = itemView.findViewById(R.id.fade_in);
            fadeOutBtn = itemView.findViewById(R.id.fade_out);
            setupButtons();
            bindClicks();
        }

        private void setupButtons() {
            fadeInBtn.bind(
                    material,
                    ContextCompat.getDrawable(context, R.mipmap.common_effect_fade_in),
                    context.getString(R.string.fade_in));

            fadeOutBtn.bind(
                    material,
                    ContextCompat.getDrawable(context, R.mipmap.common_effect_fade_out),
                    context.getString(R.string.fade_out));

            fadeInBtn.setFilterService(null);
            fadeOutBtn.setFilterService(null);
        }

        private void bindClicks() {
            // Flip first, then apply, then refresh: applyFadeState and refreshState both read the
            // selection that the toggle just changed.
            fadeInBtn.setOnClickListener(v -> {
                toggle(fadeInBtn);
                applyFadeState();
                refreshState();
            });
            fadeOutBtn.setOnClickListener(v -> {
                toggle(fadeOutBtn);
                applyFadeState();
                refreshState();
            });
        }
        private void toggle(FilterFadeBtn btn) {
            boolean newState = !btn.isSelected();
            btn.setSelected(newState);
        }

        // Returns 0 for none, 1 for fade in, 2 for fade out, 3 for both.
        private int applyFadeState() {
            boolean in  = fadeInBtn.isSelected();
            boolean out = fadeOutBtn.isSelected();

            // The click listeners ignore the returned code. Each button applies its mode while
            // selected and clears it (null) while not, so both fades can stand at once.
            fadeInBtn.applyMode(in ? FilterFadeBtn.FadeMode.FADE_IN : null);
            fadeOutBtn.applyMode(out ? FilterFadeBtn.FadeMode.FADE_OUT : null);
            if (in && out) {
                return 3;
            }
            if (in && !out) {
                return 1;
            }
            if (out && !in) {
                return 2;
            }
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Recording the holder here is what lets isModified see this row later.
        if (viewType == TYPE_SEEKBAR) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_seekbar, parent, false);
            SeekbarViewHolder holder= new SeekbarViewHolder(v);
            holders.add(holder);
            return holder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_bottom_layout, parent, false);
            // A bottom view is inflated and wrapped on every call; the newest holder is kept.
            bottomHolder = new BottomViewHolder(v);
            return bottomHolder;
        }
    }

    public static class SeekbarViewHolder extends RecyclerView.ViewHolder {
        TextView seekName;
        FilterAdjustSeekBar seekBar;

        public SeekbarViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.seekBar);
            seekName = itemView.findViewById(R.id.seek_name);
            seekName.setTypeface(CollageQuickApplication.TextFont);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only seek bar rows are bound, and their position is a direct index into items; the
        // bottom row keeps its state in its buttons.
        if (holder instanceof SeekbarViewHolder) {
            SeekbarViewHolder vh = (SeekbarViewHolder) holder;
            FilterConfig item = (FilterConfig) items.get(position);
            // Uniform auto-size limits the label to two preset sizes, 8sp and 12sp, converted to
            // pixels because the unit passed is COMPLEX_UNIT_PX.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(vh.seekName, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
                    vh.seekName,
                    new int[] {
                            DensityUtil.spToPx(vh.itemView.getContext(), 8f),
                            DensityUtil.spToPx(vh.itemView.getContext(), 12f)
                    }, TypedValue.COMPLEX_UNIT_PX);
            vh.seekName.setText(item.getName());
            // A nameId of -1 means there is no string resource, so the raw name stays; otherwise
            // the resource text replaces the name set just above.
            if (item.getNameId() == -1) {
                vh.seekName.setText(item.getName());
            } else {
                vh.seekName.setText(item.getNameId());
            }
            // The bar itself always receives the raw name, never the resource text.
            vh.seekBar.setSeekName(item.getName());
            vh.seekBar.setMaxValue(item.getMaxValue());
            vh.seekBar.setMinValue(item.getMinValue());
            // The config's current value becomes the bar's default, which isModified later
            // compares against.
            vh.seekBar.setDefaultValue(item.getValue());
            vh.seekBar.bindMaterial(material, project);
            // Only onChange does anything: every value change recomputes the modified state.
            vh.seekBar.setOnChangeListener(new FilterAdjustSeekBar.ChangeListener() {
                @Override
                public void onStartChange() {

                }

                @Override
                public void onStopChange() {

                }
                @Override
                public void onChange() {
                    refreshState();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the fade buttons: with three configs there are four rows, and position
        // 3 is the bottom row.
        return items.size() + 1;
    }
    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) return TYPE_BOTTOM;
        return TYPE_SEEKBAR;
    }

    public boolean isModified() {
        for (SeekbarViewHolder holder : holders) {
            // The default is mapped from the bar's min..max range onto 0..100 and compared there;
            // the int cast drops any fraction, so 49.9 becomes 49. An empty holders list gives
            // false.
            int defaultValue = (int) ValueMapper.mapRange(
                    holder.seekBar.getDefaultValue(),
                    holder.seekBar.getMinValue(),
                    holder.seekBar.getMaxValue(),
                    0.0f, 100.0f);
            if (holder.seekBar.getCurrentValue() != defaultValue) {
                return true;
            }
        }
        return false;
    }

    public void refreshState() {
        boolean seekbarModified = false;
        boolean bottomModified = false;
        // When the bottom row exists, a selected fade button counts as a modification alongside
        // any changed seek bar; without it only the seek bars are checked.
        if (bottomHolder != null) {
            if (isModified() || bottomHolder.fadeInBtn.isSelected() || bottomHolder.fadeOutBtn.isSelected()) {
                bottomModified = true;
            }
        } else {
            if (isModified()) {
                seekbarModified = true;
            }
        }
    }

    public interface Refresher {
    }
}

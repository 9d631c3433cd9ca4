/*
 * Shows a bottom sheet with a four-column grid of six AI tool cards and reports the chosen tool to
 * the host Activity. The host is captured in onAttach only if it implements OnAiToolClickListener,
 * and released in onDetach. Tapping a card passes that tool's integer type to the host, then
 * dismisses the sheet. onStart opens the sheet fully expanded, with the Material container's
 * background cleared.
 */
package mobi.alriro.collagequick.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;

public class AiToolsBottomSheetFragment extends BottomSheetDialogFragment {

    public static final String TAG = "AiToolsBottomSheet";
    /**
     * Tool type codes, 1 through 6, sent to onAiToolSelected; each one is paired with an icon and
     * a title in buildTools.
     */
    public static final int TOOL_ART_EFFECT = 1;
    public static final int TOOL_ENHANCE = 2;
    public static final int TOOL_LOW_LIGHT = 3;
    public static final int TOOL_AI_COLLAGE = 4;
    public static final int TOOL_REMOVE_BG = 5;
    public static final int TOOL_CARTOON = 6;

    /**
     * Null when the host does not implement the interface; a tap then only dismisses the sheet and
     * reports nothing.
     */
    private OnAiToolClickListener onAiToolClickListener;

    /**
     * Implemented by the host Activity to receive one of the TOOL_ constants.
     */
    public interface OnAiToolClickListener {
        void onAiToolSelected(int toolType);
    }

    public static AiToolsBottomSheetFragment newInstance() {
        return new AiToolsBottomSheetFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnAiToolClickListener) {
            onAiToolClickListener = (OnAiToolClickListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // The touch_outside view is looked up once the dialog is showing and is skipped if absent;
        // taps on it use dismissAllowingStateLoss, so closing does not throw after the host has
        // saved its state.
        dialog.setOnShowListener(d -> {
            View touchOutside = dialog.findViewById(R.id.touch_outside);
            if (touchOutside != null) {
                touchOutside.setOnClickListener(v -> dismissAllowingStateLoss());
            }
        });
        setCancelable(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ai_tools_bottom_sheet, container, false);
        ImageView ivClose = rootView.findViewById(R.id.iv_ai_tools_close);
        RecyclerView rvTools = rootView.findViewById(R.id.rv_ai_tools);

        ivClose.setOnClickListener(v -> dismissAllowingStateLoss());

        // Four columns, so the six tools fill one row of four and a second row of two.
        rvTools.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        // The selection is forwarded before dismissing, and the sheet closes even when no host
        // listener is attached.
        rvTools.setAdapter(new AiToolAdapter(buildTools(), tool -> {
            if (onAiToolClickListener != null) {
                onAiToolClickListener.onAiToolSelected(tool.type);
            }
            dismissAllowingStateLoss();
        }));

        return rootView;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no reference to an Activity it is no longer attached to.
        onAiToolClickListener = null;
        super.onDetach();
    }

    /**
     * List order is grid order, left to right and then top to bottom; each entry pairs a type
     * constant with its icon and title resources.
     */
    private List<AiToolItem> buildTools() {
        List<AiToolItem> list = new ArrayList<>();
        list.add(new AiToolItem(TOOL_ART_EFFECT, R.mipmap.ic_art_effect, R.string.art_effect));
        list.add(new AiToolItem(TOOL_ENHANCE, R.mipmap.ic_enhance, R.string.enhance));
        list.add(new AiToolItem(TOOL_LOW_LIGHT, R.mipmap.ic_light, R.string.low_light_boost));
        list.add(new AiToolItem(TOOL_AI_COLLAGE, R.mipmap.ic_ai_collage, R.string.ai_collage));
        list.add(new AiToolItem(TOOL_REMOVE_BG, R.mipmap.ic_remove_bg, R.string.ai_remove_bg));
        list.add(new AiToolItem(TOOL_CARTOON, R.mipmap.ic_catoon, R.string.cartoon));
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            // design_bottom_sheet is the Material container around the inflated layout; clearing
            // its background leaves only the layout's own drawing visible.
            View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                // Opens straight to full height; skipCollapsed makes a downward drag hide the
                // sheet instead of stopping at peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setDraggable(true);
            }
        }
    }

    /**
     * Static nested adapter with no reference to the fragment; clicks reach the fragment only
     * through the listener it receives.
     */
    private static class AiToolAdapter extends RecyclerView.Adapter<AiToolAdapter.AiToolViewHolder> {

        private final List<AiToolItem> items;
        private final OnAiToolItemClickListener listener;

        AiToolAdapter(List<AiToolItem> items, OnAiToolItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @NonNull
        @Override
        public AiToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ai_tool_card, parent, false);
            return new AiToolViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AiToolViewHolder holder, int position) {
            AiToolItem item = items.get(position);
            holder.imageView.setImageResource(item.imageRes);
            holder.titleView.setText(item.titleRes);
            // The listener is reset on every bind because holders are recycled, and the lambda
            // captures the item for this position.
            holder.cardView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onToolClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the card, icon and title views once per inflated item so binding avoids repeated
         * lookups.
         */
        static class AiToolViewHolder extends RecyclerView.ViewHolder {
            final CardView cardView;
            final ImageView imageView;
            final TextView titleView;

            AiToolViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_ai_tool);
                imageView = itemView.findViewById(R.id.iv_ai_tool);
                titleView = itemView.findViewById(R.id.tv_ai_tool_name);
            }
        }
    }

    /**
     * Internal callback that passes the whole item, kept apart from the public interface, which
     * exposes only the type code.
     */
    private interface OnAiToolItemClickListener {
        void onToolClick(AiToolItem item);
    }

    /**
     * Immutable pairing of a tool type code with its icon and title resource ids.
     */
    private static class AiToolItem {
        final int type;
        final int imageRes;
        final int titleRes;

        AiToolItem(int type, int imageRes, int titleRes) {
            this.type = type;
            this.imageRes = imageRes;
            this.titleRes = titleRes;
        }
    }
}

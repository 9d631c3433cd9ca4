/*
 * Builds a strip of aspect-ratio buttons by inflating view_layout_ratio into this FrameLayout and
 * adding one inflated item per Ratio entry to the ratio_ll container. The constructor flags pick
 * the entries: an optional Original entry comes first, followed by either a short list of five
 * (isScratchRatio) or the long list. Each RatioView pairs a Ratio with its item view. A tap on an
 * item reports its ScaleConfig to the listener, then deselects every other item and selects the
 * tapped one. The selectARatio overloads change the selection from outside without calling the
 * listener.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

import mobi.alriro.lib.collage.utils.ScaleConfig;

/**
 * A horizontal strip of aspect-ratio buttons with at most one selected at a time. A tap reports
 * the button's ScaleConfig to the listener.
 */
public class LayoutRatioLayout extends FrameLayout {

    /**
     * RatioViews in the same order as the entries built in iniView. Both the click handler and
     * selectARatio walk this list, so the first matching entry wins a lookup.
     */
    private List<RatioView> ratioViews = new ArrayList<>();

    private boolean isShowOriScale=false;

    /**
     * Both flags must be set before iniView runs, because iniView reads them to build the entry
     * list. The field initializer of isScratchRatio runs before this body, so the value assigned
     * here is the one that stays.
     */
    public LayoutRatioLayout(Context context,boolean isShowOriScale,boolean scratchRatio) {
        super(context);
        this.isShowOriScale=isShowOriScale;
        this.isScratchRatio=scratchRatio;
        iniView();
    }

    private boolean isScratchRatio=false;

    /**
     * The RatioView constructor already adds the item to parent, and setRatio then sizes and
     * labels it and wires its click handler.
     */
    private RatioView addRatioView(Ratio ratio,ViewGroup parent){
        RatioView ratioView = new RatioView(parent);
        return ratioView.setRatio(ratio);
    }

    private class RatioView{
       Ratio ratio;
       View item;
       boolean selected;
       View bg;
       ImageView icon;
       TextView remind;
       TextView name;

       RatioView(ViewGroup parent){
           LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

           // The item is inflated without a root, so it gets its layout params only from the
           // addView call at the end of this constructor.
           item = inflater.inflate(R.layout.item_layout_ratio,null,false);
           bg = item.findViewById(R.id.ratio_bg);
           icon=item.findViewById(R.id.icon);
           remind=item.findViewById(R.id.text);
           name=item.findViewById(R.id.name);
           // The 6dp left and right margins space neighbouring items apart, and Gravity.BOTTOM
           // lines up items of different heights along their bottom edge.
           LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
           layoutParams.gravity=Gravity.BOTTOM;
           layoutParams.leftMargin= DensityUtils.dpToPx(getContext(),6);
           layoutParams.rightMargin= DensityUtils.dpToPx(getContext(),6);
           layoutParams.bottomMargin= DensityUtils.dpToPx(getContext(),6);
           remind.setTypeface(CollageQuickApplication.BoldFont);
           name.setTypeface(CollageQuickApplication.MediumFont);
           parent.addView(item,layoutParams);
       }

       public boolean isSelected() {
           return selected;
       }

       /**
        * The background box keeps the entry's proportions: its width is widthDp in pixels and its
        * height is that width divided by the scale. For example, 100 px wide with a scale of 0.5
        * gives 100×200 px, and a scale above 1 gives a box wider than it is tall.
        */
       public RatioView setRatio(Ratio ratio ){
           this.ratio=ratio;
           float dpToPx = DensityUtils.dpToPx(getContext(), ratio.widthDp);
           float heightDp = dpToPx / ratio.scaleConfig.scale;
           FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)dpToPx, (int)heightDp);
           bg.setLayoutParams(layoutParams);

           name.setText(ratio.name);
           // An icon resource takes priority. Without one, a remind label such as "1in" is shown
           // instead. With neither, the icon gets a selector background sized to 35% of the box
           // and centred, so 60×80 px gives 21×28 px.
           if(ratio.iconId!=-1){
               icon.setImageResource(ratio.iconId);
           }else{

               if(ratio.remind!=null){
                   remind.setText(ratio.remind);
               }else{
                   icon.setBackgroundResource(R.drawable.shape_layout_ratio_icon_selector);
                   LayoutParams layoutParams1 = new LayoutParams((int)(dpToPx*0.35f), (int)(heightDp*0.35F));
                   layoutParams1.gravity= Gravity.CENTER;
                   icon.setLayoutParams(layoutParams1);
               }
           }

           // The listener hears about the tap before the selection changes. Clicks still update
           // the selection when no listener is set.
           item.setOnClickListener(v -> {
               if(listener!=null) {
                   listener.selectScaleType(ratio.scaleConfig);
               }
               for (RatioView ratioView : ratioViews){
                   if(ratioView!=this){
                       ratioView.setSelected(false);
                   }
               }
               setSelected(true);
           });

           return this;
       }

       /**
        * item.setSelected passes the state to the item's views, and the remind text switches
        * between a dark colour when selected and a light one otherwise.
        */
       public void setSelected(boolean selected) {
           this.selected = selected;
           item.setSelected(selected);
           remind.setTextColor(Color.parseColor(selected?"#2F3133":"#DFE0E0"));
       }
    }

    /**
     * Plain holder whose setters return this, so each entry is built in one chained expression.
     * iconId stays -1 until an icon is set, and setRatio treats -1 as having no icon.
     */
    private class Ratio {
        String name;
        ScaleConfig scaleConfig;
        float widthDp;
        String remind;
        int iconId=-1;

        public Ratio setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Ratio setName(String name) {
            this.name = name;
            return this;
        }

        public Ratio setRemind(String remind) {
            this.remind = remind;
            return this;
        }

        public Ratio setScale(ScaleConfig scaleConfig) {
            this.scaleConfig = scaleConfig;
            return this;
        }

        public Ratio setWidthDp(float widthDp) {
            this.widthDp = widthDp;
            return this;
        }
    }



    /**
     * Inflates the container, builds the entry list from the two flags, and adds one RatioView per
     * entry in list order.
     */
    private void iniView(){

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_layout_ratio, this, true);

        ViewGroup ratioLL=findViewById(R.id.ratio_ll);

        List<Ratio> ratioList=new ArrayList<>();
        if(isShowOriScale) {
            float oriDpWidth=42;
            ScaleConfig oribgScale = ScaleConfig.SCALE_BY_ORIGINAL;
            // The Original box uses the wider 70dp base when its scale is above 1, that is, when
            // the box would be wider than it is tall.
            if(oribgScale.scale>1){
                oriDpWidth=70;
            }
            ratioList.add(new Ratio().setName("Original").setWidthDp(oriDpWidth).setScale(ScaleConfig.SCALE_BY_ORIGINAL).setIconId(R.drawable.btn_ratio_ori_selector));
        }
        if(isScratchRatio){
            ratioList.add(new Ratio().setName("4:5").setWidthDp(53).setScale(ScaleConfig.SCALE_4_TO_5).setIconId(R.drawable.btn_ratio_ins_selector));
            ratioList.add(new Ratio().setName("Story").setWidthDp(42).setScale(ScaleConfig.SCALE_9_TO_16).setIconId(R.drawable.btn_ratio_ins_selector));
            ratioList.add(new Ratio().setName("2:3").setWidthDp(45).setScale(ScaleConfig.SCALE_2_TO_3).setIconId(R.drawable.btn_ratio_pintrest_selector));
            ratioList.add(new Ratio().setName("3:4").setWidthDp(45).setScale(ScaleConfig.SCALE_3_TO_4));
            ratioList.add(new Ratio().setName("3:5").setWidthDp(41).setScale(ScaleConfig.SCALE_3_TO_5));
        }else {
            ratioList.add(new Ratio().setName("1:1").setWidthDp(57).setScale(ScaleConfig.SCALE_1_TO_1).setIconId(R.drawable.btn_ratio_ins_selector));
            ratioList.add(new Ratio().setName("4:5").setWidthDp(53).setScale(ScaleConfig.SCALE_4_TO_5).setIconId(R.drawable.btn_ratio_ins_selector));
            ratioList.add(new Ratio().setName("Story").setWidthDp(42).setScale(ScaleConfig.SCALE_9_TO_16).setIconId(R.drawable.btn_ratio_ins_selector));
            ratioList.add(new Ratio().setName("16:9").setWidthDp(70).setScale(ScaleConfig.SCALE_16_TO_9).setIconId(R.drawable.btn_ratio_yt_selector));
            ratioList.add(new Ratio().setName("2:3").setWidthDp(45).setScale(ScaleConfig.SCALE_2_TO_3).setIconId(R.drawable.btn_ratio_pintrest_selector));
            ratioList.add(new Ratio().setName("3:2").setWidthDp(60).setScale(ScaleConfig.SCALE_3_TO_2));
            ratioList.add(new Ratio().setName("Profile").setWidthDp(57).setScale(ScaleConfig.SCALE_1_TO_1).setIconId(R.drawable.btn_ratio_facebook_selector));
            ratioList.add(new Ratio().setName("Cover").setWidthDp(70).setScale(ScaleConfig.SCALE_27_TO_10).setIconId(R.drawable.btn_ratio_facebook_selector));
            ratioList.add(new Ratio().setName("3:4").setWidthDp(45).setScale(ScaleConfig.SCALE_3_TO_4));
            ratioList.add(new Ratio().setName("4:3").setWidthDp(60).setScale(ScaleConfig.SCALE_4_TO_3));
            ratioList.add(new Ratio().setName("Card").setWidthDp(45).setScale(ScaleConfig.SCALE_5_TO_7));
            ratioList.add(new Ratio().setName("7:5").setWidthDp(60).setScale(ScaleConfig.SCALE_7_TO_5));
            ratioList.add(new Ratio().setName("3:5").setWidthDp(41).setScale(ScaleConfig.SCALE_3_TO_5));
            ratioList.add(new Ratio().setName("5:3").setWidthDp(60).setScale(ScaleConfig.SCALE_5_TO_3));
            ratioList.add(new Ratio().setName("2:1").setWidthDp(70).setScale(ScaleConfig.SCALE_2_TO_1));
            ratioList.add(new Ratio().setName("1:2").setWidthDp(35).setScale(ScaleConfig.SCALE_1_TO_2));
            ratioList.add(new Ratio().setName("Header").setWidthDp(72).setScale(ScaleConfig.SCALE_3_TO_1).setIconId(R.drawable.btn_ratio_twitter_selector));

            ratioList.add(new Ratio().setName("Poster").setWidthDp(70).setScale(ScaleConfig.SCALE_2_TO_1).setIconId(R.drawable.btn_ratio_twitter_selector));
            ratioList.add(new Ratio().setName("25:35").setWidthDp(41).setScale(ScaleConfig.SCALE_25_TO_35).setRemind("1in"));
            ratioList.add(new Ratio().setName("127:89").setWidthDp(60).setScale(ScaleConfig.SCALE_127_TO_89).setRemind("5in"));
            ratioList.add(new Ratio().setName("152:102").setWidthDp(60).setScale(ScaleConfig.SCALE_152_TO_102).setRemind("6in"));
            ratioList.add(new Ratio().setName("203:152").setWidthDp(60).setScale(ScaleConfig.SCALE_203_TO_152).setRemind("8in"));
        }

        // Each branch adds at least five entries, so ratioViews is never empty when it is read
        // just below.
        for(Ratio ratio:ratioList){
            ratioViews.add(addRatioView(ratio,ratioLL));
        }

        // The first item's left margin is raised from 6dp to 16dp after it was added. The posted
        // requestLayout makes the container measure again so the changed margin takes effect.
        ViewGroup.LayoutParams layoutParams = ratioViews.get(0).item.getLayoutParams();
        if(layoutParams instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams) layoutParams).leftMargin=DensityUtils.dpToPx(getContext(),16);
        }

        post(ratioLL::requestLayout);
    }

    /**
     * The match is by reference and the first match wins. Profile and 1:1 share SCALE_1_TO_1, so
     * passing it selects 1:1. With no match every item is deselected, and the listener is not
     * called in either case.
     */
    public void selectARatio(ScaleConfig scaleRatio){
       RatioView tRatioView=null;
       for(RatioView ratioView:ratioViews){
          if(ratioView.ratio.scaleConfig==scaleRatio){
              tRatioView=ratioView;
              break;
            }
        }
        for(RatioView ratioView:ratioViews){
            ratioView.setSelected(ratioView==tRatioView);
        }
    }

    /**
     * Matches a scale within 0.001 and selects the first such entry. Because 2:1 and Poster share
     * SCALE_2_TO_1, its scale selects 2:1. With no match every item is cleared.
     */
    public void selectARatio(float value){
        RatioView tRatioView=null;
        for(RatioView ratioView:ratioViews){
            if(Math.abs(ratioView.ratio.scaleConfig.scale-value)<0.001f){
                tRatioView=ratioView;
                break;
            }
        }
        for(RatioView ratioView:ratioViews){
            ratioView.setSelected(ratioView==tRatioView);
        }
    }

    /**
     * Only attribute index 0 is read, into isShowOriScale. isScratchRatio stays false, so this
     * constructor always builds the long list.
     */
    public LayoutRatioLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutRatioLayout);
        isShowOriScale=typedArray.getBoolean(0,false);
        typedArray.recycle();
        iniView();
    }

    public interface LayoutRatioListener{
           void selectScaleType(ScaleConfig scaleType);
    }

    /**
     * Stays null until setListener is called, and the click handler checks for null before using
     * it.
     */
    private LayoutRatioListener listener;

    public void setListener(LayoutRatioListener listener) {
        this.listener = listener;
    }
}

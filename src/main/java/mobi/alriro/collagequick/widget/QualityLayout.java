/*
 * An export-quality picker with three radio buttons, a title and a cancel button. On construction
 * it reads the stored size, checks the matching button and copies the value into the static
 * SysConfig.EXPORT_SIZE. Each later change is both persisted and copied there, so the two stay in
 * step. The content box is sized from the screen width.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DensityUtils;
import util.UnlockChecker;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class QualityLayout extends FrameLayout {
    public QualityLayout(@NonNull Context context) {
        this(context,null);
    }

    public QualityLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public QualityLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }
/**
 * A stored value of 0 falls back to LARGE; any other stored value is returned as read.
 */
private int getSize(){
    if (UnlockChecker.getInt(getContext(),"export_size","size")==0){
        return SysConfig.LARGE;
    }else {
        return UnlockChecker.getInt(getContext(),"export_size","size");
    }
}

    private void initLayout(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_quality,this,true);
        RadioGroup group=findViewById(R.id.group);
        RadioButton mini = findViewById(R.id.radio_mini);
        RadioButton middle = findViewById(R.id.radio_middle);
        RadioButton large = findViewById(R.id.radio_large);
        // Any value other than MINI or MIDDLE selects large, so an unknown stored value shows as
        // large.
        if (getSize()==SysConfig.MINI){
            mini.setChecked(true);
            // EXPORT_SIZE is set here so it matches the shown choice even if the user never
            // changes it.
            SysConfig.EXPORT_SIZE=SysConfig.MINI;
        }else {
            if (getSize()==SysConfig.MIDDLE){
                middle.setChecked(true);
                SysConfig.EXPORT_SIZE=SysConfig.MIDDLE;
            }else {
                large.setChecked(true);
                SysConfig.EXPORT_SIZE=SysConfig.LARGE;
            }
        }
        TextView cancel_btn= findViewById(R.id.btn_quality_cancel);
        TextView title_text= findViewById(R.id.title);
        cancel_btn.setTypeface(CollageQuickApplication.TextFont);
        title_text.setTypeface(CollageQuickApplication.TextFont);
        middle.setTypeface(CollageQuickApplication.TextFont);
        mini.setTypeface(CollageQuickApplication.TextFont);
        large.setTypeface(CollageQuickApplication.TextFont);
        // Any id other than middle or mini, including -1 when the group is cleared, saves LARGE.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId==middle.getId()){
                    saveSize(SysConfig.MIDDLE);
                    SysConfig.EXPORT_SIZE=SysConfig.MIDDLE;
                }else {
                    if (checkedId==mini.getId()){
                        saveSize(SysConfig.MINI);
                        SysConfig.EXPORT_SIZE=SysConfig.MINI;
                    }else {
                        saveSize(SysConfig.LARGE);
                        SysConfig.EXPORT_SIZE=SysConfig.LARGE;
                    }
                }
            }
        });
        LinearLayout content=findViewById(R.id.content);
        FrameLayout.LayoutParams layoutParams= (LayoutParams) content.getLayoutParams();
        // Example: on a 1080 px wide screen the width is (int) 749.52 = 749 and the height is
        // (int) (749 × 0.92) = 689.
        layoutParams.width=(int) (DensityUtils.getScreenWidth(getContext())*0.694f);
        layoutParams.height= (int) (layoutParams.width*0.92f);
        content.setLayoutParams(layoutParams);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.btn_quality_cancel).setOnClickListener(l);
    }

    private void saveSize(int size){
        UnlockChecker.putInt(getContext(),"export_size","size",size);
    }

}

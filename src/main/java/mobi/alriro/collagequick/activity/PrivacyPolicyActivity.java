package mobi.alriro.collagequick.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import util.StatusBarUtil;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * Privacy policy screen, opened from the settings and the Pro screen: the policy title above its
 * text on the same page as the terms of use, and back closes it.
 */
public class PrivacyPolicyActivity extends FragmentActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_use_policy);
        TextView tv_title0 = findViewById(R.id.tv_title0);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_content = findViewById(R.id.tv_content);
        CollageQuickApplication.setBoldFont(tv_title0);
        CollageQuickApplication.setBoldFont(tv_title);
        CollageQuickApplication.setMediumFont(tv_content);
        tv_title0.setText(R.string.privacy_policy);
        tv_title.setText(R.string.privacy_policy);
        tv_content.setText(R.string.privacy_policy_content);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout titleStatus = findViewById(R.id.status_bar);
        titleStatus.setVisibility(View.VISIBLE);
        titleStatus.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }
}

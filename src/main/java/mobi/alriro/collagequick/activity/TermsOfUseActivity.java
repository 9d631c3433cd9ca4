/*
 * Displays a static terms-of-use screen: it inflates the layout, applies bold and medium fonts,
 * fills both titles and the body from string resources and finishes when the back button is
 * tapped. setTitleLocation also reveals the status-bar view and pads it by the status bar height.
 */
package mobi.alriro.collagequick.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import util.StatusBarUtil;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class TermsOfUseActivity extends FragmentActivityTemplate {

    private TextView tv_title0;
    private TextView tv_title;
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_use_policy);
        tv_title0 = findViewById(R.id.tv_title0);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        // Views are looked up again by id instead of reusing the fields; both refer to the same
        // widgets.
        CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.tv_title0));
        CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.tv_title));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_content));
        tv_title0.setText(R.string.terms_of_use);
        tv_title.setText(R.string.terms_of_use);
        tv_content.setText(R.string.terms_of_use_content);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout titleStatus = findViewById(R.id.status_bar);
        titleStatus.setVisibility(View.VISIBLE);
        // Top padding equal to the status bar height keeps content inside this view below the
        // system bar; left, right and bottom padding are set to 0.
        titleStatus.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0);
    }
}

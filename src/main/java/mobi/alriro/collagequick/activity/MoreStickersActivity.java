/*
 * Lists sticker groups in a grid and opens StickerActivity for the tapped one. When it returns
 * with data and StickerData.stickers holds any stickers, ScrapBookActivity is started. The
 * "remove" intent extra, true by default, sets haveDiy, which is passed to SelectStickersAdapter.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import util.DensityUtil;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.widget.adapters.SelectStickersAdapter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.newsticker.activity.StickerActivity;

import pa.StickerData;

public class MoreStickersActivity extends FragmentActivityTemplate {

    /**
     * Request code that onActivityResult matches.
     */
    public static int STICKER_RESULT = 1;

    private GridView gridView;

    private boolean haveDiy = true;


    private SelectStickersAdapter selectStickersAdapter;

    private void iniActivity() {
        ((TextView) findViewById(R.id.title_stickers)).setTypeface(CollageQuickApplication.TextFont);
        findViewById(R.id.stickers_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.merge_view);
        selectStickersAdapter = new SelectStickersAdapter(CollageQuickApplication.context, haveDiy);
        gridView.setAdapter(selectStickersAdapter);
        int paddingInt;

        // Grid padding is 5 dp on all four sides on small screens and 10 dp otherwise.
        if(SysConfig.isMinScreen()){
            paddingInt = DensityUtil.dip2px(this, 5);
        } else {
            paddingInt = DensityUtil.dip2px(this, 10);
        }

        gridView.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreStickersActivity.this, StickerActivity.class);
                // Both the grid position and the adapter's sticker type for it are passed, so
                // StickerActivity knows which group was tapped.
                intent.putExtra("stickerIndex", position);

                intent.putExtra("StickerTypeEnum", selectStickersAdapter.getStickerTypeEnum(position));

                startActivityForResult(intent, STICKER_RESULT);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result code is not checked: any returned Intent for this request triggers the check
        // on the shared sticker list.
        if (data != null) {
            if (requestCode == STICKER_RESULT) {

                List list = StickerData.stickers;
                if (list != null && list.size() > 0) {
                    startActivity(new Intent(MoreStickersActivity.this, ScrapBookActivity.class));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_stickers);
        // Read before iniActivity because the adapter is built there with this flag.
        haveDiy = getIntent().getBooleanExtra("remove", true);
        iniActivity();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets the adapter release what it holds before the references are dropped.
        if (selectStickersAdapter != null) {
            selectStickersAdapter.onDestroy();
        }
        selectStickersAdapter = null;
        gridView.setAdapter(null);
        if (gridView != null) {
            gridView = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the grid each time the screen returns, for example after StickerActivity closes.
        if (selectStickersAdapter != null) {
            selectStickersAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows an editable hashtag message and, on copy, saves the edited text under
 * "tags_xml"/"copy_message_2", puts it on the clipboard and calls shareActivity.toInsImage().
 * getClipList separately keeps the app-wide history list CollageQuickApplication.stringList,
 * seeded from a stored map and the current clipboard. setShareActivity must be called before the
 * dialog is created; otherwise the stored message is never loaded and the copy button only
 * dismisses.
 */
package mobi.alriro.collagequick.share;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import util.UnlockChecker;

import java.util.HashMap;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * 分享复制页
 * 
 */
public class ShareCopyDialog extends Dialog{
	//标签默认内容
	private String defaultMessage = "@sample_studio #samplestudio #picoftheday #piccollage #samplecollage #photogrid #layout #tagsforlikes";
	private ShareActivity shareActivity;
	public ShareCopyDialog(Context context, int theme) {
		super(context, theme);
	}
	private View copyButton;
	public EditText editText;
	public View historyBtn;
	private HashMap<String, String> clipMap;

	/**
	 * Fills the shared list from the stored "clip" map only when the list is empty, reading keys
	 * "0", "1", ... up to the map size. A clipboard text containing the marker tag moves to the
	 * front: with [a,b,c,d,e] and clipboard c, index 4 is dropped to give [a,b,c,d], c is removed
	 * to give [a,b,d], and c is inserted to give [c,a,b,d]. defaultMessage is added only when the
	 * clipboard has no text and the list is still empty; it holds the stored message only after
	 * onCreate has run.
	 */
	public void getClipList() {
		if(CollageQuickApplication.stringList.size() == 0 ){
			clipMap = (HashMap<String, String>) UnlockChecker.getMap(getContext(), "clip");
			for(int i = 0; i < clipMap.size() ; i++){
				CollageQuickApplication.stringList.add(i,clipMap.get(String.valueOf(i)));
			}
		}
		String clipbordHistory = getClipbordHistory();
		if(clipbordHistory != null){
			if( clipbordHistory.indexOf("@sample_studio") != -1 ){
				if(CollageQuickApplication.stringList.size() >= 5) {
					CollageQuickApplication.stringList.remove(4);
				}
				CollageQuickApplication.stringList.remove(clipbordHistory);
				CollageQuickApplication.stringList.add(0,clipbordHistory);
			}

		}else{
			if(CollageQuickApplication.stringList.size() == 0){
				CollageQuickApplication.stringList.add(defaultMessage);
			}
		}

	}

	/**
	 * Returns the text of the first clip item, or null when there is no primary clip or that item
	 * has no text.
	 */
	public String getClipbordHistory(){
		ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = cmb.getPrimaryClip();
		if (clipData != null) {
			ClipData.Item item = clipData.getItemAt(0);
			if(item.getText() != null){
				return  item.getText().toString();
			}
		}
		return null;
	}

	public ShareActivity getShareActivity() {
		return shareActivity;
	}

	public void setShareActivity(ShareActivity shareActivity) {
		this.shareActivity = shareActivity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_share_copy);
		copyButton = findViewById(R.id.copy_button);
		historyBtn = findViewById(R.id.btn_clipHistory);

		editText = (EditText) findViewById(R.id.copy_edit_text);
		// A stored message replaces the built-in default; when none is stored, the default is
		// written so that later openings read it back.
		if(shareActivity != null) {
			String meessage =  UnlockChecker.getString(shareActivity, "tags_xml", "copy_message_2");
			if(meessage != null) {
				defaultMessage = meessage;
			} else {
				UnlockChecker.putString(shareActivity, "tags_xml", "copy_message_2", defaultMessage);
			}
		}
		CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.tv_get_more_like));
		CollageQuickApplication.setMediumFont(editText);
		CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.copy_button));
		CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.txt_history));
		editText.setText(defaultMessage);
		// Places the cursor after the last character of the message.
		editText.setSelection(defaultMessage.length());
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(11)
			public void onClick(View v) {
				try {
					if(shareActivity != null) {
						// Persisting the edited text first means the next opening of the dialog
						// shows this version instead of the default.
						UnlockChecker.putString(shareActivity, "tags_xml", "copy_message_2", editText.getText().toString());
						ClipboardManager clipboard = (ClipboardManager) shareActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("share_ins", editText.getText().toString());
						clipboard.setPrimaryClip(clip);
						shareActivity.toInsImage();
					}
					// dismiss sits inside the try, so an exception thrown earlier leaves the
					// dialog open.
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		historyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
	
}

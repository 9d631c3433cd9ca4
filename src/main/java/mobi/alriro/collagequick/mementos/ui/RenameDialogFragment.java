/*
 * Lets the user edit a name in an alert dialog and hands confirmation to a caller-supplied
 * listener. onCreateDialog inflates dialog_rename, fills the field from name, enforces a
 * 40-character limit through FormTextChange, and wires cancel and submit. onStart then sizes the
 * window, and onAttach schedules the keyboard to open shortly after. The typed text is not passed
 * to the listener, which can read the public editText field. Submit closes the dialog only when
 * the listener returns true.
 */
package mobi.alriro.collagequick.mementos.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import mobi.alriro.collagequick.R;

import util.DensityUtils;

public class RenameDialogFragment<T> extends DialogFragment {

    private static final String TAG = "RenameDialogFragment";
    public EditText editText;
    T draft, videoItemInfo;
    Object object;
    String name;
    RenameDialogListener listener;
    TextView maxNum, currentNum;
    TextView tv_cancel, tv_submit;

    public RenameDialogFragment() {
    }

    public RenameDialogFragment(T draft, T videoItemInfo, String name) {
        this.draft = draft;
        this.videoItemInfo = videoItemInfo;
        this.name = name;
    }


    public RenameDialogFragment(T object, String name) {
        this.object = object;
        this.name = name;
    }

    public interface RenameDialogListener<T> {
        boolean onDialogPositiveClick(DialogFragment dialogFragment, T projectDraftX, T videoInfo);

        boolean onDialogPositiveClick(DialogFragment dialogFragment, T projectDraftX);
    }

    private void showKeyBoard() {
        // The runnable reads editText when it fires 300 ms later, so it depends on onCreateDialog
        // having assigned the field by then. toggleSoftInput shows the keyboard if it is hidden.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                //请求获取焦点
                editText.requestFocus();
                //选中全部文字
                editText.setSelectAllOnFocus(true);
                editText.selectAll();
                //调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        }, 300);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        showKeyBoard();
    }

    @SuppressLint("ResourceType")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alarmView = inflater.inflate(R.layout.dialog_rename, null);
        maxNum = alarmView.findViewById(R.id.maxNum);
        currentNum = alarmView.findViewById(R.id.currentNum);
        editText = alarmView.findViewById(R.id.edit_text);
        tv_cancel = alarmView.findViewById(R.id.tv_cancel);
        tv_submit = alarmView.findViewById(R.id.tv_submit);
        if (!TextUtils.isEmpty(name)) {
            // Text from "Modified" onward is dropped, so a name of "Trip Modified 2" puts "Trip "
            // in the field, trailing space included. With a null or empty name the field stays
            // empty and the counter keeps whatever the layout gives it.
            if (name.contains("Modified")) {
                editText.setText(name.substring(0, name.indexOf("Modified")));
            } else {
                editText.setText(name);
            }
            currentNum.setText(editText.getText().length() + "");
        }
        maxNum.setText("40");
        editText.addTextChangedListener(new RenameDialogFragment.FormTextChange(40));//添加监听

        builder.setView(alarmView);


        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_draft_bg);

        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        tv_submit.setOnClickListener(v -> {

            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                if (listener != null) {
                    // A non-null object means the two-argument constructor was used, and the
                    // two-argument callback receives it. Otherwise draft and videoItemInfo go to
                    // the three-argument callback; both are null if the no-argument constructor
                    // was used. A false return keeps the dialog open.
                    if (object != null ? listener.onDialogPositiveClick(RenameDialogFragment.this, object)
                            : listener.onDialogPositiveClick(RenameDialogFragment.this, draft, videoItemInfo)) {
                        dialog.dismiss();
                    }
                }
            } else {
                Toast.makeText(getActivity(), "名称不能为空!", Toast.LENGTH_SHORT).show();
            }

        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs after onCreateDialog has built the dialog and fixes its window at 300 by 180
            // dp.
            dialog.getWindow().setLayout(DensityUtils.dp(getContext(), 300), DensityUtils.dp(getContext(), 180));
        }
    }

    class FormTextChange implements TextWatcher {
        int maxNum;
        /**
         * start and count hold the position and length of the latest insertion, which
         * onTextChanged records just before afterTextChanged runs.
         */
        int start = 0;
        int count = 0;

        public FormTextChange(int maxNum) {
            this.maxNum = maxNum;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * The counter set first shows the untrimmed length, but the delete below re-enters this
         * method and resets it to the trimmed length.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void afterTextChanged(Editable s) {
            //实时显示已输入的字数
            currentNum.setText(s.length() + "");

            // For example, with 38 characters, pasting 5 at index 10 gives start 10, count 5 and
            // length 43. Then num is 3 and del is 3, so indexes 12 to 14 of the paste are removed,
            // leaving 40.
            if (s.length() > maxNum) {
                int num = s.length() - maxNum;//超出上限的字数

                // At most the inserted characters are removed. The delete fires the watcher again
                // with no insertion, so no further deletion happens.
                int del = Math.min(num, count);
                if (del > 0) {
                    s.delete(start + count - del, start + count);  //删除多出的字符
                }

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;

        }

    }

    public void setListener(RenameDialogListener listener) {
        this.listener = listener;
    }
}

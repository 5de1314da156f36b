/*
 * Reads and writes a text value through DevSDK.getPast and DevSDK.setPast, and lets the user edit
 * that value in a text field, copy it to this device's clipboard, or clear the field. onCreateView
 * binds the views, routes four buttons and the refresh link to onClick, and fetches the current
 * text at once. getData and setData each show a full-screen loading dialog and hide it in their
 * DevSDK callback. A fetched text fills the edit field, and a failed call shows the empty panel
 * with the returned message.
 */
package com.ixbenex.xiaadbtool.Dev.Fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenex.xiaadbtool.AD.OnBasicListener;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.R;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.LoadingDialog;

public class Fragment_Past extends Fragment implements View.OnClickListener {
    private static final String TAG = "TransferFragment";
    TextView mIdTip;
    TextView mIdRefresh;
    LinearLayout mIdEmpty;
    LinearLayout mIdMainScreen;
    EditText mIdEditText;
    ImageView mBtCopy;
    TextView mBtGetPast;
    TextView mBtSetPast;
    ImageView mBtClear;
    private View mView;
    private Context mContext;

    /**
     * mContext is set only here. It is passed to the loading dialogs and, from onClick, to
     * setCopyText for the clipboard service.
     */
    public Fragment_Past(Context context) {
        this.mContext = context;
    }

    public Fragment_Past() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused by a later onCreateView, and its click listeners
        // are registered again each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_paste, container, false);
        }
        mIdTip = mView.findViewById(R.id.id_tip);
        mIdRefresh = mView.findViewById(R.id.id_refresh);
        mIdEmpty = mView.findViewById(R.id.id_empty);
        mIdEditText = mView.findViewById(R.id.id_edit_text);
        mBtCopy = mView.findViewById(R.id.bt_copy);
        mBtClear = mView.findViewById(R.id.bt_clear);
        mBtGetPast = mView.findViewById(R.id.bt_get_past);
        mBtSetPast = mView.findViewById(R.id.bt_set_past);
        mIdMainScreen = mView.findViewById(R.id.id_main_screen);
        //添加点击事件
        mIdRefresh.setOnClickListener(this);
        mBtCopy.setOnClickListener(this);
        mBtClear.setOnClickListener(this);
        mBtGetPast.setOnClickListener(this);
        mBtSetPast.setOnClickListener(this);
        getData();
        return mView;
    }

    private void getData() {
        // The dialog is shown before the request and hidden in the callback whether the call
        // succeeds or fails.
        LoadingDialog.show(mContext, LoadingDialog.DialogType.FULL, true);
        DevSDK.getInstance().getPast(new OnBasicListener() {
            @Override
            public void result(boolean success, String msg) {
                // The loading dialog is hidden first; a result that arrives while the fragment
                // is not visible then returns before touching the views.
                LoadingDialog.hidden();
                if (!isVisible()) {
                    return;
                }
                if (success) {
                    ToastUtil.success("获取成功！");
                    mIdEmpty.setVisibility(View.GONE);
                    // Concatenating with an empty string turns a null message into the text "null"
                    // instead of passing null to setText.
                    mIdEditText.setText("" + msg);
                } else {
                    // On failure the edit field keeps its current text, and the panel shows the
                    // message from DevSDK.
                    mIdEmpty.setVisibility(View.VISIBLE);
                    mIdTip.setText(msg);
                }
            }
        });
    }

    /**
     * text is already trimmed and non-empty; onClick rejects empty input before calling
     * this.
     */
    private void setData(String text) {
        LoadingDialog.show(mContext, LoadingDialog.DialogType.FULL, true);
        // On success only the empty panel is hidden and a toast shown. The edit field keeps the
        // text that was sent.
        DevSDK.getInstance().setPast(text, new OnBasicListener() {
            @Override
            public void result(boolean success, String msg) {
                LoadingDialog.hidden();
                if (success) {
                    mIdEmpty.setVisibility(View.GONE);
                    ToastUtil.success("设置成功");
                } else {
                    mIdEmpty.setVisibility(View.VISIBLE);
                    mIdTip.setText(msg);
                }

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Puts the text on the system clipboard as plain text with the label "Label". Any exception,
     * such as one from a missing service, is printed and no toast appears.
     */
    public void setCopyText(Context context, String text) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", text);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtil.success("已复制到剪切板！");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The fetch button and the refresh link share this branch and both reload the text
            // from DevSDK.
            case R.id.bt_get_past:
            case R.id.id_refresh:
                getData();
                break;
            case R.id.bt_set_past: {
                // The text is trimmed first, so whitespace-only input counts as empty and the
                // value sent has no outer spaces.
                String s = mIdEditText.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.warning("内容不能为空！");
                } else {
                    setData(s);
                }
                break;
            }
            case R.id.bt_copy: {
                // Copying uses the same trimmed text as sending, and an empty field only produces
                // a warning.
                String s = mIdEditText.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.warning("剪切板内容为空！");
                } else {
                    //复制内容
                    setCopyText(mContext, s);
                }
                break;
            }
            case R.id.bt_clear: {
                // Clears the local field only. Nothing is sent to DevSDK until the set button is
                // pressed.
                mIdEditText.setText("");
                break;
            }
        }


    }
}

/*
 * Builds and shows the app's dialogs: a text-input sheet, bottom menus in grid or list form, a
 * confirm dialog, a full-screen image preview with save and share, and a loading dialog with
 * progress. Each one goes through a static create*Dailog factory. The factory sets up the window
 * (no title, gravity, size, soft-input mode) and calls show() before returning, so callers only
 * look up views and attach listeners. When the context is a MyApp instance, the window becomes an
 * overlay type after a permission check. The menu, confirm, image and loading dialogs each keep
 * their current dialog in a field. A new request dismisses the one still showing, and click
 * handlers dismiss through that field. The loading dialog must be opened with loading_show before
 * loading_progress or loading_hide do anything.
 */
package com.ixbenex.xiaadbtool.Util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.R;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.photoview.PhotoView;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyButtomView;

import java.io.File;
import java.util.List;

public class LayoutDialogUtil {
    private static Dialog dialogMenu;
    private static Dialog toastDialog;
    /**
     * There is only one instance, so the instance fields below (mDialogButtom, mLoadingDialog and
     * the progress views) are shared by every caller that goes through getInstance.
     */
    private static final LayoutDialogUtil ourInstance = new LayoutDialogUtil();

    public static LayoutDialogUtil getInstance() {
        return ourInstance;
    }

    private LayoutDialogUtil() {
    }

    /**
     * inputType goes straight to EditText.setInputType as an InputType flag set. Title and hint
     * are joined with "", so a null shows as the text "null". Non-empty text reaches mEditMethod
     * when the user confirms. If building the dialog throws, the stack trace is printed and no
     * callback ever fires.
     */
    public void edit(final Context mContext, final int inputType, final String mTitle, final String mHint, String mValue, final EditMethod mEditMethod) {
        try {
            final Dialog dialog = LayoutDialogUtil.createBottomDailog(mContext, R.layout.dialog_ky_edit, mContext instanceof MyApp);

            final EditText editText = dialog.findViewById(R.id.editText);
            MyButtomView myButtomView = dialog.findViewById(R.id.id_my_buttomview);

            editText.setInputType(inputType);
            myButtomView.setTitle(mTitle + "");
            editText.setHint(mHint + "");
            // Prefills the field and puts the cursor at the end: for "abc" the selection goes to
            // 3. A null or empty value leaves the field blank with only the hint.
            if (!TextUtils.isEmpty(mValue)) {
                editText.setText(mValue);
                editText.setSelection(mValue.length());
            }
            // Gives the field focus so the keyboard goes to it. createBottomDailog has already set
            // the window's soft-input mode to always visible.
            editText.setFocusable(true);
            editText.requestFocus();

            myButtomView.setOnItemClickListener(new MyButtomView.onItemClickListener() {
                @Override
                public void onCancelClick(View cancelView) {
                    dialog.dismiss();
                }

                @Override
                public void onSureClick(View sureView) {
                    // The dialog closes before the check. Empty input therefore closes the sheet,
                    // shows a warning toast and skips the callback, and the caller must open it
                    // again to retry.
                    dialog.dismiss();
                    String str = editText.getText().toString();

                    if (TextUtils.isEmpty(str)) {
                        ToastUtil.warning("内容不能为空");
                    } else {
                        if (mEditMethod != null) {
                            mEditMethod.edit(str);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the entered text, which is never empty when it arrives from edit.
     */
    public interface EditMethod {
        void edit(String value);
    }

    public interface EditDelayMethod {
        void edit(int delayTime, boolean isControlled);
    }

    public interface EditUserNameMethod {
        void edit(String UserName, String pwd);
    }


    //======================================自定义菜单============================================
    public static class MenuBean {
        private int img;
        private String name;
        private String detail;

        public MenuBean(int img, String name, String detail) {
            this.img = img;
            this.name = name;
            this.detail = detail;
        }

        public int getImg() {
            return img;
        }

        public void setImg(int img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }

    /**
     * flag is the zero-based position of the tapped row. buttomMenuListDialog also sends -1 when
     * its cancel button is pressed.
     */
    public interface OnMenuClickListener {
        void click(int flag);
    }

    /**
     * Holds the menu that is currently open. Both menu variants share this field, and their
     * adapters dismiss through it when a row is tapped.
     */
    private Dialog mDialogButtom;

    /**
     * Closes any menu that is still open, then opens a grid menu with one cell per bean. The
     * cancel button here only dismisses the menu; unlike the list variant, it does not call the
     * listener.
     */
    public void buttomMenuDialog(Context mContext, List<MenuBean> listBean, final OnMenuClickListener mOnMenuClickListener, boolean isDetailRed) {
        if (mDialogButtom != null && mDialogButtom.isShowing()) {
            mDialogButtom.dismiss();
        }
        mDialogButtom = LayoutDialogUtil.createBottomDailog(mContext, R.layout.dialog_chose_method, mContext instanceof MyApp);

        GridView gridView = mDialogButtom.findViewById(R.id.id_gridview);
        TextView tvCancel = mDialogButtom.findViewById(R.id.id_cancel);

        //填充数据
        // isDetailRed is stored by the adapter but getView never reads it.
        gridView.setAdapter(new MenuAdapter(mContext, listBean, mOnMenuClickListener, isDetailRed));

        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogButtom.dismiss();
            }
        });
    }

    /**
     * An inner (non-static) class so that row clicks can reach the owning instance's
     * mDialogButtom.
     */
    public class MenuAdapter extends BaseAdapter {
        Context mContext;
        List<MenuBean> mList;
        OnMenuClickListener mOnMenuClickListener;
        boolean mIsDetailRed;

        public MenuAdapter(Context mContext, List<MenuBean> mList, OnMenuClickListener mOnMenuClickListener, boolean isDetailRed) {
            this.mContext = mContext;
            this.mList = mList;
            this.mOnMenuClickListener = mOnMenuClickListener;
            mIsDetailRed = isDetailRed;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int postion, View view, ViewGroup viewGroup) {
            // The recycled view argument is not used; every call inflates a fresh row from the
            // layout.
            View rowView = View.inflate(mContext, R.layout.skv_bottom_menu, null);
            TextView tvName = rowView.findViewById(R.id.id_name);
            TextView tvDetail = rowView.findViewById(R.id.id_detail);
            ImageView img = rowView.findViewById(R.id.id_img);

            //数据
            MenuBean bean = mList.get(postion);
            String detailStr = bean.getDetail();
            // A null or empty detail makes the text INVISIBLE, so it still takes up its space. A
            // missing image (below) uses GONE, so it takes up none.
            if (TextUtils.isEmpty(detailStr)) {
                tvDetail.setText("");
                tvDetail.setVisibility(View.INVISIBLE);
            } else {
                tvDetail.setText(detailStr);
                tvDetail.setVisibility(View.VISIBLE);
            }
            tvName.setText(bean.getName() + "");
            int imgSrc = bean.getImg();
            // An id of 0 means no icon. Any other id is loaded by Glide through MyApp's context,
            // and a load failure is printed without affecting the row.
            if (imgSrc == 0) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                try {
                    Glide.with(MyApp.getContext()).load(imgSrc).into(img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The tap closes the menu first, then reports the row's position, for example 2 for
            // the third bean.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    //取消弹框
                    mDialogButtom.dismiss();
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.click(postion);
                    }
                }
            });

            return rowView;
        }
    }

    //list版
    public void buttomMenuListDialog(Context mContext, boolean isCancle, List<MenuBean> listBean, final OnMenuClickListener mOnMenuClickListener, boolean isDetailRed) {
        if (mDialogButtom != null && mDialogButtom.isShowing()) {
            mDialogButtom.dismiss();
        }
        mDialogButtom = LayoutDialogUtil.createBottomDailog(mContext, R.layout.dialog_chose_list, mContext instanceof MyApp);
        mDialogButtom.setCancelable(isCancle);
        ListView listView = mDialogButtom.findViewById(R.id.id_listview);
        TextView tvCancel = mDialogButtom.findViewById(R.id.id_cancel);

        //填充数据
        listView.setAdapter(new MenuListAdapter(mContext, listBean, mOnMenuClickListener, isDetailRed));

        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogButtom.dismiss();
                if (mOnMenuClickListener != null) {
                    mOnMenuClickListener.click(-1);
                }
            }
        });
    }

    /**
     * Builds list rows that show only the bean's name.
     */
    public class MenuListAdapter extends BaseAdapter {
        Context mContext;
        List<MenuBean> mList;
        OnMenuClickListener mOnMenuClickListener;
        boolean mIsDetailRed;

        public MenuListAdapter(Context mContext, List<MenuBean> mList, OnMenuClickListener mOnMenuClickListener, boolean isDetailRed) {
            this.mContext = mContext;
            this.mList = mList;
            this.mOnMenuClickListener = mOnMenuClickListener;
            mIsDetailRed = isDetailRed;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int postion, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and takes the text from mList at the given position.
            View rowView = View.inflate(mContext, R.layout.skv_bottom_list, null);
            TextView tvName = rowView.findViewById(R.id.id_name);

            //数据
            MenuBean bean = mList.get(postion);
            tvName.setText(bean.getName() + "");
            bean.getImg();
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    //取消弹框
                    mDialogButtom.dismiss();
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.click(postion);
                    }
                }
            });

            return rowView;
        }
    }

    //公共对话框======================================================================================
    //默认对话框
    public static Dialog createDailog(Context mContext, @LayoutRes int mResId) {
        // A centered dialog that wraps its content, uses the default theme and the dialog_bg
        // background, and is never an overlay. On any error the stack trace is printed, and the
        // Dialog is still returned, possibly not showing.
        Dialog mDialog = new Dialog(mContext);

        try {
            // Window features must be requested before setContentView; Android rejects a feature
            // request once content has been added.
            Window mWindow = null;

            //去掉标题
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //设置布局
            mDialog.setContentView(mResId);

            //设置窗口样式
            mWindow = mDialog.getWindow();

            //设置软键盘模式--保持不变
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

            //设置背景
            mWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);

            //声明一个窗体属性对象
            WindowManager.LayoutParams p = mWindow.getAttributes();

            //设置窗口的对齐方式
            mWindow.setGravity(Gravity.CENTER);

            // Wrap-content in both directions, so the layout decides the dialog's size.
            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;

            //设置窗体的属性
            mWindow.setAttributes(p);

            //对话框应该在创建出来时显示
            mDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller always gets a non-null Dialog, even when setup failed partway.
        return mDialog;
    }

    //系统对话框
    public static Dialog createSysDailog(Context mContext, @LayoutRes int mResId) {
        // Always an overlay window, whatever the context. If the overlay check fails, it shows a
        // toast and calls YYPerUtils.openOp(), then goes on building the dialog without waiting
        // for the user's choice.
        Dialog mDialog = new Dialog(mContext);
        if (!YYPerUtils.hasOp()) {
            ToastUtil.warning("请先打开悬浮权限！");
            YYPerUtils.openOp();
        }

        try {
            Window mWindow = null;

            //去掉标题
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //设置布局
            mDialog.setContentView(mResId);

            //设置窗口样式
            mWindow = mDialog.getWindow();

            //设置软键盘模式--保持不变
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

            //设置背景
            mWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);

            //声明一个窗体属性对象
            WindowManager.LayoutParams p = mWindow.getAttributes();

            //设置窗口的对齐方式
            mWindow.setGravity(Gravity.CENTER);

            // From Android 8.0 (O) on, apps must use TYPE_APPLICATION_OVERLAY for windows over
            // other apps; TYPE_SYSTEM_ALERT is kept for older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);//8.0 全局
            } else {
                mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;

            //设置窗体的属性
            mWindow.setAttributes(p);

            //对话框应该在创建出来时显示
            mDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDialog;
    }


    /**
     * Same steps as createSysDailog; only the window background drawable differs.
     */
    public static Dialog createSysDailogNew(Context mContext, @LayoutRes int mResId) {
        Dialog mDialog = new Dialog(mContext);
        if (!YYPerUtils.hasOp()) {
            ToastUtil.warning("请先打开悬浮权限！");
            YYPerUtils.openOp();
        }

        try {
            Window mWindow = null;

            //去掉标题
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //设置布局
            mDialog.setContentView(mResId);

            //设置窗口样式
            mWindow = mDialog.getWindow();

            //设置软键盘模式--保持不变
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

            //设置背景
            mWindow.setBackgroundDrawableResource(R.drawable.whitebg_5dp_line);

            //声明一个窗体属性对象
            WindowManager.LayoutParams p = mWindow.getAttributes();

            //设置窗口的对齐方式
            mWindow.setGravity(Gravity.CENTER);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);//8.0 全局
            } else {
                mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;

            //设置窗体的属性
            mWindow.setAttributes(p);

            //对话框应该在创建出来时显示
            mDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDialog;
    }


    /**
     * 创建一个底部对话框对象
     */
    public static Dialog createBottomDailog(Context mContext, @LayoutRes int mResId, boolean isSys) {
        // A bottom sheet in ActionSheetDialogStyle. isSys chooses overlay mode, and the permission
        // check runs only in that mode. Callers in this class pass true when the context is a
        // MyApp instance.
        Dialog mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        if (isSys && !YYPerUtils.hasOp()) {
            ToastUtil.warning("请先打开悬浮权限！");
            YYPerUtils.openOp();
        }

        try {
            Window mWindow = null;

            //去掉标题
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //设置布局
            mDialog.setContentView(mResId);

            //设置窗口样式
            mWindow = mDialog.getWindow();

            //设置软键盘模式--保持不变
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

            //声明一个窗体属性对象
            WindowManager.LayoutParams p = mWindow.getAttributes();

            //设置窗口的对齐方式
            mWindow.setGravity(Gravity.BOTTOM);

            // Without isSys the window keeps its normal type and relies on the context's own
            // window.
            if (isSys) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);//8.0 全局
                } else {
                    mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }

            // Spans the full screen width, and the height follows the layout.
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;

            //设置窗体的属性
            mWindow.setAttributes(p);

            //对话框应该在创建出来时显示
            mDialog.show();
            // Runs once the dialog is shown. Clearing FLAG_ALT_FOCUSABLE_IM lets an input method
            // interact with the window, and ALWAYS_VISIBLE asks for the keyboard to appear.
            // Together these let the soft keyboard come up for fields such as edit's EditText.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDialog;
    }


    /**
     * 创建一个中间对话框对象
     */
    public static Dialog createCenterDailog(Context mContext, @LayoutRes int mResId, boolean isSys) {
        // Same as createBottomDailog, except the window is centered and wraps its content in both
        // directions; loading_show uses it.
        Dialog mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        if (isSys && !YYPerUtils.hasOp()) {
            ToastUtil.warning("请先打开悬浮权限！");
            YYPerUtils.openOp();
        }

        try {
            Window mWindow = null;

            //去掉标题
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //设置布局
            mDialog.setContentView(mResId);

            //设置窗口样式
            mWindow = mDialog.getWindow();

            //设置软键盘模式--保持不变
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

            //声明一个窗体属性对象
            WindowManager.LayoutParams p = mWindow.getAttributes();

            //设置窗口的对齐方式
            mWindow.setGravity(Gravity.CENTER);
            if (isSys) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);//8.0 全局
                } else {
                    mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }

            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;

            //设置窗体的属性
            mWindow.setAttributes(p);

            //对话框应该在创建出来时显示
            mDialog.show();
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDialog;
    }


    /**
     * 创建一个底部对话框对象 (全屏)
     */
    public static Dialog createBottomDailogMatchParent(Context mContext, @LayoutRes int mResId) {
        // A bottom dialog that fills the screen. Overlay mode is decided from the context itself:
        // a MyApp instance triggers both the permission check and the overlay type.
        Dialog mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        if ((mContext instanceof MyApp && !YYPerUtils.hasOp())) {
            ToastUtil.warning("请先打开悬浮权限！");
            YYPerUtils.openOp();
        }
        try {
            Window mWindow = null;

            //去掉标题
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //设置布局
            mDialog.setContentView(mResId);

            //设置窗口样式
            mWindow = mDialog.getWindow();

            //设置软键盘模式--保持不变
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

            //声明一个窗体属性对象
            WindowManager.LayoutParams p = mWindow.getAttributes();

            //设置窗口的对齐方式
            mWindow.setGravity(Gravity.BOTTOM);
            if (mContext instanceof MyApp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);//8.0 全局
                } else {
                    mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }

            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions, so the dialog fills the screen.
            p.height = WindowManager.LayoutParams.MATCH_PARENT;

            //设置窗体的属性
            mWindow.setAttributes(p);

            //对话框应该在创建出来时显示
            mDialog.show();
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDialog;
    }

    //=======================================================模态确认框===========================================================

    private static Dialog dialog;

    /**
     * Receives true for the right-hand button and false for the left-hand one.
     */
    public interface OnResultClickListener {
        void result(boolean isOk);
    }

    /**
     * Shows one confirm dialog at a time through the static field dialog. isCancel controls
     * whether back or an outside tap can close it, and closing it that way calls neither result.
     * leftTvStr and rightTvStr are the button labels. Any error while building is printed and
     * swallowed.
     */
    public static void showSureDialog(Context context, final boolean isCancel, String title, String content, boolean isSpecial, boolean centerHorizontal, String leftTvStr, String rightTvStr, final OnResultClickListener onResultClickListener) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A MyApp context gets an overlay window; any other context gets a normal bottom
            // sheet.
            if (context instanceof MyApp) {
                dialog = LayoutDialogUtil.createBottomDailog(context, R.layout.dialog_xy_sure, true);
            } else {
                dialog = LayoutDialogUtil.createBottomDailog(context, R.layout.dialog_xy_sure, false);
            }
            //是否可以取消
            dialog.setCancelable(isCancel);
            // The field lets go of a closed dialog (and its activity) unless a newer one took it.
            final Dialog shown = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dialog == shown) {
                        dialog = null;
                    }
                }
            });
            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            TextView id_content = dialog.findViewById(R.id.id_content);
            TextView tvCancel = dialog.findViewById(R.id.tv_cancel);//取消 左
            TextView tvSure = dialog.findViewById(R.id.tv_sure);

            tvTitle.setText(title);
            id_content.setText(content);
            // isSpecial turns the body text red, and centerHorizontal centers it. Both only apply
            // changes, so the layout's defaults stay when they are false.
            if (isSpecial) {
                id_content.setTextColor(Color.RED);
            }
            if (centerHorizontal) {
                id_content.setGravity(Gravity.CENTER);
            }
            tvCancel.setText(leftTvStr);
            tvSure.setText(rightTvStr);

            // The left button dismisses and reports false; the right button, below, dismisses and
            // reports true. Dismissing first means the callback may open the next dialog without
            // this one in the way.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (onResultClickListener != null) {
                        onResultClickListener.result(false);
                    }
                }
            });
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (onResultClickListener != null) {
                        onResultClickListener.result(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=======================================================图片对话框===========================================================

    private static Dialog dialogButtom;

    public interface OnImgMenuListener {
        void result(boolean isOk);
    }


    /**
     * @param context
     * @param imgPath 图片路径
     */
    public static void buttomImgDialog(Context context, final String imgPath) {
        // Replaces any image preview still showing with a full-screen one for the file at imgPath.
        // Building it has no try block, so an exception from URI creation reaches the caller.
        if (dialogButtom != null && dialogButtom.isShowing()) {
            dialogButtom.dismiss();
            dialogButtom = null;
        }
        dialogButtom = LayoutDialogUtil.createBottomDailogMatchParent(context, R.layout.dialog_show_img);

        //图片资源
        PhotoView photoView = dialogButtom.findViewById(R.id.id_photo_view);
        // On Android 7.0 (N) and later the preview uses a FileProvider content URI with the
        // authority packageName + ".fileprovider". A provider with that authority must cover the
        // path, or getUriForFile throws.
        Uri uri = Uri.fromFile(new File(imgPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(imgPath));
        }
        photoView.setImageURI(uri);

        //菜单
        LinearLayout bt_exit = dialogButtom.findViewById(R.id.bt_exit);
        LinearLayout bt_share = dialogButtom.findViewById(R.id.bt_share);
        LinearLayout bt_save = dialogButtom.findViewById(R.id.bt_save);

        //点击退出
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogButtom.dismiss();
            }
        });

        //保存到相册
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the preview, then adds the file to the gallery through noticSystem.
                dialogButtom.dismiss();
                //保存
                LayoutDialogUtil.noticSystem(imgPath);
            }
        });

        //分享
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares with MyApp's context, which makes shareImg add FLAG_ACTIVITY_NEW_TASK.
                dialogButtom.dismiss();
                //分享
                LayoutDialogUtil.shareImg(MyApp.getContext(), imgPath);
            }
        });
    }


    /**
     * 分享
     *
     * @param imgPath
     */
    public static void shareImg(Context context, String imgPath) {
        // Sends the image at imgPath through the system chooser. An empty or null path shows an
        // error toast instead, and any other failure is printed.
        try {
            if (!TextUtils.isEmpty(imgPath)) {
                //分享
                Uri uri = Uri.fromFile(new File(imgPath));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(imgPath));
                }
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                //设置分享内容的类型
                share_intent.setType("image/*");
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK. The flag is put on the chooser too, because the chooser
                // is the intent actually started.
                if (context instanceof MyApp) {
                    share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                //创建分享的Dialog
                share_intent = Intent.createChooser(share_intent, "分享到");
                if (context instanceof MyApp) {
                    share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(share_intent);
            } else {
                ToastUtil.err("分享失败！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 相册保存后通知系统刷新相册
     *
     * @param mediaPath
     */
    public static void noticSystem(String mediaPath) {
        // Copies the file into the MediaStore image collection, then broadcasts a media-scan
        // request and shows a success toast. Every step uses MyApp's context.
        try {
            File mediaFile = new File(mediaPath);
            //修改数据库
            try {
                // If the insert fails, an error toast is shown and the method returns early, so no
                // scan broadcast or success toast follows.
                MediaStore.Images.Media.insertImage(MyApp.getContext().getContentResolver(), mediaFile.getAbsolutePath(), mediaFile.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.err("保存失败！");
                return;
            }
            //通知系统去刷新调用媒体库
            Uri uri = Uri.fromFile(new File(mediaPath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(mediaPath));
            }
            // On N and later the scan request carries the same FileProvider content URI form used
            // elsewhere in this class.
            MyApp.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ToastUtil.success("已保存到系统相册");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++ 加载+++++++++++++++++++++++++++++++++++++++++++

    public interface OnCancelListener {
        /**
         * Called after the loading dialog's cancel button has closed it.
         */
        void oncancel();
    }

    /**
     * The current loading dialog and its progress views. loading_show sets them, and
     * loading_progress writes into them.
     */
    private Dialog mLoadingDialog;
    private TextView mProgressValue;
    private ProgressBar mProgress;

    /**
     * Replaces any loading dialog still showing with a new one centered on screen. It is not
     * cancelable, so back and outside taps are ignored and only the cancel button closes it. Any
     * error while building is printed.
     */
    public void loading_show(Context mContext, String msg, final OnCancelListener onCancelListener) {

        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
            mLoadingDialog = LayoutDialogUtil.createCenterDailog(mContext, R.layout.dialog_progressing, mContext instanceof MyApp);

            mLoadingDialog.setCancelable(false);

            TextView tvTitle = mLoadingDialog.findViewById(R.id.id_title);
            mProgressValue = mLoadingDialog.findViewById(R.id.id_progress_value);
            mProgress = mLoadingDialog.findViewById(R.id.id_progress);
            TextView tvCancel = mLoadingDialog.findViewById(R.id.tv_cancel);

            tvTitle.setText(msg);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingDialog.dismiss();
                    if (onCancelListener != null) {
                        onCancelListener.oncancel();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows value followed by "%" and moves the bar, so 42 gives "42%". The text is not
     * range-checked, but ProgressBar clamps the bar to its own limits. Before loading_show has
     * ever run, the views are null and nothing happens.
     */
    public void loading_progress(int value) {
        if (mProgressValue != null) {
            mProgressValue.setVisibility(View.VISIBLE);
            if (mProgressValue.getVisibility() == View.VISIBLE) {
                mProgressValue.setText(value + "%");
                mProgress.setProgress(value);
            }
        }
    }

    /**
     * Does nothing when no loading dialog is showing, so it can be called more than once.
     */
    public void loading_hide() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    private Dialog mDialogHelp;
    private Intent mIntent;
    private String mSearchName;
}

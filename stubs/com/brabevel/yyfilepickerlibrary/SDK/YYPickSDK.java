// Stand-in for the maker's yyfilepickerlibrary YYPickSDK (not served by any registry): a dialog of the files with given extensions under external storage; the user ticks up to max.
package com.brabevel.yyfilepickerlibrary.SDK;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class YYPickSDK {
    public interface OnPickListener {
        void result(boolean success, String msg, List<String> paths);
    }

    private static YYPickSDK sInstance;
    private Context mContext;

    /** The context given last is the one the dialog shows in (an activity). */
    public static synchronized YYPickSDK getInstance(Context context) {
        if (sInstance == null) sInstance = new YYPickSDK();
        sInstance.mContext = context;
        return sInstance;
    }

    public void choseFileList(final int max, final boolean cancelable, final OnPickListener listener, String... extensions) {
        final Context context = mContext;
        final Set<String> exts = new HashSet<>();
        for (String e : extensions) exts.add(e.toLowerCase(Locale.ROOT));
        final Handler main = new Handler(Looper.getMainLooper());
        // The storage walk runs off the main thread; the list is shown on it.
        new Thread(() -> {
            final List<File> found = new ArrayList<>();
            scan(Environment.getExternalStorageDirectory(), exts, found);
            found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            main.post(() -> show(context, max, cancelable, listener, found));
        }).start();
    }

    private static void scan(File dir, Set<String> exts, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (name.startsWith(".")) continue;
            int dot = name.lastIndexOf('.');
            if (f.isDirectory()) scan(f, exts, out);
            else if (dot > 0 && exts.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) out.add(f);
        }
    }

    private static void show(Context context, final int max, boolean cancelable, final OnPickListener listener, final List<File> files) {
        if (files.isEmpty()) {
            ToastUtil.warning("没有找到可选的文件");
            listener.result(false, "没有找到可选的文件", new ArrayList<>());
            return;
        }
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) names[i] = files.get(i).getName() + "\n" + files.get(i).getParent();
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(context).setTitle("选择文件（最多" + max + "个）").setCancelable(cancelable)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> {
                    int count = 0;
                    for (boolean c : checked) if (c) count++;
                    if (isChecked && count > max) {
                        checked[which] = false;
                        ((AlertDialog) d).getListView().setItemChecked(which, false);
                        ToastUtil.warning("最多选择" + max + "个文件");
                    }
                })
                .setOnCancelListener(d -> listener.result(false, "已取消", new ArrayList<>()))
                .setNegativeButton("取消", (d, w) -> listener.result(false, "已取消", new ArrayList<>()))
                .setPositiveButton("确定", (d, w) -> {
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) if (checked[i]) paths.add(files.get(i).getAbsolutePath());
                    listener.result(!paths.isEmpty(), paths.isEmpty() ? "未选择文件" : "", paths);
                }).show();
    }
}

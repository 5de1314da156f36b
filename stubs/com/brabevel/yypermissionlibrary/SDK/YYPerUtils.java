// Stand-in for the maker's yypermissionlibrary YYPerUtils (not served by any registry): storage permission request, overlay and battery-exemption checks, settings pages.
package com.brabevel.yypermissionlibrary.SDK;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.brabevel.yyviewsdklibrary.YYSDK;

public class YYPerUtils {
    private static Context ctx() {
        return YYSDK.getInstance().getContext();
    }

    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasSD() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : storagePermissions()) {
            if (ctx().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Reports at once when storage is granted; otherwise shows the reason, asks the system and reports the user's answer. */
    public static void sdThree(Context context, String reason, final OnPerListener listener) {
        if (hasSD()) {
            listener.result(true, "已授权");
            return;
        }
        if (!(context instanceof Activity)) {
            listener.result(false, "缺少存储权限");
            return;
        }
        final Activity activity = (Activity) context;
        new AlertDialog.Builder(activity).setTitle("权限申请").setMessage(reason).setCancelable(false)
                .setNegativeButton("取消", (d, w) -> listener.result(false, "用户拒绝了权限申请"))
                .setPositiveButton("去授权", (d, w) -> {
                    PerFragment fragment = new PerFragment();
                    fragment.mListener = listener;
                    activity.getFragmentManager().beginTransaction().add(fragment, "yy_per").commitAllowingStateLoss();
                }).show();
    }

    /** Headless fragment that makes the request and receives onRequestPermissionsResult for any activity. */
    public static class PerFragment extends android.app.Fragment {
        OnPerListener mListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mListener == null) {
                // Recreated by the system without its caller: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(storagePermissions(), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mListener == null) return;
            boolean granted = hasSD();
            mListener.result(granted, granted ? "已授权" : "用户拒绝了存储权限");
            mListener = null;
        }
    }

    /** Overlay (draw over other apps) permission. */
    public static boolean hasOp() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx());
    }

    public static void openOp() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            gotoSettingByPackName(ctx(), ctx().getPackageName());
        }
    }

    /** Running in the background: the app is exempt from battery optimisation. */
    public static boolean hasBgOp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        PowerManager pm = (PowerManager) ctx().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(ctx().getPackageName());
    }

    public static void gotoSettingByPackName(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

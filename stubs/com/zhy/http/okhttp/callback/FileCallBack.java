// Stand-in for zhy's okhttputils FileCallBack (not served by any registry): writes the response body to destDir/destName, reporting progress (0 to 1) on the main thread.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String mDestDir;
    private final String mDestName;

    public FileCallBack(String destDir, String destName) {
        mDestDir = destDir;
        mDestName = destName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        final long total = response.body().contentLength();
        File dir = new File(mDestDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, mDestName);
        byte[] buf = new byte[8192];
        long sum = 0;
        int shown = -1;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int len; (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                // Progress is posted only when its whole percentage changes and is 0 for an
                // unknown length, while okhttputils posts after every chunk.
                if ((int) (progress * 100) != shown) {
                    shown = (int) (progress * 100);
                    OkHttpUtils.getInstance().getDelivery().post(() -> inProgress(progress, total));
                }
            }
        }
        return file;
    }
}

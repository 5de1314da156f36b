/*
 * Wraps the HTTP API of a device server: each public method builds a request against the base
 * address in mIp, runs it asynchronously with OkHttpUtils and reports the outcome to a listener.
 * Paged list calls parse the response into an HttResBean envelope, then convert its PageResult
 * object list into typed beans by a Gson round-trip. File listings are reordered so that folders
 * come before files, each group sorted by Chinese collation. Every call except connectDev and
 * delFile reads mIp at call time, so it must be set first, and uploadFile chains setUploadPath
 * before its POST.
 */
package com.ixbenex.xiaadbtool.Dev;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixbenex.xiaadbtool.AD.OnBasicListener;
import com.ixbenex.xiaadbtool.Bean.HttResBean;
import com.ixbenex.xiaadbtool.Bean.PageResult;
import com.ixbenex.xiaadbtool.Bean.SQL.ApkBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ConnectBean;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBean;
import com.ixbenex.xiaadbtool.Bean.SQL.MusicBean;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBean;
import com.ixbenex.xiaadbtool.Bean.ScreenCutBean;
import com.ixbenex.xiaadbtool.HttpServer.ApiEnum;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.brabevel.yyviewsdklibrary.ArrayGson;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

/**
 * 设备系统接口操作
 */
public class DevSDK {

    private static final String TAG="DevSDK";

    /**
     * Base address (scheme, host and port) that is concatenated directly with endpoint paths, some
     * of which begin with "/"; it is shared static state read by every request builder here.
     */
    public static String mIp;
    public static String mSDPath;

    private DevSDK(){};

    /**
     * Eager singleton; the instance holds no state of its own, since the address lives in static
     * fields.
     */
    private static final DevSDK ourInstance = new DevSDK();

    public static DevSDK getInstance() {
        return ourInstance;
    }

    /**
     * 回调函数 已安装应用列表
     *
     */
    public interface OnAppListListener{
        /**
         * On a transport, parse or server-reported failure the methods below pass 0 for all three
         * counters and a null list; on success the counters are copied from the server's
         * PageResult.
         */
        void result(boolean isSuccess,String msg,int totalData,int nowPage,int totalPage, List<ApkBean> appList);
    }

    /**
     * 回调函数 图片列表
     *
     */
    public interface OnImageListListener {
        void result(boolean isSuccess, String msg, int totalData, int nowPage, int totalPage, List<ImageBean> imageList);
    }

    /**
     * 回调函数 视频列表
     *
     */
    public interface OnVideoListListener {
        void result(boolean isSuccess, String msg, int totalData, int nowPage, int totalPage, List<VideoBean> videoList);
    }

    /**
     * 回调函数 音乐列表
     *
     */
    public interface OnMusicListListener {
        void result(boolean isSuccess, String msg, int totalData, int nowPage, int totalPage, List<MusicBean> musicList);
    }

    /**
     * 回调函数 文件列表
     *
     */
    public interface OnFileListListener {
        void result(boolean isSuccess, String msg, int totalData, int nowPage, int totalPage, List<FileBean> fileList);
    }

    /**
     * 回调函数 截图
     *
     */
    public interface OnScreenCutListListener{
        /**
         * The bean is null on every failure path of getScreenCut.
         */
        void result(boolean isSuccess,String msg,ScreenCutBean bean);
    }

    /**
     * 回调函数 连接设备
     *
     */
    public interface OnConnectListListener{
        /**
         * The bean is null on every failure path; on success it may also be null if the response
         * body is empty, because Gson returns null for empty input instead of throwing.
         */
        void result(boolean isSuccess,String msg,ConnectBean bean);
    }

    /**
     * 获取应用列表信息
     * @param callBack
     */
    public void getAppList(int pagenum, final OnAppListListener callBack){
        // Requests one page of 20 entries; pagenum is sent as a decimal string. For example,
        // pagenum 2 asks for the 21st to 40th entries, assuming the server pages from 1.
        String url=mIp+ApiEnum.APP.getApi();
        LogUtil.d(TAG,"应用列表："+pagenum+"："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("pagenum",pagenum+"")
                .addParams("pagesize","20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The listener is notified before logging and the error toast, so a
                        // listener that throws would skip both.
                        if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("应用列表请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","应用列表："+response);
                        try {

                            // An empty body makes Gson return null, and the NullPointerException
                            // from isSuccess below is caught and reported as a failure with its
                            // message.
                            HttResBean httResBean= new Gson().fromJson(response,HttResBean.class);
                            if(httResBean.isSuccess()){
                                PageResult pageResult=httResBean.getData();
                                // getResList returns null when the object list cannot be converted
                                // to beans, and that null is still delivered with isSuccess true.
                                List<ApkBean> appList=getResList(pageResult, ApkBean.class);
                                if(callBack!=null) callBack.result(true,httResBean.getMsg(),pageResult.getTotalData(),pageResult.getNowPage(),pageResult.getTotalPage(),appList);
                            }else{
                                // The server's own message is passed through when it reports
                                // failure.
                                if(callBack!=null) callBack.result(false,httResBean.getMsg(),0,0,0,null);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        }
                    }
                });
    }

    /**
     * 获取图片文件列表
     * @param callBack
     */
    public void getImageList(int pagenum, final OnImageListListener callBack){
        // Same flow as getAppList, against the PNG endpoint, with a page size of 20 and its own
        // toast text.
        String url=mIp+ApiEnum.PNG.getApi();
        LogUtil.d("DevSDK","图片列表："+pagenum+"："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("pagenum",pagenum+"")
                .addParams("pagesize","20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("图片列表请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","图片列表："+response);
                        try {

                            HttResBean httResBean= new Gson().fromJson(response,HttResBean.class);
                            if(httResBean.isSuccess()){
                                PageResult pageResult=httResBean.getData();
                                List<ImageBean> imageList=getResList(pageResult, ImageBean.class);
                                if(callBack!=null) callBack.result(true,httResBean.getMsg(),pageResult.getTotalData(),pageResult.getNowPage(),pageResult.getTotalPage(),imageList);
                            }else{
                                if(callBack!=null) callBack.result(false,httResBean.getMsg(),0,0,0,null);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        }
                    }
                });
    }


    /**
     * 获取视频文件列表
     * @param callBack
     */
    public void getVideoList(int pagenum, final OnVideoListListener callBack){
        // Same flow as getAppList, against the VIDEO endpoint.
        String url=mIp+ApiEnum.VIDEO.getApi();
        LogUtil.d("DevSDK","视频列表："+pagenum+"："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("pagenum",pagenum+"")
                .addParams("pagesize","20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("视频列表请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","视频列表："+response);
                        try {

                            HttResBean httResBean= new Gson().fromJson(response,HttResBean.class);
                            if(httResBean.isSuccess()){
                                PageResult pageResult=httResBean.getData();
                                List<VideoBean> videoList=getResList(pageResult, VideoBean.class);
                                if(callBack!=null) callBack.result(true,httResBean.getMsg(),pageResult.getTotalData(),pageResult.getNowPage(),pageResult.getTotalPage(),videoList);
                            }else{
                                if(callBack!=null) callBack.result(false,httResBean.getMsg(),0,0,0,null);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        }
                    }
                });
    }

    /**
     * 获取音乐文件列表
     * @param callBack
     */
    public void getMusicList(int pagenum,final OnMusicListListener callBack){
        // Same flow as getAppList, against the MUSIC endpoint.
        String url=mIp+ApiEnum.MUSIC.getApi();
        LogUtil.d("DevSDK","音乐列表："+pagenum+"："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("pagenum",pagenum+"")
                .addParams("pagesize","20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("音乐列表请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","音乐列表："+response);
                        try {

                            HttResBean httResBean= new Gson().fromJson(response,HttResBean.class);
                            if(httResBean.isSuccess()){
                                PageResult pageResult=httResBean.getData();
                                List<MusicBean> musicList=getResList(pageResult, MusicBean.class);
                                if(callBack!=null) callBack.result(true,httResBean.getMsg(),pageResult.getTotalData(),pageResult.getNowPage(),pageResult.getTotalPage(),musicList);
                            }else{
                                if(callBack!=null) callBack.result(false,httResBean.getMsg(),0,0,0,null);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        }
                    }
                });
    }


    /**
     * 获取文档文件列表
     * @param callBack
     */
    public void getFileList(int pagenum,final OnFileListListener callBack){
        // Same flow as getAppList, against the DOC endpoint, but the page is reordered before
        // delivery.
        String url=mIp+ ApiEnum.DOC.getApi();
        LogUtil.d("DevSDK","文档列表："+pagenum+"："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("pagenum",pagenum+"")
                .addParams("pagesize","20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","文档列表："+response);
                        try {

                            HttResBean httResBean= new Gson().fromJson(response,HttResBean.class);
                            if(httResBean.isSuccess()){
                                PageResult pageResult=httResBean.getData();
                                List<FileBean> dataList=getResList( pageResult,FileBean.class);
                                // Sorting covers only this page of 20. If a page holds 3 folders,
                                // they take positions 0 to 2 and the files follow, while folders
                                // on other pages stay on those pages.
                                dataList=sortFileList(dataList);
                                if(callBack!=null)
                                    callBack.result(true,httResBean.getMsg(),pageResult.getTotalData(),pageResult.getNowPage(),pageResult.getTotalPage(),dataList);;
                            }else{
                                if(callBack!=null) callBack.result(false,httResBean.getMsg(),0,0,0,null);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        }
                    }
                });
    }


    /**
     * 获取SD卡子文件夹列表
     * @param callBack
     */
    public void getSDList(int pagenum, final OnFileListListener callBack){
        // Uses the SD endpoint with a page size of 1000, so one request usually returns the whole
        // listing, and the folders-first sort then covers all of it.
        String url=mIp+ ApiEnum.SD.getApi();
        LogUtil.d("DevSDK","文档列表："+pagenum+"："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("pagenum",pagenum+"")
                .addParams("pagesize","1000")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","文档列表："+response);
                        try {

                            HttResBean httResBean= new Gson().fromJson(response,HttResBean.class);
                            if(httResBean.isSuccess()){
                                PageResult pageResult=httResBean.getData();
                                List<FileBean> dataList=getResList( pageResult,FileBean.class);
                                dataList=sortFileList(dataList);
                                if(callBack!=null)
                                    callBack.result(true,httResBean.getMsg(),pageResult.getTotalData(),pageResult.getNowPage(),pageResult.getTotalPage(),dataList);;
                            }else{
                                if(callBack!=null) callBack.result(false,httResBean.getMsg(),0,0,0,null);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        }
                    }
                });
    }


    /**
     * 获取子文件夹列表
     * @param callBack
     */
    public void getFolderList(String path, final OnFileListListener callBack){
        // Uses a fixed path instead of ApiEnum. The body is a bare JSON array with no HttResBean
        // envelope, so the counters are always 0 and the message on success is empty.
        String url=mIp+ "/sdfolder";
        LogUtil.d("DevSDK","文档列表：："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("realpath",path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","文档列表："+response);
                        try {

                            ArrayGson gson=new ArrayGson();
                            // ArrayGson converts the raw array directly into FileBean items.
                            // Malformed JSON, or a body that is not an array, ends in the catch
                            // below.
                            List<FileBean> dataList=gson.fromJsonList(response,FileBean.class);
                            dataList=sortFileList(dataList);
                            if(callBack!=null)
                                callBack.result(true,"",0,0,0,dataList);

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage(),0,0,0,null);
                        }
                    }
                });
    }


    /**
     * 删除文件夹
     * @param callBack
     */
    public void delFolder(String path, final OnBasicListener callBack){
        // Success is decided by the raw body containing the text "成功", not by parsing JSON. Any
        // other body is handed back unchanged as the failure message.
        String url=mIp+"/delfolder";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("realpath",path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage());
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","文档列表："+response);
                        if(response.contains("成功")){
                            if(callBack!=null) callBack.result(true,"删除成功");
                        }else {
                            if(callBack!=null) callBack.result(false,response);
                        }
                    }
                });
    }

    /**
     * 删除文件
     * @param callBack
     */
    public void delFile(String url, final OnBasicListener callBack){
        // Unlike the other calls, this one takes a complete URL from the caller and does not use
        // mIp. Errors are neither logged nor toasted.
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // Uses the same substring test for "成功" as delFolder.
                        if(response.contains("成功")){
                            if(callBack!=null) callBack.result(true,"删除成功");
                        }else {
                            if(callBack!=null) callBack.result(false,response);
                        }
                    }
                });
    }


    /**
     * 新建文件夹
     * @param callBack
     */
    public void newFolder(String path, String name, final OnBasicListener callBack){
        // The parent path and the new folder name travel as separate query parameters. Success
        // again depends on "成功" appearing in the body.
        String url=mIp+ "/newfolder";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("realpath",path)
                .addParams("name",name)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage());
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","文档列表："+response);
                        if(response.contains("成功")){
                            if(callBack!=null) callBack.result(true,"新建成功");
                        }else {
                            if(callBack!=null) callBack.result(false,response);
                        }
                    }
                });
    }


    /**
     * Two sequential requests: setUploadPath first tells the server where to store the file, and
     * only if it succeeds is the file posted as multipart to /upload. The upload target is set by
     * an earlier request, not sent with the file, so this order must be kept.
     */
    public void uploadFile(String upPath, final String filePath, final OnBasicListener callBack) {

        setUploadPath(upPath, new OnBasicListener() {
            @Override
            public void result(boolean isSuccess, String msg) {
                if (isSuccess) {
                    // The local file is not checked here; a missing file surfaces through onError
                    // or an exception from the request builder.
                    final File file = new File(filePath);
                    OkHttpUtils
                            .post()
                            .addFile("file", file.getName(), file)
                            .addParams("fileName", file.getName())
                            .url(mIp + "/upload")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {
                                    LogUtil.d(TAG, "请求11失败");
                                    if (callBack != null) callBack.result(false, e.getMessage());
                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtil.d(TAG, "请求11成功：" + response);
                                    // Any HTTP response counts as success; the body is logged but
                                    // not inspected, unlike the substring checks used elsewhere.
                                    if (callBack != null) callBack.result(true, "上传成功！");
                                }
                            });
                } else {
                    if (callBack != null) {
                        // The failure message from setUploadPath, whether transport text or server
                        // body, is replaced by this fixed text.
                        callBack.result(false, "上传失败！");
                    }
                }
            }
        });
    }


    /**
     * 设置上传文件保存路径
     * @param callBack
     */
    public void setUploadPath(String path,final OnBasicListener callBack) {
        // On success the listener receives an empty message; otherwise it receives the server body
        // or the exception message.
        String url = mIp + "/setupload";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("realpath", path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (callBack != null) callBack.result(false, e.getMessage());
                        LogUtil.d("DevSDK", "错误：" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response.contains("成功")) {
                            if (callBack != null) callBack.result(true, "");
                        } else {
                            if (callBack != null) callBack.result(false, response);
                        }
                    }
                });
    }


    /**
     * 从剪切板获取
     * @param callBack
     */
    public void getPast(final OnBasicListener callBack){
        // Parses the HttResBean envelope; on success the clipboard text is carried in the
        // envelope's message field, not in its data.
        String url=mIp+ApiEnum.GETPAST.getApi();
        LogUtil.d("DevSDK","获取剪切板内容："+url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage());
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","获取剪切板内容："+response);
                        try {

                            HttResBean httResBean= new Gson().fromJson(response,HttResBean.class);
                            if(httResBean.isSuccess()){
                                // Here msg is the payload itself, not a status text.
                                if(callBack!=null) callBack.result(true,httResBean.getMsg());
                            }else{
                                if(callBack!=null) callBack.result(false,httResBean.getMsg());
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage());
                        }
                    }
                });
    }

    /**
     * 设置剪切板
     * @param callBack
     */
    public void setPast(String text,final OnBasicListener callBack){
        // The text is sent as a query parameter on a GET request, so it is URL-encoded into the
        // request line.
        String url=mIp+"/setpaste";
        LogUtil.d("DevSDK","发送到剪切板："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("text",text)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callBack!=null) callBack.result(false,e.getMessage());
                        LogUtil.d("DevSDK","错误："+e.getMessage());
                        ToastUtil.err("请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK","发送到剪切板："+response);
                        try {

                            // This check is the reverse of the others: the call succeeds unless
                            // the body contains "失败", so an empty or unrelated body counts as
                            // success. Both outcomes report an empty message.
                            if(!response.contains("失败")){
                                if(callBack!=null) callBack.result(true,"");
                            }else{
                                if(callBack!=null) callBack.result(false,"");
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null) callBack.result(false,e.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取设备截图
     */
    public void getScreenCut(final OnScreenCutListListener callBack) {
        // The screenshot info comes back in the same envelope as the lists, but its object list
        // holds a single object, not an array.
        String url = mIp + ApiEnum.SCREENCUT.getApi();
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (callBack != null) callBack.result(false, e.getMessage(), null);
                        LogUtil.d("DevSDK", "错误：" + e.getMessage());
                        ToastUtil.err("请求失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("DevSDK", "文档列表：" + response);
                        try {
                            HttResBean httResBean = new Gson().fromJson(response, HttResBean.class);
                            if (httResBean.isSuccess()) {
                                Object data = httResBean.getData().getObjectList();
                                // Gson first parsed the data loosely, so it is serialized back to
                                // JSON and parsed again to obtain a typed ScreenCutBean.
                                String json=new Gson().toJson(data);
                                ScreenCutBean bean=new Gson().fromJson(json,ScreenCutBean.class);
                                if (callBack != null)
                                    callBack.result(true, httResBean.getMsg(), bean);
                            } else {
                                if (callBack != null)
                                    callBack.result(false, httResBean.getMsg(), null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) callBack.result(false, e.getMessage(), null);
                        }
                    }
                });

    }

    /**
     * 连接设备，检测连接是否可用
     * @param ip
     */
    public void connectDev(String ip,final OnConnectListListener callBack){
        // The address is passed in instead of read from mIp, and this method does not store it.
        // Callers set mIp themselves once the connection succeeds.
        try {
            String url=ip+"/connect";
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .connTimeOut(5000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (callBack != null) callBack.result(false, e.getMessage(), null);
                            LogUtil.d("DevSDK", "错误：" + e.getMessage());
                            ToastUtil.err("请求失败！");
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtil.d("DevSDK", "连接设备：" + response);
                            try {
                                // Any body Gson can parse counts as a successful connection; no
                                // field of ConnectBean is checked here.
                                ConnectBean bean = new Gson().fromJson(response, ConnectBean.class);
                                if (callBack != null)
                                    callBack.result(true, "连接成功", bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callBack != null) callBack.result(false, e.getMessage(), null);
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            if (callBack != null) callBack.result(false, e.getMessage(), null);
        }

    }


    /**
     * Identical to getResList. Returns null if pageResult is null or the conversion fails.
     */
    public static <T> ArrayList<T> getResBean(PageResult pageResult, Class<T> clz) {
        try {
            return getRealResBeanList(pageResult.getObjectList(), clz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns null, never throws, when pageResult is null (the NullPointerException is caught) or
     * the object list is not an array of convertible objects.
     */
    public static <T> ArrayList<T> getResList(PageResult pageResult, Class<T> clz) {
        try {
            return getRealResBeanList(pageResult.getObjectList(), clz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts a loosely typed value into typed beans by serializing it back to JSON and parsing
     * each array element as clz. For example, an object list of two maps with name "a" and name
     * "b" becomes two beans. A value that is not a JSON array makes getAsJsonArray throw, and the
     * method returns null.
     */
    private static <T> ArrayList<T> getRealResBeanList(Object data, Class<T> clz) {
        try {
            String json = new Gson().toJson(data);
            ArrayList<T> arrayList = new ArrayList<>();
            JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement jsonElement : jsonArray) {
                arrayList.add(new Gson().fromJson(jsonElement, clz));
            }
            return arrayList;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 将文件列表按英文和汉字排序
     *
     * @param dataList
     */
    public List<FileBean> sortFileList(List<FileBean> dataList) {
        // Always returns a new list, empty for null or empty input. The incoming list is not
        // reordered; its items are copied into two groups.
        List<FileBean> folderList = new ArrayList<>();
        List<FileBean> fileList = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (FileBean bean : dataList) {
                // An item is a folder only if its type string equals SearchSDK.FileType.Folder
                // exactly; everything else goes to files. A null file type throws here, which the
                // list callbacks catch and report as failure.
                if (bean.getFileType().equals(SearchSDK.FileType.Folder.toString())) {
                    folderList.add(bean);
                } else {
                    fileList.add(bean);
                }
            }
            sortByChinese(folderList);
            sortByChinese(fileList);
        }
        // Folders are added first, then files, so a directory always appears ahead of any file
        // whatever their names.
        List<FileBean> arrayList = new ArrayList<>();
        arrayList.addAll(folderList);
        arrayList.addAll(fileList);
        return arrayList;
    }

    /**
     * Sorts in place by name with a collator for Locale.CHINA instead of String.compareTo, so
     * letter case does not dominate: compareTo puts "Banana" before "apple" because 'B' is smaller
     * than 'a', while the collator puts "apple" first.
     */
    private void sortByChinese(List<FileBean> dataList) {
        Collections.sort(dataList, new Comparator<FileBean>() {
            @Override
            public int compare(FileBean o1, FileBean o2) {
                // A Collator is fetched on every comparison. A null name reaches collator.compare,
                // which throws, and the list callbacks then report failure.
                final Collator collator = Collator.getInstance(Locale.CHINA);
                return collator.compare(o1.getName(), o2.getName());
            }
        });
    }




}

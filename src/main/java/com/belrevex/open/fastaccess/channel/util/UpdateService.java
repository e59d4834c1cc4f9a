/*
 * Downloads an APK through the system DownloadManager and starts its install, reporting progress
 * to bound clients. Starting or binding calls initDownManager, which either enqueues a download or
 * installs a file already saved under the app's external downloads folder. The handler then polls
 * DownloadManager every 500 ms per progress tag and feeds ProgressCallBack values scaled to
 * 0–1000. DownloadCompleteReceiver installs the file when the tracked download finishes. Once
 * installing begins or the last callback finishes, a delayed handler message unbinds the client's
 * connection, or stops the service when nobody is bound.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.callback.ProgressCallBack;
import com.belrevex.sdk.common.RStrings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateService extends Service {

    public static final String DOWNLOAD_URL = "downloadUrl";
    public static final String DOWNLOAD_APP_NAME = "download_app_name";
    public static final String DOWNLOAD_Progress_TAG = "downloadProgress";

    private DownloadIBinder downloadIBinder;

    private DownloadCompleteReceiver receiver;
    private DownloadManager manager;

    /**
     * Id of the download currently awaited by the receiver; null when none is pending or once its
     * completion broadcast has been handled.
     */
    private Long downloadTaskId;
    /**
     * 处理安装权限提示、解除绑定以及下载进度轮询
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            if (msg.what == 0 && msg.arg1 == 1 && msg.arg2 == 0) {
                //提示一下给应用安装权限
                Toast.makeText(getApplicationContext(), RStrings.get("Key_Permission_Msg"), Toast.LENGTH_LONG).show();
                result =  true;
            } else if (msg.what == 0 && msg.arg1 == 0 && msg.arg2 == 1) {
                //安装流程已发起，解除绑定或停止服务
                if (downloadIBinder != null) {
                    try {
                        getApplicationContext().unbindService(downloadIBinder.connection);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    stopSelf();
                }
                result = true;
            } else {
                // When no row matches the id, getBytesAndStatus leaves {-1, -1, 0}, and status 0
                // below ends the polling.
                Long id = (Long)msg.obj;
                int[] bytesAndStatus = getBytesAndStatus(id);
                if ((bytesAndStatus.length != 3) || (bytesAndStatus[1] == 0)) {//做容错处理
                    result = false;
                } else {
                    if (downloadIBinder != null) {
                        ProgressCallBack callback = downloadIBinder.progressCallbacks.get(msg.what);
                        if (callback != null) {
                            // Scaled to thousandths, e.g. 3,000 of 12,000 bytes gives 3000 * 1000
                            // / 12000 = 250.
                            int progress = (int)(bytesAndStatus[0] * 1000f/bytesAndStatus[1]);
                            // A finished download is forced to exactly 1000 so float rounding
                            // cannot leave the callback just short of complete.
                            if (bytesAndStatus[0] == bytesAndStatus[1]) {
                                progress = 1000;
                            }
                            callback.setProgress(progress);
                            if (progress >= 1000) {
                                downloadIBinder.progressCallbacks.remove(msg.what);
                            }
                        }
                    }
                    if (DownloadManager.STATUS_SUCCESSFUL == bytesAndStatus[2] || DownloadManager.STATUS_FAILED == bytesAndStatus[2]) {
                        if (downloadIBinder != null) {
                            downloadIBinder.progressCallbacks.remove(msg.what);
                            // The delayed unbind is only sent once no other tag is still being
                            // tracked, so one finished download does not cut off another client's
                            // progress.
                            if (downloadIBinder.progressCallbacks.size() == 0) {
                                try {
                                    handler.sendMessageDelayed(handler.obtainMessage(0, 0, 1), 500);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        result = true;
                    } else if (bytesAndStatus[2] != 0) {// 0: no such download, e.g. the apk was already there
                        // Message.obtain(msg) copies the message because the handled one is
                        // recycled after handleMessage returns; the copy keeps the same tag and id
                        // for the next poll.
                        handler.sendMessageDelayed(Message.obtain(msg), 500);
                    }
                }
            }
            return result;
        }
    });

    /**
     * 开始下载apk，已存在则直接安装
     * @param url 下载地址
     * @param name 保存的文件名
     * @return 下载任务id，已存在文件时为0
     */
    private long initDownManager(String url, String name) {
        // The receiver is registered only once per service instance and unregistered in onDestroy.
        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (receiver == null) {
            receiver = new DownloadCompleteReceiver();
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From Android 14 a receiver must say whether other apps (here the downloads provider) may reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }

        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 下载中及完成后通知可见
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        down.setVisibleInDownloadsUi(true);
        String apkName = name + ".apk";
        down.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apkName);
        down.setMimeType("application/vnd.android.package-archive");
        File downloadRootDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        //如果已经下载则提示安装，不重复下载
        File file = new File(downloadRootDir, apkName);
        // An existing file is installed as is and 0 is returned instead of a download id, so
        // polling for it finds no row and stops at once.
        if (file.exists()) {
            installAPK(Uri.withAppendedPath(Uri.fromFile(downloadRootDir), apkName));
            return 0;
        } else {
            // 加入下载队列
            downloadTaskId = manager.enqueue(down);
            return downloadTaskId;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
            String downloadName = intent.getStringExtra(DOWNLOAD_APP_NAME);
            intent.getIntExtra(DOWNLOAD_Progress_TAG, 0);
            initDownManager(downloadUrl, downloadName);
        }
        // The intent's progress tag is not used here; only onBind starts progress polling.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // One binder is kept for the service's lifetime so callbacks registered by clients survive
        // repeated binds.
        if (downloadIBinder == null) {
            downloadIBinder = new DownloadIBinder();
        }
        if (intent != null) {
            String downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
            String downloadName = intent.getStringExtra(DOWNLOAD_APP_NAME);
            int progressTag = intent.getIntExtra(DOWNLOAD_Progress_TAG, 0);
            long downloadId = initDownManager(downloadUrl, downloadName);
            if (progressTag != 0) {
                // The first poll runs 200 ms after binding, giving the client time to register its
                // callback under the same tag.
                handler.sendMessageDelayed(Message.obtain(handler, progressTag, downloadId), 200);
            }
        }
        return downloadIBinder;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            LogUtil.i("onReceive" + intent.getAction());
            //判断是否下载完成的广播
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //获取下载的文件id
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Only the download recorded by initDownManager is handled; clearing
                // downloadTaskId afterwards makes a repeated broadcast for it a no-op.
                if (downloadTaskId != null && downId == downloadTaskId) {
                    //自动安装apk
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadTaskId);
                    Cursor cur = manager.query(query);
                    if (cur.moveToFirst()) {
                        Toast.makeText(context, RStrings.get("Key_Download_Completion"),
                                Toast.LENGTH_SHORT).show();
                        int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
                            installAPK(manager.getUriForDownloadedFile(downId));
                        } else {
                            Toast.makeText(context, RStrings.get("Key_Update_App_Fail"), Toast.LENGTH_LONG).show();
                        }
                        //处理之后downloadTaskId清空
                        downloadTaskId = null;
                    }
                    cur.close();
                }
            }
        }
    }

    /**
     * 安装下载好的apk
     *
     */
    public void installAPK(Uri uri){
        Intent intents = new Intent(Intent.ACTION_VIEW);
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        LogUtil.i(uri.toString());
        // The content or file URI is turned into a file path so the file's permissions can be
        // widened before a new URI is built from it.
        String realFilePath = UpdateService.getRealFilePath(getApplicationContext(), uri);
        LogUtil.i(realFilePath);
        UpdateService.setPermission(realFilePath);
        File file = new File(realFilePath);
        // From API 24 the package installer receives a URI built by UriUtil; below that a plain
        // file URI is used.
        if (Build.VERSION.SDK_INT >= 24){
            intents.setDataAndType(UriUtil.getFileUri(getApplicationContext(), file), "application/vnd.android.package-archive");
            if(getApplicationInfo().targetSdkVersion >= 26 && Build.VERSION.SDK_INT >= 26){
                try {
                    // Without permission to install unknown apps, a hint toast is posted and the
                    // intent is replaced by the settings screen for this package, so the APK is
                    // not opened this time.
                    if(!getApplicationContext().getPackageManager().canRequestPackageInstalls()){
                        handler.sendMessage(handler.obtainMessage(0, 1, 0));
                        intents = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,Uri.parse("package:" + getPackageName()));
                        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            intents.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            startActivity(intents);
            Toast.makeText(getApplicationContext(), RStrings.get("Key_Install_App"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("UpdataService", "installAPK", e);
        }
        // Sent whether or not the activity started, so the client is unbound or the service
        // stopped half a second after every install attempt.
        handler.sendMessageDelayed(handler.obtainMessage(0, 0 , 1), 500);
    }

    /**
     * Returns the path for a URI with no scheme or "file", the "_data" column for "content", and
     * null for other schemes, a null URI, or a content row without that column.
     */
    public static String getRealFilePath(final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        String data = null;
        final String scheme = uri.getScheme();
        if ( null == scheme ) data = uri.getPath();
        else if ( "file".equals(scheme) ) data = uri.getPath();
        else if ( "content".equals(scheme) ) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( "_data" );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    public static void setPermission(String absolutePath) {
        if (absolutePath == null) {
            return;
        }
        try {
            File file = new File(absolutePath);
            // Readable by everyone; write access is first cleared for all users, then given back
            // to the owner only. The boolean results are not checked.
            file.setReadable(true, false);
            file.setWritable(false, false);
            file.setWritable(true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {bytes so far, total bytes, status}, starting from {-1, -1, 0} so an unmatched id
     * leaves status 0.
     */
    public int[] getBytesAndStatus(Long downloadId) {
        int[] bytesAndStatus = new int[] { -1, -1, 0 };
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = manager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * Handed to bound clients: they register callbacks by tag and pass their ServiceConnection,
     * which the handler uses to unbind once work ends.
     */
    public static class DownloadIBinder extends Binder {

        /**
         * Keyed by progress tag; entries are removed when progress reaches 1000 or the download
         * succeeds or fails.
         */
        private Map<Integer, ProgressCallBack> progressCallbacks = new HashMap<>();
        private ServiceConnection connection;

        public void setDownload(int tag, ProgressCallBack callback) {
            progressCallbacks.put(tag, callback);
        }

        public void setConnection(ServiceConnection connection) {
            this.connection = connection;
        }
    }

    public UpdateService() {

    }
}

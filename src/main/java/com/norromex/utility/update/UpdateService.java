/*
 * Downloads an update package in the background and hands it to the system installer, showing
 * progress in a notification meanwhile. Each start command builds its own DFile from the intent
 * extras appName, url and packageName, posts a notification keyed by that DFile's hash code, and
 * starts one download thread for it. The thread writes the file to the external download directory
 * and updates the DFile's progress, while a Timer posts a progress message each second to the
 * main-thread Handler, which redraws the notification. On the finish message the Handler removes
 * the notification and starts the installer only if the file's signatures match this app's; on
 * failure it shows a failure text; in both cases it stops the service.
 */
package com.norromex.utility.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.norromex.tencube.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 升级服务
 */
public class UpdateService extends Service {

  /**
   * Values of Message.what sent to mHandler: a progress tick, a completed download and a failed
   * one.
   */
  private static final int DOWNLOAD = 1;
  private static final int DOWNLOAD_FINISH = 2;
  private static final int DOWNLOAD_FAIL = 3;

  /**
   * Per-download state shared by the download thread, its timer task and the Handler; the thread
   * writes progress while the Handler reads it.
   */
  class DFile {
    private File updateDir = null;
    private File updateFile = null;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    private String appNameString = null;
    private String downloadUrlString = null;
    private String packageNameString = null;

    /**
     * Percentage from 0 to 100, shown by the Handler on each timer tick.
     */
    private int progress = 0;
  };

  @Override
  public IBinder onBind(Intent intent) {

    // Binding is not supported, so work arrives only through start commands.
    return null;
  }

  @Override
  public void onCreate() {

    Log.d("UpdateService", "oncreate");

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart after the process was killed brings no intent and so no download to run.
    if (intent == null) {
      stopSelf(startId);
      return START_NOT_STICKY;
    }
    DFile df = new DFile();
    df.appNameString = intent.getStringExtra("appName");
    df.downloadUrlString = intent.getStringExtra("url");
    df.packageNameString = intent.getStringExtra("packageName");
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      df.updateDir = new File(Environment.getExternalStorageDirectory(), "download");
      // The name joins the app name, the current millis and ".apk", so "Game" at 1000 ms gives
      // "Game1000.apk" and repeated downloads do not overwrite each other. When storage is not
      // mounted both fields stay null, and the thread fails before touching them because it checks
      // the storage state again.
      df.updateFile = new File(df.updateDir.getPath(), df.appNameString + System.currentTimeMillis() + ".apk");

    }
    df.updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    df.updateNotification = new Notification();
    df.updateIntent = new Intent(this, UpdateService.class);
    df.updatePendingIntent = PendingIntent.getActivity(this, 0, df.updateIntent, 0);
    df.updateNotification.tickerText = df.appNameString;
    df.updateNotification.contentIntent = df.updatePendingIntent;
    df.updateNotification.icon = R.drawable.icon;
    df.updateNotification.contentView = new RemoteViews(df.packageNameString, R.layout.view_downloading_notify);
    // The DFile's hash code is the notification id used again for every progress update and for
    // the cancel, so concurrent downloads keep separate notifications.
    df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);
    downloadApk(df);
    return super.onStartCommand(intent, flags, startId);
  }

  private void downloadApk(DFile df) {
    new downloadApkThread(df).start();
  }

  private class downloadApkThread extends Thread {
    private Timer timer = new Timer();
    DFile df = null;

    public downloadApkThread(DFile _df) {
      df = _df;
    }

    @Override
    public void run() {
      // A delay of 0 and a period of 1000 ms limit notification redraws to one per second instead
      // of one per 1024-byte read; the first tick shows 0%.
      timer.schedule(new TimerTask() {

        @Override
        public void run() {
          Message msg = new Message();
          msg.what = DOWNLOAD;
          msg.obj = df;
          mHandler.sendMessage(msg);
        }
      }, 0, 1000);

      HttpURLConnection conn = null;
      FileOutputStream fos = null;
      try {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          URL url = new URL(df.downloadUrlString);
          conn = (HttpURLConnection) url.openConnection();
          conn.connect();
          int length = conn.getContentLength();
          InputStream is = conn.getInputStream();
          // The directory and file are created before opening the stream, since FileOutputStream
          // fails when the parent directory is missing.
          if (!df.updateDir.exists()) {
            df.updateDir.mkdirs();
          }
          if (!df.updateFile.exists()) {
            df.updateFile.createNewFile();
          }
          fos = new FileOutputStream(df.updateFile);
          int count = 0;
          byte[] buf = new byte[1024];
          for (;;) {
            int numread = is.read(buf);
            count += numread;
            // Example: 512000 of 1024000 bytes gives 50. If the server sends no length,
            // getContentLength is -1 and the progress stays 0.
            df.progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
            // read returns -1 at end of stream, so the finish message is sent and the loop left
            // before a write with a negative length.
            if (numread <= 0) {
              timer.cancel();
              Message msg = new Message();
              msg.what = DOWNLOAD_FINISH;
              msg.obj = df;
              mHandler.sendMessage(msg);
              break;
            }
            fos.write(buf, 0, numread);
          }
          fos.close();
          is.close();
        } else {
          throw new IOException("external storage is not mounted");
        }
      } catch (Exception e) {
        Message msg = new Message();
        msg.what = DOWNLOAD_FAIL;
        msg.obj = df;
        mHandler.sendMessage(msg);
        timer.cancel();
        e.printStackTrace();
      } finally {
        // Closes what a failed read or write left open.
        try {
          if (fos != null)
            fos.close();
        } catch (IOException e) {
        }
        if (conn != null)
          conn.disconnect();
      }

    }

  }

  /**
   * Created while the service is being constructed on the main thread, so every message, including
   * those from the timer and the download thread, is handled there and may touch the notification.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      DFile df = (DFile) msg.obj;
      switch (msg.what) {
      case DOWNLOAD_FINISH:

        // The notification is removed before the installer opens; stopService with updateIntent
        // stops this service itself, since that intent targets UpdateService.
        df.updateNotificationManager.cancel(df.hashCode());
        installApk(df);
        stopService(df.updateIntent);
        break;
      case DOWNLOAD:
        df.updateNotification.contentView.setTextViewText(R.id.content_view_text1, df.appNameString + "：已下载"
            + df.progress + "%");
        df.updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, df.progress, false);
        // The ongoing flag keeps the user from swiping away the notice while bytes are still
        // arriving.
        df.updateNotification.flags = Notification.FLAG_ONGOING_EVENT;
        df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);
        break;
      case DOWNLOAD_FAIL:
        df.updateNotification.contentView.setTextViewText(R.id.content_view_text1, df.appNameString + "：下载失败");
        // The auto-cancel flag lets a tap dismiss the failure notice, which no longer changes.
        df.updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
        df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);
        stopService(df.updateIntent);
      default:
        stopService(df.updateIntent);
      }
    }
  };

  /**
   * Returns true only when the archive parses, names this app's package, has at least one
   * signature and its signature array equals the installed app's; any exception yields false.
   */
  private boolean isSignedLikeThisApp(File apk) {
    try {
      PackageManager pm = getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
      PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
          || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
        return false;
      }
      return Arrays.equals(archive.signatures, installed.signatures);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private void installApk(DFile df) {
    // A missing file does nothing; a file that fails the signature test is deleted rather than
    // offered for install.
    if (df.updateFile.exists()) {
      if (!isSignedLikeThisApp(df.updateFile)) {
        df.updateFile.delete();
        return;
      }
      Intent installIntent = new Intent(Intent.ACTION_VIEW);
      // The new-task flag is required because the activity is started from a service context, not
      // an activity.
      installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      installIntent.setDataAndType(Uri.parse("file://" + df.updateFile.toString()),
          "application/vnd.android.package-archive");
      startActivity(installIntent);
    }
  }
}

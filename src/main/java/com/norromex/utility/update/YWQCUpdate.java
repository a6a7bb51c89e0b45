/*
 * Checks a remote XML endpoint for a version code higher than the installed one and can offer a
 * dialog that starts UpdateService with the download address. checkUpdate is the automatic path:
 * it goes on only when no last update time is stored or more than four whole days have passed, and
 * oldUpdate then also needs Wi-Fi on and a stored check date at least a day old. forceUpdate
 * queries at once and reports the result to a listener instead of showing a dialog. Both run
 * isUpdate on an AsyncTask and act on the result only while the activity reports itself running.
 * isUpdate fills mHashMap, which showNoticeDialog reads later, and getVersionCode sets
 * _packageName and _umeng_channel for the request URL and the download address.
 */
package com.norromex.utility.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norromex.tencube.IRunningState;
import com.norromex.tencube.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class YWQCUpdate {
  public static final int UPDATE_NO_NEW_VERSION = 0;
  public static final int UPDATE_HAS_NEW_VERSION = 1;
  public static final int UPDATE_ERROR = 2;

  public interface UpdateListener {
    public void updateFinished(boolean success, boolean hasNewVersion);
  };

  Activity mContext = null;

  SharedPreferences mPreferences;

  /**
   * Least difference between today's and the stored yyyyMMdd numbers before the automatic check
   * repeats.
   */
  static int DAY = 1;
  static YWQCUpdate u_instance = null;
  static String kCheckUpdateArray = "kCheckUpdateArray";
  static String kLastCheckedDate = "kLastCheckedDate";

  boolean _shouldCheck = false;
  int _curVersion;
  int _lateVersion;
  String _packageName;

  String _lastDate;
  String _curDate;

  HashMap<String, String> mHashMap;

  String _umeng_channel;

  public YWQCUpdate(Activity context) {
    mContext = context;
  }

  /**
   * Activities that do not implement IRunningState count as not running, so update results are
   * dropped for them.
   */
  private boolean isRunning(Activity activity) {
    if (activity instanceof IRunningState) {
      IRunningState rs = (IRunningState) activity;
      return rs.isRunning();
    }
    return false;
  }

  private void oldForceUpdate(final UpdateListener listener) {
    mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    Date curDate = new Date();
    _curDate = sdf.format(curDate);
    _lastDate = mPreferences.getString(kLastCheckedDate, null);

    AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... params) {

        return isUpdate();
      }

      @Override
      protected void onPostExecute(Integer hasNewVersion) {
        // The activity may have closed during the network call, so neither preferences nor the
        // listener are touched then.
        if (!isRunning(mContext))
          return;

        // Both successful outcomes store today's date; an error stores nothing and reports success
        // as false.
        if (hasNewVersion == UPDATE_NO_NEW_VERSION) {
          mPreferences.edit().putString(kLastCheckedDate, _curDate).commit();
          if (listener != null)
            listener.updateFinished(true, false);
        } else if (hasNewVersion == UPDATE_HAS_NEW_VERSION) {
          mPreferences.edit().putString(kLastCheckedDate, _curDate).commit();

          if (listener != null)
            listener.updateFinished(true, true);
        } else if (hasNewVersion == UPDATE_ERROR) {
          if (listener != null)
            listener.updateFinished(false, false);
        }
      }
    };
    task.execute();
  }

  /**
   * 升级
   */
  public void checkUpdate() {
    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    Date curDate = new Date();

    boolean needUpdate = false;
    if (!mPreferences.contains("last_update_time")) { // 不存在该配置，显示升级
      needUpdate = true;
    } else { // 存在配置, 判断是否超过4天间隔
      String lastUpdateTime = mPreferences.getString("last_update_time", "20140609");
      try {
        Date date = sdf.parse(lastUpdateTime);
        if (date != null) {
          long deltaTime = curDate.getTime() - date.getTime();
          // Integer division counts whole days, so more than 4 means at least 5: 4 days and 23
          // hours gives 4 and no check. A stored value that fails to parse leaves needUpdate
          // false.
          if (deltaTime / (24 * 60 * 60 * 1000) > 4) {
            needUpdate = true;
          }
        }
      } catch (ParseException e) {
      }
    }
    if (needUpdate) {
      oldUpdate();
    }

  }

  public void forceUpdate(UpdateListener listener) {
    oldForceUpdate(listener);
  }

  private void oldUpdate() {
    WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    // Skips the check while the Wi-Fi radio is off.
    if (!wifi.isWifiEnabled())
      return;

    mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    Date curDate = new Date();
    _curDate = sdf.format(curDate);
    _lastDate = mPreferences.getString(kLastCheckedDate, null);

    _shouldCheck = false;
    if (_lastDate == null) {
      _shouldCheck = true;
    } else {
      int cur = Integer.valueOf(_curDate);
      int last = Integer.valueOf(_lastDate);
      // A later day always gives a larger yyyyMMdd number, so any later day passes and the same
      // day gives 0.
      if (cur - last >= DAY)
        _shouldCheck = true;
    }
    if (!_shouldCheck) {
      return;
    }

    AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... params) {
        return isUpdate();
      }

      @Override
      protected void onPostExecute(Integer hasNewVersion) {
        if (!isRunning(mContext))
          return;

        // Only a new version stores both dates and shows the dialog; otherwise nothing is stored,
        // so a later call checks again. Any failure while storing or showing the dialog is
        // dropped.
        if (hasNewVersion == UPDATE_HAS_NEW_VERSION) {
          try {
            mPreferences.edit().putString(kLastCheckedDate, _curDate).commit();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date();
            mPreferences.edit().putString("last_update_time", sdf.format(curDate)).commit();
            showNoticeDialog();
          } catch (Throwable e) {
          }

        }
      }
    };
    task.execute();
  }

  /**
   * 检查是否需要更新
   * 
   * @return 1代表有新版本，0代表无新版本,2代表错误
   */
  private int isUpdate() {
    int result = UPDATE_ERROR;
    // Must run before the URL is built, because it sets _packageName.
    int versionCode = getVersionCode();
    ParseXmlService service = new ParseXmlService();
    // A failed check must not reuse the map of an earlier one.
    mHashMap = null;
    try {
      String path = "http://updates.example/service/redirect/query?p=" + _packageName + "&pt=android&f=upgrade";
      URL url = new URL(path);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      // Caps waiting for response data at 5 seconds; a slow or failed request leaves the result as
      // UPDATE_ERROR.
      conn.setReadTimeout(5 * 1000);
      conn.setRequestMethod("GET");
      InputStream inStream = conn.getInputStream();
      mHashMap = service.parseXml(inStream);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (mHashMap != null && mHashMap.get("version") != null) {
      int serviceCode = Integer.valueOf(mHashMap.get("version"));
      // Codes compare as integers: a server "12" against an installed 11 gives a new version, and
      // an equal code does not.
      if (serviceCode > versionCode) {
        result = UPDATE_HAS_NEW_VERSION;
      } else {
        result = UPDATE_NO_NEW_VERSION;
      }
    }

    return result;
  }

  /**
   * 获取当前客户端版本信息
   */
  private int getVersionCode() {
    PackageInfo info;
    // Reset first so a lookup failure returns 0.
    _curVersion = 0;
    try {

      _packageName = mContext.getPackageName();
      ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo(_packageName, PackageManager.GET_META_DATA);

      // The channel value read here is later appended to the download address in showNoticeDialog.
      _umeng_channel = appinfo.metaData.getString("UMENG_CHANNEL");

      Log.w(_umeng_channel, "UMENG_CHANNEL");
      info = mContext.getPackageManager().getPackageInfo(_packageName, 0);
      _curVersion = info.versionCode;
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return _curVersion;
  }

  /**
   * 显示软件更新对话框
   */
  public void showNoticeDialog() {
    // 构造对话框
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    // Reads title, message, button labels and url from mHashMap, so it needs a prior isUpdate that
    // filled the map.
    builder.setTitle(mHashMap.get("title"));
    builder.setMessage(mHashMap.get("message"));
    // 更新
    builder.setPositiveButton(mHashMap.get("ok"), new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 启动后台下载服务
        String url = mHashMap.get("url");
        // The channel and ".apk" are appended directly: a url value "dl/app_" with channel "c1"
        // gives "dl/app_c1.apk".
        String downloadUrlString = url + _umeng_channel + ".apk";
        Intent updateIntent = new Intent(mContext, UpdateService.class);
        // The extra keys match those UpdateService reads in onStartCommand.
        updateIntent.putExtra("appName", mContext.getString(R.string.app_name));
        updateIntent.putExtra("url", downloadUrlString);
        updateIntent.putExtra("packageName", mContext.getPackageName());
        mContext.startService(updateIntent);
      }
    });
    // 稍后更新
    builder.setNegativeButton(mHashMap.get("cancel"), new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    Dialog noticeDialog = builder.create();
    noticeDialog.show();
  }
}

/*
 * A "more" screen whose entries open the about dialog, favorites, ranking and contact pages, start
 * a version check, or clear the file cache. The cache size from FileCache is shown rounded to two
 * decimals with an "M" suffix and is re-read on every onResume and after each clear. update sends
 * getLastVersion with a fresh VersionCallback, which compares the server version with the
 * installed version name and offers the download link through a VIEW intent. getMyProgressMemory
 * is a separate helper that reads the Dalvik private dirty memory of the process named
 * com.ixlania.activity.
 */
package com.ixlania.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.VersionModel;
import com.ixlania.util.About;
import com.ixlania.util.Commons;
import com.ixlania.util.FileCache;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 更多列界面
 *
 */
public class MoreActivity extends AbstractActivity {

    private static final String TAG = "MoreActivity";

    private TextView aboutButton = null;
    private TextView updateButton = null;
    private TextView favButton = null;
    private TextView rankButton = null;
    private TextView contactButton = null;
    private TextView tvMemory = null;
    /**
     * Created in onCreate, which runs before onResume and before any click, so both can use it.
     */
    private FileCache fileCache;
    private LinearLayout memoryBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more);
        
        favButton = (TextView) findViewById(R.id.more_fav);
        updateButton = (TextView) findViewById(R.id.more_update);
        aboutButton = (TextView) findViewById(R.id.more_about);
        rankButton = (TextView) findViewById(R.id.more_rank);
        contactButton = (TextView) findViewById(R.id.more_contact);
        tvMemory = (TextView) findViewById(R.id.more_tv_memory);
        
        memoryBtn = (LinearLayout) findViewById(R.id.more_memory);

        aboutButton.setOnClickListener(onClickListener);
        favButton.setOnClickListener(onClickListener);
        updateButton.setOnClickListener(onClickListener);
        rankButton.setOnClickListener(onClickListener);
        contactButton.setOnClickListener(onClickListener);
        memoryBtn.setOnClickListener(onClickListener);
        
        fileCache = new FileCache(this);        
    }

    /**
     * onStart, onPause, onStop and onDestroy only log and delegate to the superclass.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        // setScale(2, HALF_UP) rounds 12.3456 to 12.35. doubleValue then drops trailing zeros, so
        // 1.50 is shown as 1.5.
        BigDecimal bd  =  new  BigDecimal(fileCache.getFolderSize());  
        tvMemory.setText("清除缓存        " + bd.setScale(2, RoundingMode.HALF_UP).doubleValue() + "M");
        
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 按钮点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clicks are routed by view id; an id that matches no branch does nothing.
            if (v.getId() == R.id.more_about) {
                About.getInstance(MoreActivity.this).show();
            } else if (v.getId() == R.id.more_update) {
                update();
            } else if (v.getId() == R.id.more_fav) {
                startActivity(new Intent(MoreActivity.this, FavoriteActivity.class));
            } else if (v.getId() == R.id.more_rank) {
                startActivity(new Intent(MoreActivity.this, RankActivity.class));
            } else if (v.getId() == R.id.more_contact) {
                startActivity(new Intent(MoreActivity.this, ContactUsActivity.class));
            } else if (v.getId() == R.id.more_memory) {
                // After clearing, the size is read again rather than assumed to be zero, so the
                // label shows whatever remains on disk.
                fileCache.clear();
                BigDecimal bd  =  new  BigDecimal(fileCache.getFolderSize());  
                tvMemory.setText("清除缓存        " + bd.setScale(2, RoundingMode.HALF_UP).doubleValue() + "M");
                Toast.makeText(MoreActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * 升级操作
     */
    private void update() {
        // 获取网络状态
        boolean isNetworkAvailable = Commons.isNetworkAvailable(MoreActivity.this);

        // When offline, only a toast is shown and no request or callback follows.
        if (!isNetworkAvailable) {
            Toast.makeText(getApplicationContext(), "请先打开您的网络链接!", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "检查版本开始.... ");
            NetApiInvoker invoker = NetApiInvoker.getGlobalInstance(MoreActivity.this);
            // A new callback bound to this activity is made for each check; the result arrives in
            // onVersionHandler.
            invoker.getLastVersion(new VersionCallback(MoreActivity.this));
            Log.d(TAG, "检查版本结束.... ");
        }
    }

    /** 版本检查 **/
    private class VersionCallback extends NetApiCallbackDelegate {
        private static final String TAG = "VersionCallback";

        public VersionCallback(MoreActivity moreActivity) {
            super(moreActivity);
        }

        @Override
        public void onVersionHandler(VersionModel model) {
            Log.d(TAG, "onVersionHandler[开始]");
            // A null model is treated as a network failure.
            if (model == null) {
                Toast.makeText(MoreActivity.this.getApplicationContext(), "网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
            } else if (!"".equals(model.getVersion()) && !"".equals(model.getDownload())) {
                String version = Commons.getVersionName(MoreActivity.this);// 当前版本
                String lastVersion = model.getVersion();// 最后一个版本
                final String strLastVersionUrl = model.getDownload();// 下载url

                // Exact string comparison: any difference from the installed version name, in
                // either direction, leads to the download prompt.
                if (version.equals(lastVersion)) {
                    new AlertDialog.Builder(MoreActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("系统提示").setMessage("已经是最新版本！")
                            .setNegativeButton("返回", null).show();
                } else {
                    new AlertDialog.Builder(MoreActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("系统提示").setMessage("程序有新版本，是否下载更新？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.parse(strLastVersionUrl), "application/*");
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
            Log.d(TAG, "onVersionHandler[结束]");
        }
    }

    /**
     * 获取指定应用内存
     * 
     * @return 应用进程的dalvik私有内存（MB），未找到时为0
     */
    public int getMyProgressMemory() {
        // Stays 0 when the process list is null or no process name matches.
        int memSize = 0;
        // 获取进程管理服务的访问
        ActivityManager activityManger = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // 获取运行的进程
        List<ActivityManager.RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
                if (apinfo.processName.equals("com.ixlania.activity")) {
                    int pids[] = { apinfo.pid };
                    Debug.MemoryInfo memoryInfo[] = activityManger.getProcessMemoryInfo(pids);
                    // dalvikPrivateDirty is in kilobytes; integer division by 1024 gives whole
                    // megabytes, so 5000 KB gives 4.
                    memSize = memoryInfo[0].dalvikPrivateDirty / 1024;
                    break;
                }
            }
        }

        return memSize;
    }


}

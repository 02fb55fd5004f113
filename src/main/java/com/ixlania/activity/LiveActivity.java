/*
 * Shows a pull-to-refresh list of live channels whose rows are built locally from Constant.liveZ
 * and then given names from the server. The list is filled once in createAdapter. On create and on
 * every pull, queryCannel calls getLiveMenu, and the shared callback merges the server models into
 * that same list by sid and redraws. Tapping a row with a URL opens PlayerActivity, reports the
 * channel with addLiveTVCount and sets isLiving, so the next onResume sends divLiveTVCount for the
 * same livingId and clears the flag.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlania.adapter.Z_LiveBaseAdapter;
import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.LiveModel;
import com.ixlania.util.Commons;
import com.ixlania.util.Constant;
import com.ixlania.util.list.PullToRefreshBase;
import com.ixlania.util.list.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 直播列表
 *
 */

public class LiveActivity extends AbstractActivity {
    private static final String TAG = "LiveActivity";
    private PullToRefreshListView mPullRefreshListView;
    private ListView liveListView = null;
    private Z_LiveBaseAdapter adapter;
    /**
     * Filled in createAdapter and changed in place by onLiveMenuHandler; click positions are used
     * directly as indexes into it.
     */
    private ArrayList<LiveModel> list = new ArrayList<LiveModel>();
    private Button titleBarTv = null;
    private Button titleBarBroadcast = null;
    private TextView focusView = null;
    private int titleBarWidth = 0;
    /**
     * Set when playback starts; with livingId it lets onResume send exactly one matching decrement
     * when the user comes back.
     */
    private boolean isLiving=false;
    private String livingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live);
        initListView();
        // Needs initListView to have run first, because queryCannel calls setRefreshTime and
        // onRefreshComplete on mPullRefreshListView.
        queryCannel(false);
    }

    /**
     * 初始化ListView控件
     */
    private void initListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.liveListView);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(int footerOrheader) {
                // footerOrheader is ignored, so pulling from either end reloads the channel names
                // in the same way.
                queryCannel(false);
            }
        });

        // The adapter and the click listener go on the inner ListView, not on the pull-to-refresh
        // wrapper.
        liveListView = mPullRefreshListView.getRefreshableView();
        adapter = createAdapter();
        liveListView.setAdapter(adapter);
        // 点击事件处理
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                boolean isNetworkAvailable = Commons.isNetworkAvailable(LiveActivity.this);
                if (!isNetworkAvailable) {
                    Toast.makeText(getApplicationContext(), "请先打开您的网络链接!", Toast.LENGTH_SHORT).show();
                } else {
                    String videoUrl = Commons.obj2String(list.get(position).getUrl());

                    // A row whose URL is missing or empty only shows a toast, so no count is sent
                    // and isLiving stays unchanged.
                    if ("".equals(videoUrl)) {
                        Toast.makeText(getApplicationContext(), "没有地址，无法播放!", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i = new Intent(LiveActivity.this, PlayerActivity.class);
                        i.putExtra("path", videoUrl);
                        startActivity(i);
                        // livingId is stored here because divLiveTVCount in onResume must report
                        // the same sid that addLiveTVCount reported.
                        livingId=list.get(position).getSid();
                        NetApiInvoker invoker = NetApiInvoker.getGlobalInstance(LiveActivity.this);
                        invoker.addLiveTVCount(callback,livingId);
                        isLiving=true;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        if(isLiving){
            // The flag is cleared before the request, so a later resume without a new playback
            // sends no second decrement.
            isLiving=false;
            NetApiInvoker invoker = NetApiInvoker.getGlobalInstance(LiveActivity.this);
            invoker.divLiveTVCount(callback,livingId);
        }

        super.onResume();
    }

    /**
     * 创建显示的列表数据
     *
     * @return 直播列表数据显示的adapter
     */
    private Z_LiveBaseAdapter createAdapter() {
        Resources res = getResources();

        // Cleared first so the rows mirror Constant.liveZ exactly, one row per table entry.
        list.clear();
        for (int i = 0; i < Constant.liveZ.length; i++) {
            LiveModel lm = new LiveModel();
            lm.setTitle(Commons.obj2String(Constant.liveZ[i][0]));
            lm.setImage(BitmapFactory.decodeResource(res, (Integer) Constant.liveZ[i][1]));
            lm.setUrl("http://stream.example:1935/live/" + Commons.obj2String(Constant.liveZ[i][2]) + "/playlist.m3u8");
            lm.setSid(Commons.obj2String(Constant.liveZ[i][2]));
            list.add(lm);
        }

        return new Z_LiveBaseAdapter(this, list);
    }

    // ==================与服务器交互-start===================//

    /**
     * 获取直播频道数据
     */
    private void queryCannel(boolean isNeedDialog) {
        boolean isNetworkAvailable = Commons.isNetworkAvailable(LiveActivity.this);
        if (!isNetworkAvailable) {
            Toast.makeText(getApplicationContext(), "请先打开您的网络链接!", Toast.LENGTH_SHORT).show();
            // The refresh indicator is stopped even though no request is made, otherwise it would
            // keep spinning.
            mPullRefreshListView.onRefreshComplete();
        } else {
            Time t = new Time();
            t.setToNow(); // 取当前时间
            int year = t.year;
            int month = t.month + 1; // Time.month is 0-11
            int date = t.monthDay;
            int hour = t.hour; // 0-23
            int minute = t.minute;
            int second = t.second;
            // Fields under 10 get a leading zero, so month index 2 becomes "03" and hour 9 becomes
            // "09"; two spaces separate the date from the time.
            String time = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (date < 10 ? ("0" + date) : date) + "  "
                    + (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute) + ":" + (second < 10 ? ("0" + second) : second);

            mPullRefreshListView.setRefreshTime(time);

            NetApiInvoker invoker = NetApiInvoker.getGlobalInstance(LiveActivity.this);
            // Every caller shown passes false, so no dialog accompanies the request.
            invoker.getLiveMenu(callback, isNeedDialog);
        }
    }

    /**
     * One instance serves getLiveMenu, addLiveTVCount and divLiveTVCount; only the live-menu
     * result is overridden here.
     */
    private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(LiveActivity.this) {

        @Override
        public void onLiveMenuHandler(LiveModel[] model) {
            mPullRefreshListView.onRefreshComplete();

            // Server entries with no local sid match are dropped, and local rows with no server
            // entry keep their earlier names. Rows are never added or removed, so list positions
            // stay stable.
            for (LiveModel temp : model) {// 服务端数据
                for (LiveModel myModel : list) {// 本地数据
                    if (temp.getSid().equals(myModel.getSid())) {// 相等
                        myModel.setNtname(temp.getNtname());
                        myModel.setTname(temp.getTname());
                    }

                }
            }
            adapter.notifyDataSetChanged();
        }
    };

}

/*
 * Passes progress-dialog and network-error requests from the network tasks to the wrapped
 * activity, and offers empty callback methods that a subclass overrides to receive parsed results.
 * Each callback's name and parameter type match one entry in NetWorkInterface, because
 * NetApiInvoker finds and calls them by reflection; renaming one or changing its parameter type
 * means that result is no longer delivered.
 */
package com.ixlania.http;

import com.ixlania.DialogManager;
import com.ixlania.activity.BaseActivity;
import com.ixlania.model.ChannelModel;
import com.ixlania.model.LiveModel;
import com.ixlania.model.PicNewsModel;
import com.ixlania.model.VersionModel;

/**
 * 
 * 服务器请求的回调代理类
 * 
 */
public class NetApiCallbackDelegate {

	private static final String TAG = "NetApiCallbackDelegate";

	/**
	 * May be null; each helper below then does nothing.
	 */
	BaseActivity baseActivity;

	public NetApiCallbackDelegate(BaseActivity activity) {
		this.baseActivity = activity;
	}

	/**
	 * Does nothing when there is no activity or the activity has no DialogManager, so a task's
	 * dialog calls stay harmless in that case.
	 */
	public void showProgressDialog() {
		if (baseActivity != null) {
			DialogManager dm = baseActivity.getDialogManager();
			if (dm != null) {
				dm.showProgressDialog();
			}
		}
	}

	public void dismissProgressDialog() {
		if (baseActivity != null) {
			DialogManager dm = baseActivity.getDialogManager();
			if (dm != null) {
				dm.dismissProgressDialog();
			}
		}
	}

	/**
	 * The error id comes from the server's "error" value, or Constant.RETURN_NET_ERR when the
	 * reply could not be read as one.
	 */
	public void handleNetworkError(int errorId) {
		if (baseActivity != null) {
			baseActivity.handleNetworkError(errorId);
		}
	}

	/*--------------------------- api回调方法 ---------------------------*/
	/**
	 * 版本
	 * 
	 * @param model
	 */
	public void onVersionHandler(VersionModel model) {

	}

	/**
	 * 搜索
	 */
	public void onSearchHandler(ChannelModel[] model) {

	}

	
	/**
	 * 首页下载
	 */
	public void doIndexHandler(ChannelModel[] model) {

	}
	
	/**
	 * 普通频道
	 */
	public void onChannelHandler(ChannelModel[] model) {

	}
	
	/**
	 * 图片新闻
	 * @param model
	 */
	public void onPicHandler(PicNewsModel[] model){
		
	}
	/**
	 * 特色视讯
	 * @param model
	 */
	public void onSpeChannelHandler(ChannelModel[] model){
		
	}
	
	
	/**
	 * 电视栏目
	 * @param model
	 */
	public void onTvChannelHandler(ChannelModel[] model){
		
	}
	
	/**
	 * 网络栏目
	 * @param model
	 */
	public void onChanChannelHandler(ChannelModel[] model){
		
	}

	
	/**
	 * 专题
	 * @param model
	 */
	public void onSubjectHandler(ChannelModel[] model){
		
	}
	
	/**
	 * 当天排行
	 * @param model
	 */
	public void onTodayTopHandler(ChannelModel[] model){
		
	}
	
	/**
	 * 周排行
	 * @param model
	 */
	public void onWeedTopHandler(ChannelModel[] model){
		
	}
	
	
	/**
	 * 月排行
	 * @param model
	 */
	public void onMonthTopHandler(ChannelModel[] model){
		
	}
	
    /**
     * 直播菜单
     * @param model
     */
	public void onLiveMenuHandler(LiveModel[] model){
		
	}
	
}

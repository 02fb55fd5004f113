/*
 * Runs each server call as an AsyncTask. A public request method looks up the endpoint entry in
 * NetWorkInterface, builds the form parameters and starts a NetApiInvokeTask. The task can show
 * the delegate's progress dialog, then POSTs the GBK-encoded form in the background and reads the
 * JSON reply through respondHandlder. It takes the "data" element as the endpoint's result class,
 * reports an "error" element through the delegate, and for ChannelModel arrays also tidies the
 * text and downloads images off the UI thread. Back on the UI thread it calls the delegate's
 * callback by reflection and hides the dialog.
 */
package com.ixlania.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlania.model.ChannelModel;
import com.ixlania.util.Commons;
import com.ixlania.util.Constant;
import com.ixlania.util.GsonFactory;
import com.ixlania.util.JsonModelMap;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求调用类 提供本程序需要的所有网络调用
 * 
 */
public class NetApiInvoker {

	private static final String TAG = "NetApiInvoker";

	/**
	 * Created by the first getGlobalInstance call; the Context passed then is kept and used for
	 * image downloads in all later requests.
	 */
	private static NetApiInvoker globalInstance = null;

	/**
	 * Added to each new client in createClient, so every outgoing request carries this fixed
	 * User-Agent header.
	 */
	HttpRequestInterceptor interceptor = new HttpRequestInterceptor() {

		public void process(HttpRequest request, HttpContext context)
				throws HttpException, IOException {
			// 设置User-Agent
			request.setHeader(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; InfoPath.1)");
		}
	};

	/**
	 * Returns null when the status is not 200 or there is no entity; the task then ends with a
	 * null result, the callback receives null and no error is reported.
	 */
	ResponseHandler<JsonModelMap> respondHandlder = new ResponseHandler<JsonModelMap>() {
		public JsonModelMap handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			JsonModelMap responseJson = null; // 最后返回的java对象.

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {

					// 取回返回的json数据
					String jsonString = Commons.is2String(entity.getContent());
					// The body is read fully into the string first, so releasing the entity here
					// does not lose data.
					entity.consumeContent();

					// The reply is classified by its exact leading characters: a body such as
					// {"error":3} takes the second branch. Anything else, for example a JSON array
					// or a body with leading whitespace, falls through to the last branch.
					if (jsonString.startsWith("{\"data\":")) {
						responseJson = JsonModelMap.parse(jsonString);
					} else if (jsonString.startsWith("{\"error\":")) {// 表示服务器返回了出错信息,直接返回服务器定义的错误
						Log.d("NetApiInvokeTask", "json error message! : "
								+ jsonString);
						responseJson = JsonModelMap.parse(jsonString);
					} else {
						// 无法识别的返回格式
						Log.d("NetApiInvokeTask", "json data format error! : "
								+ jsonString);
						// An unrecognised body is replaced by a synthetic error map, so
						// getJsonResult reports Constant.RETURN_NET_ERR to the delegate rather
						// than returning data.
						responseJson = JsonModelMap
								.parse("{\"error\":" + Constant.RETURN_NET_ERR + "}");// 错误
					}
				}
			}
			return responseJson;
		}
	};

	/**
	 * One context is shared by all tasks and passed to every execute call; createClient also reads
	 * its COOKIE_STORE attribute.
	 */
	private BasicHttpContext httpContext = new BasicHttpContext();

	private Context context;

	private NetApiInvoker(Context context) {
		this.context = context;
	}

	/**
	 * 返回全局的单一实例.
	 * 
	 * @param context
	 * @return
	 */
	public static NetApiInvoker getGlobalInstance(Context context) {
		// Later calls ignore their context argument and return the existing instance.
		if (globalInstance == null) {
			globalInstance = new NetApiInvoker(context);
		}
		return globalInstance;
	}

	
	public void getLastVersion(NetApiCallbackDelegate callbackDelegate) {

		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_VERSION);
        
		// A null parameter list means no form entity is attached to the POST at all.
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				null);
		task.setWaitLoading(true);
		task.execute();
	}
	
	/**
	 * 搜索
	 * @param callbackDelegate
	 * @param pageNum
	 * @param beginRow
	 * @param endRow
	 * @param content
	 * @param isNeedDialog
	 */
	public void getSearchList(NetApiCallbackDelegate callbackDelegate,
			String pageNum, String beginRow, String endRow, String content,boolean isNeedDialog) {

		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_SEARCH);

		// The page size sent is Constant.ROWSOFPAGE rather than a caller value; the server
		// receives content, page_num and pageSize.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("content", content));
		list.add(new BasicNameValuePair("page_num", pageNum));
		list.add(new BasicNameValuePair("pageSize", String.valueOf(Constant.ROWSOFPAGE)));

		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDialog);
		task.execute();
	}
	
	/**
	 * 首页
	 * @param callbackDelegate
	 * @param pageNum
	 * @param pageSize
	 * @param type
	 * @param pagecate
	 * @param isNeedDialog
	 */
	public void getIndexList(NetApiCallbackDelegate callbackDelegate,
			String pageNum, String pageSize, String type,String pagecate,boolean isNeedDialog) {

		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_INDEX);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("channelId", type));
		list.add(new BasicNameValuePair("page_num", pageNum));
        list.add(new BasicNameValuePair("pageCate", pagecate));
		list.add(new BasicNameValuePair("pageSize", pageSize));

		// The server receives channelId, page_num, pageCate and pageSize, all taken from the
		// caller's strings.
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDialog);
		task.execute();
	}
	
	
	/**
	 * 普通栏目
	 * @param callbackDelegate
	 * @param pageNum
	 * @param beginRow
	 * @param endRow
	 * @param type
	 */
	public void getChannelList(NetApiCallbackDelegate callbackDelegate,
			String pageNum, String beginRow, String endRow, String type) {

		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_CHANNEL);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("channelId", type));
		list.add(new BasicNameValuePair("page_num", pageNum));

		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		// This request always shows the progress dialog; callers cannot turn it off.
		task.setWaitLoading(true);
		task.execute();
	}
	

	/**
	 * 图片新闻列表
	 * @param callbackDelegate
	 */
	public void getPic(NetApiCallbackDelegate callbackDelegate) {
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_PIC);

		// An empty list, unlike null, still attaches an empty form entity to the POST.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(false);
		task.execute();
	}

	
	
	/**
	 * 获取特色视讯
	 * @param callbackDelegate
	 */
	public void getSpeChannel(NetApiCallbackDelegate callbackDelegate) {
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_SPECHANNEL);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		// setWaitLoading is never called, so isWaitLoading keeps its default of false and no
		// progress dialog is shown.
		task.execute();
	}
	
	
	/**
	 * 电视分类栏目
	 * @param callbackDelegate
	 * @param isNeedDiaglog
	 */
	public void getTvChannel(NetApiCallbackDelegate callbackDelegate,boolean isNeedDiaglog) {
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_TVCHANNEL);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDiaglog);
		task.execute();
	}
	
	/**
	 * 网络分类栏目
	 * @param callbackDelegate
	 * @param isNeedDiaglog
	 * @param path
	 */
	public void getChanChannel(NetApiCallbackDelegate callbackDelegate,boolean isNeedDiaglog,String path) {
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_CHANCHANNEL);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The caller's path is sent as the channelPath form field.
		list.add(new BasicNameValuePair("channelPath",path));
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDiaglog);
		task.execute();
	}
	
	/**
	 * 获取专题信息
	 * @param callbackDelegate
	 * @param isNeedDiaglog
	 * @param channel_id
	 */
	public void getSubject(NetApiCallbackDelegate callbackDelegate,boolean isNeedDiaglog,String channel_id) {
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_SUBJECT);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("channelId",channel_id));
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDiaglog);
		task.execute();
	}
	
	/**
	 * 当天排行
	 * @param callbackDelegate
	 * @param isNeedDiaglog
	 * @param pagenum
	 * @param pagesize
	 */
	public void getTodayTop(NetApiCallbackDelegate callbackDelegate,boolean isNeedDiaglog,String pagenum,String pagesize) {
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_TODAY_TOP);

		// The three ranking requests differ only in their NetWorkInterface entry; each sends
		// page_num and pageSize unchanged.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page_num",pagenum));
		list.add(new BasicNameValuePair("pageSize",pagesize));
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDiaglog);
		task.execute();
	}
	
	/**
	 * 周排行
	 * @param callbackDelegate
	 * @param isNeedDiaglog
	 * @param pagenum
	 * @param pagesize
	 */
	public void getWeekTop(NetApiCallbackDelegate callbackDelegate,boolean isNeedDiaglog,String pagenum,String pagesize) {
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_WEEK_TOP);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page_num",pagenum));
		list.add(new BasicNameValuePair("pageSize",pagesize));
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDiaglog);
		task.execute();
	}
	
	/**
	 * 月排行
	 * @param callbackDelegate
	 * @param isNeedDiaglog
	 * @param pagenum
	 * @param pagesize
	 */
	public void getMonthTop(NetApiCallbackDelegate callbackDelegate,boolean isNeedDiaglog,String pagenum,String pagesize) {
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_MONTH_TOP);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page_num",pagenum));
		list.add(new BasicNameValuePair("pageSize",pagesize));
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDiaglog);
		task.execute();
	}
	
	/**
	 * 直播菜单
	 * @param callbackDelegate
	 * @param isNeedDiaglog
	 */
	public void getLiveMenu(NetApiCallbackDelegate callbackDelegate,boolean isNeedDiaglog){
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_LIVEMENU);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate, infs,
				list);
		task.setWaitLoading(isNeedDiaglog);
		task.execute();
	}
	
	/**
	 * 增加统计
	 * @param callbackDelegate
	 * @param sid
	 */
	public void addLiveTVCount(NetApiCallbackDelegate callbackDelegate,String sid){
		// The entry for this endpoint has an empty callback name, so invokeCallback finds no
		// matching method; the resulting NoSuchMethodException is printed and the delegate
		// receives no callback.
		NetWorkInterface infs = NetWorkInterface
				.getInterface(NetWorkInterface.API_ADDLIVETV);
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("key",sid));
		NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate,infs,list);
		task.setWaitLoading(false);
		task.execute();
		}
	
	/**
	 * 减少统计
	 * @param callbackDelegate
	 * @param sid
	 */
	public void divLiveTVCount(NetApiCallbackDelegate callbackDelegate,String sid){
			NetWorkInterface infs = NetWorkInterface
					.getInterface(NetWorkInterface.API_DIVLIVETV);
			
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("key",sid));
			// Same as addLiveTVCount apart from the endpoint: the sid goes out as the key field,
			// with no dialog and no delivered callback.
			NetApiInvokeTask task = new NetApiInvokeTask(callbackDelegate,infs,list);
			task.setWaitLoading(false);
			task.execute();
			}	
	
	
	/**
	 * One instance per request; an AsyncTask can be executed only once, so each request method
	 * builds a new task.
	 */
	class NetApiInvokeTask extends AsyncTask<Object, Void, Object> {
		private static final String TAG = "NetApiInvokeTask";

		NetApiCallbackDelegate activityDelegate;

		NetWorkInterface infs;

		List<NameValuePair> paramsList;

		/**
		 * Read in onPreExecute and onPostExecute, so it must be set before execute() is called.
		 */
		boolean isWaitLoading = false;

		public NetApiInvokeTask(NetApiCallbackDelegate delegate,
				NetWorkInterface infs, List<NameValuePair> params) {
			this.activityDelegate = delegate;
			this.infs = infs;
			this.paramsList = params;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// request.
			if (isWaitLoading) {
				Log.d(TAG, "显示等待画面[" + activityDelegate + "]");
				activityDelegate.showProgressDialog();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			Log.d(TAG, "========================= 启动线程["
					+ Thread.currentThread().getId()
					+ "] =========================");

			// The server's address: the system property ixlania.server, else the code's own one.
			String server = System.getProperty("ixlania.server", Constant.SERVER_WEB);
			Log.d(TAG, "开始请求[" + server + infs.url + "]");
			Log.d(TAG, "参数：" + GsonFactory.getGson().toJson(paramsList));

			// Stays null if the request throws or the handler returns null; getJsonResult then
			// yields null.
			JsonModelMap jsonModel = null;
			DefaultHttpClient client = null;
			try {
				// Each request gets a fresh client, which is shut down after execute, also when it
				// fails.
				client = createClient();

				// 使用HttpPost方式提交数据 .
				HttpPost poster = null;
				
				
				// The path from NetWorkInterface is appended directly to the server's address, so
				// each url must start with "/".
				poster = new HttpPost(server + infs.url);
				if (paramsList != null) {
					// 参数使用GBK编码
					poster.setEntity(new UrlEncodedFormEntity(paramsList, "GBK"));
				}
				// The handler runs inside execute while the connection is still open; its
				// JsonModelMap becomes the return value.
				jsonModel = client.execute(poster, respondHandlder, httpContext);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				clientClose(client);
			}

			Log.d(TAG, "请求结束[" + server + infs.url + "]");
			Log.d(TAG, "返回结果：" + jsonModel);

			// Because this runs in doInBackground, an error reply calls
			// delegate.handleNetworkError on the worker thread, before onPostExecute.
			Object result = getJsonResult(activityDelegate, jsonModel,
					infs.resultClass);

			// Only ChannelModel arrays get extra processing; other result types and null pass
			// through unchanged.
			if (result != null && (result instanceof ChannelModel[])) {
				ChannelModel[] model = (ChannelModel[]) result;
				if (model.length>0) {
					// Images are fetched one after another in the background, so a list of n items
					// makes n more downloads before the callback runs.
					for (ChannelModel m : model) {
						// 规范化描述和链接,并下载图片
						m.setDescription(Commons.obj2String(m.getDescription()));
						m.setUrl(Commons.formatUrl(Commons.obj2String(m.getUrl())));
						
						String imageUrl = Commons.obj2String(m.getImagesrc());
						Bitmap bm = Commons.getBitmap(imageUrl, context);
						// When the download gives no bitmap, the model's image is left as it was.
						if (bm != null) {
							m.setImage(bm);
						}
					}
				}
			}

			Log.d(TAG, "下载图片结束");

			Log.d(TAG, "========================= 结束线程["
					+ Thread.currentThread().getId()
					+ "] =========================");

			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The callback runs first and the dialog is dismissed afterwards, both on the UI
			// thread; an exception in the callback is caught inside invokeCallback, so the dismiss
			// still happens.
			invokeCallback(activityDelegate, infs, result);
			if (isWaitLoading) {
				Log.d(TAG, "撤销等待画面[" + activityDelegate + "]");
				activityDelegate.dismissProgressDialog();
			}
		}

		public void setWaitLoading(boolean isWaitLoading) {
			this.isWaitLoading = isWaitLoading;
		}

	}

	/**
	 * Both the connect and the read timeout are 30 * 1000 = 30000 ms.
	 */
	private DefaultHttpClient createClient() {

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		httpClient.addRequestInterceptor(interceptor);

		// The client takes whatever cookie store the shared httpContext holds under COOKIE_STORE.
		httpClient.setCookieStore((CookieStore) (httpContext)
				.getAttribute(ClientContext.COOKIE_STORE));

		return httpClient;
	}

	private void clientClose(DefaultHttpClient httpClient) {
		// client is null when createClient itself threw, so there is nothing to shut down.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * An "error" key takes precedence over "data". For example, {"error":5} calls
	 * handleNetworkError(5) and returns null; if the value cannot be read as an Integer,
	 * RETURN_NET_ERR is reported instead. A map with neither key returns null without reporting
	 * anything.
	 */
	private static Object getJsonResult(NetApiCallbackDelegate delegate,
			JsonModelMap map, Class<?> resultClass) {
		Object result = null;
		if (map == null) {
			return null;
		} else {
			if (map.containsKey("error")) { // 服务器返回了错误
				Integer retval = (Integer) map.get("error", Integer.class);
				delegate.handleNetworkError(retval == null ? Constant.RETURN_NET_ERR : retval);
			} else if (map.containsKey("data")) { // 返回正确的数据
				result = map.get("data", resultClass);
			}
		}
		return result;
	}

	/**
	 * getMethod finds only public methods, inherited ones included, whose single parameter type is
	 * exactly infs.resultClass. A null result is still passed as the argument, and any reflection
	 * failure is printed and otherwise ignored.
	 */
	private static void invokeCallback(NetApiCallbackDelegate delegate,
			NetWorkInterface infs, Object result) {
		Class<?> cl = delegate.getClass();
		Log.d(TAG, "回调方法是[" + cl + "." + infs.callbackMethed + "]");
		try {
			Method method = cl.getMethod(infs.callbackMethed, infs.resultClass);
			// The delegates are anonymous classes, which are not public, so the public method is
			// made reachable before it is invoked.
			method.setAccessible(true);
			method.invoke(delegate, result);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Adapts a remote video client to the VideoSource interface: the constructor initialises and
 * connects the client, and the connection listener sets isConnected only after authentication
 * succeeds. searchVideos turns one keyword into search suggestions, fans each out through a
 * QiYiQueryWorker, waits up to five seconds while QueryCallback gathers media into
 * resultMediaList, then converts them to ResultInfo entries. Each entry carries a posProfile
 * string, the media's JSON plus its class name, which startApk later takes back to open that
 * media. searchTips reshapes the titles from searchVideos, and searchHot uses the same connection
 * for recommendations.
 */
package com.selnolix.cloudsearch.QiYi;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolix.common.ResultInfo;
import com.selnolix.common.VideoSource;
import com.selnolix.common.sourcetools.SelnolixAddonAdapter;
import com.selnolix.common.sourcetools.Print;
import com.selnolix.common.sourcetools.SourceUtility;
import com.selnolix.passport.service.UserInfo;
import com.velreren.tv.client.ConnectionListener;
import com.velreren.tv.client.QiyiClient;
import com.velreren.tv.client.Result;
import com.velreren.tv.client.data.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 爱奇艺
 */
public class QiYi extends VideoSource {
	public static final String QIYI = "com.selnolix.cloudsearch.QiYi.QiYi";
    private static int MAX_COUNT=20;
    private static String mSignature;
    private static ExecutorService mThreads = Executors.newFixedThreadPool(5);
    private QiyiClient mQiyiClient = null;
    private boolean isConnected = false;
    private Context mContext;
    private long start;
    /**
     * Set to true by the worker's finish listener on a consumer thread or by the timeout in
     * searchVideos; the polling loop in searchVideos ends once it is true.
     */
    boolean isQueryFinish = false;
    public static interface IQueryCallback {
        public void success(Media media);
    }
    /**
     * Filled by QueryCallback from worker threads; both the writer and the reader in searchVideos
     * synchronize on the list itself. It is cleared at the start of each connected search.
     */
    public List<Media> resultMediaList = new ArrayList<Media>();
    // ==========Initial==========
    private QiYi(Context context) {
        mContext = context.getApplicationContext();
        mQiyiClient = QiyiClient.instance();
        String platformName = SelnolixAddonAdapter.getInstance().getPlatFormName(
                context);
        // The signature is chosen by platform name before initQiYiClient uses it; the field is
        // static, so later reconnects in startApk use the value set by the most recent
        // construction.
        mSignature = QiYiHelper.getQiYiSignature(platformName);
        Print.d("QiYiSignature: " + mSignature);
        initQiYiClient(context);
    }

    // ==========Override==========

    @Override
    public List<String> searchTips(String keyword) {
        // The first four titles keep their search order; an empty search gives an empty list
        // because max drops to zero.
        int max = 4;
        Print.d("QIYI searchTips");
        List<ResultInfo> tempResult = searchVideos(keyword);
        List<String> finalResult = new ArrayList<String>();
        max = max < tempResult.size() ? max : tempResult.size();
        for (int i = 0; i < max; i++) {
            finalResult.add(tempResult.get(i).getTitle());
        }
        // the remaining titles are inserted after the first ones, ordered by length
        for (int i = max; i < tempResult.size(); i++) {
            int priority = tempResult.get(i).getTitle().length();
            int index;
            // Walks back from the end but never past the first max entries, stopping at the first
            // title not longer than the new one. Tail lengths 5, 3, 5 arrive: 5 is appended, 3
            // moves in front of it, the second 5 stops behind the first 5, giving 3, 5, 5, so
            // equal lengths keep arrival order.
            for (index = finalResult.size(); index > max; index--) {
                int placedPriority = finalResult.get(index - 1).length();
                if (priority >= placedPriority) {
                    break;
                }
            }
            finalResult.add(index, tempResult.get(i).getTitle());
        }

        return finalResult;
    }
    

    @Override
    public List<ResultInfo> searchVideos(String keyword) {
    	List<ResultInfo> resultList = new ArrayList<ResultInfo>();
        // Without an authenticated connection the search returns an empty list, not null.
        if (!isConnected) {
            Print.d("qiyiClient没有连接");
        } else {
        	resultMediaList.clear();
        	isQueryFinish = false;
        	start = SystemClock.uptimeMillis();
            Result<List<String>> temp =mQiyiClient.getSearchSuggestion(keyword);
            // A failed or empty suggestion lookup skips the worker entirely and yields an empty
            // list.
            if(temp.code==0 && temp.data!=null && !temp.data.isEmpty()){
            	List<String> searchSuggestion = temp.data;
            	QiYiQueryWorker worker = new QiYiQueryWorker(new QueryCallback());
            	worker.setQueryFinishListener(new QiYiQueryWorker.IQueryFinishListener() {
					
					@Override
					public void workFinish() {
						Print.d("======work Finish======");
						isQueryFinish = true;
						worker.shutdown();
					}
				});
            	// Queries wait on the worker's lock to count themselves done until every suggestion is
            	// submitted, so the count of outstanding queries cannot reach zero before the last one
            	// is counted.
            	synchronized(worker){
            	for(int i = 0; i < searchSuggestion.size(); i++){
            		String realKeyword = searchSuggestion.get(i);
            		Print.d("source", "keyword is "+keyword + " qiyi realKeyword "+realKeyword);
            		worker.submit(realKeyword, mQiyiClient);
				}
            	}
            	// Polls every 500 ms. start is taken before the suggestion call, so the five
            	// second budget covers that call as well. A timeout shuts the worker down, and
            	// whatever media arrived by then is still returned.
            	while(!isQueryFinish){
            		Print.d("======isQueryFinish====== "+isQueryFinish);
            		try {
						TimeUnit.MILLISECONDS.sleep(500);
					} catch (InterruptedException e) {
					}
            		if(SystemClock.uptimeMillis()-start >= 5*1000){
                		Print.d("source", "QiYi search total time out");
                		isQueryFinish = true;
                		worker.shutdown();
                	}
            	}
            	
            	synchronized(resultMediaList){
            		Gson gson =  new Gson();
            		for(Media media: resultMediaList){
            			// posProfile is the media JSON followed by "MediaType:" and the concrete
            			// class name; startApk passes this same string to
            			// SourceUtility.convertJson2Media.
            			String posProfile = gson.toJson(media) + "MediaType:"
            					+ media.getClass().getName();
            			resultList.add(new ResultInfo(media.getName(), 
            								media.getPicUrl(), 
            								posProfile, 
            								getSourceName(), 
            								media.getId(), 
            								"", 
            								Integer.toString(media.getType())));
            		}
                	mThreads.shutdown();
            	}
            }
         
        }
        return resultList;
    }


    private class QueryCallback implements IQueryCallback {

        @Override
        public void success(Media media) {
            synchronized (resultMediaList) {
            	Print.d("=====success=====");
            	resultMediaList.add(media);
				// The new media is appended first, then the earliest older entry with the same
				// title is removed, so a repeated title keeps only the latest media, now at the
				// end. The last index is excluded so the new entry never matches itself.
				for(int i = 0; i < resultMediaList.size() - 1; i++){
					if(media.getTitle().equals(resultMediaList.get(i).getTitle())){
						resultMediaList.remove(i);
						break;
					}
				}
            	Print.d("result size = "+resultMediaList.size());
            }

        }

    }

    @Override
    public void startApk(String posProfile) {
        // When not connected, a reconnect is started and the open is retried once, without waiting
        // on the connection in between.
        if (!isConnected) {
            initQiYiClient(mContext);
            Runnable r= new Runnable()
            {
        	@Override
			public void run(){
        	    if (!isConnected) {
        		Toast.makeText(mContext, "爱奇艺连接失败，请稍后再试",
				Toast.LENGTH_SHORT).show();
        	    } else {
        		openQiYiMedia(posProfile);
        	    }
        	}
            };
            
            // Handler() binds to the calling thread's Looper, so startApk must run on a thread
            // that has one; after two seconds the connection is checked again and either the media
            // opens or a toast is shown.
            new Handler().postDelayed(r,2000);
            
        } else {
            openQiYiMedia(posProfile);
        }
    }

    private void openQiYiMedia(String posProfile) {
		try {
			// Any failure while parsing the profile or opening the media ends in a toast instead
			// of an exception.
			Media posMedia = SourceUtility.convertJson2Media(posProfile);
			mQiyiClient.openMedia(posMedia);
		} catch (Exception e) {
			Toast.makeText(mContext, "播放失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}

    }
    
    private void initQiYiClient(Context context){
    	Print.d("正在初始化QiYiClient");
        // isConnected is not changed here; it only becomes true later through the listener's
        // onAuthSuccess callback.
        mQiyiClient.initialize(context, mSignature);
        mQiyiClient.setListener(mConnectionListener);
        mQiyiClient.connect();
    }

    @Override
    public String getSourceName() {
        return QIYI;
    }

    @Override
    public List<ResultInfo> searchHot(UserInfo info) {
        List<ResultInfo> resultList = new ArrayList<ResultInfo>();

        long overtime = 0;
        // Waits up to 5000 ms in 200 ms steps for authentication; an interrupted sleep adds
        // nothing to overtime, so the wait can run longer.
        while (!isConnected && overtime < 5000) {
            try {
                Thread.sleep(200);
                overtime = overtime + 200;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!isConnected) {
            // Callers get null, not an empty list, when the connection never comes up; a failed or
            // empty recommendation call still returns an empty list.
            resultList = null;
        } else {
            int position=0;
            Result<List<Media>> recommendation = mQiyiClient.getRecommendation(position);
                    if (recommendation.code == 0 && recommendation.data != null && recommendation.data.size() != 0) {
                        for (Media media : recommendation.data) {
        		        	String posProfile = new Gson().toJson(media) + "MediaType:" + media.getClass().getName();                      
                            String picUrl = mQiyiClient
                                    .getPictureUrl(media,6,1).data;
                            // Falls back to the media's own picture URL when the client gives no
                            // URL or an empty one.
                            if (picUrl == null || picUrl.equals("")) {
                            	picUrl = media.getPicUrl();
                            }
        		        	resultList.add(new ResultInfo(media.getName(), picUrl, posProfile, getSourceName(), 
        		        							media.getId(), "", Integer.toString(media.getType())));
                        }
                    } else {
                        Print.d("!!!!!!!!!!=====爱奇艺queryHotSearch为空=====!!!!!!!!!!!");
            }
        }
        return resultList;
    }

    // =========sdk related==========
    private final ConnectionListener mConnectionListener = new ConnectionListener() {

        @Override
		public void onConnected() {
            Print.d("source", "Qiyi onConnected()");
        }

        @Override
		public void onAuthSuccess() {
            // Only successful authentication marks the source usable; onConnected alone does not,
            // and a disconnection or any error clears it again.
            isConnected = true;
            Print.d("source", "QiYi onAuthSuccess()");
        }

        @Override
		public void onDisconnected() {
            isConnected = false;
            Print.d("source", "QiYi onDisconnected()");
        }

        @Override
		public void onError(int errorCode) {
            isConnected = false;
            Print.d("source", "QiYi onError()");
        }
    };


}

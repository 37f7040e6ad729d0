/*
 * Runs a producer-consumer search: each submitted keyword becomes a producer task that fetches the
 * first matching media and puts it on a bounded queue, while consumer threads started by the
 * constructor poll the queue and pass each media to the callback. mCount tracks outstanding
 * queries, and queryDone fires the finish listener when the count returns to zero.
 * setQueryFinishListener must be called before any query can finish, because queryDone calls the
 * listener without checking it. shutdown stops both pools once, after which submit does nothing.
 */
package com.selnolix.cloudsearch.QiYi;

import com.selnolix.common.DefaultThreadFactory;
import com.selnolix.common.sourcetools.Print;
import com.velreren.tv.client.QiyiClient;
import com.velreren.tv.client.Result;
import com.velreren.tv.client.data.Media;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class QiYiQueryWorker implements Runnable {
	public static interface IQueryFinishListener {
		public void  workFinish();
	}

    private ExecutorService mProducer;
    private ExecutorService mConsumer;
    private BlockingQueue<Media> queue;
    /**
     * Outstanding queries. Incremented per submit; decremented when a query finds nothing or its
     * media is handed to the callback. Reaching zero fires workFinish. Both decrements go through
     * queryDone under the worker's lock, so a caller that holds it while submitting is not finished
     * early.
     */
    private AtomicInteger mCount;
    private AtomicBoolean isShutDown = new AtomicBoolean(false);
    private IQueryFinishListener mListener;
    private QiYi.IQueryCallback callback;
    private static int CHANNEL_ID = -1;
    
    public void setQueryFinishListener(IQueryFinishListener listener) {
		mListener = listener;
	}


    public QiYiQueryWorker(QiYi.IQueryCallback callback) {
    	this(getNumCores(), callback);
    }
    
    public QiYiQueryWorker(int numberOfCore, QiYi.IQueryCallback callback) {
				// Sizing from the core count: 4 cores give a queue of 80, 4 producers and 1
				// consumer; 8 cores give 160, 8 producers and 4 consumers; 1 core gives 20, 4
				// producers and 1 consumer.
				queue = new ArrayBlockingQueue<Media>(numberOfCore * 20);
				this.callback = callback;

				int producercount = 2 < numberOfCore ? numberOfCore : 4;
				int consumercount = 2 < (numberOfCore / 2) ? (numberOfCore / 2)
						: 1;
				Print.d("=====mProducer count = " + producercount);
				Print.d("=====mConsumer count = " + consumercount);

				// 开producercount个线程去请求搜索结果然后将媒体信息加入队列
				mProducer = Executors.newFixedThreadPool(producercount,
						new DefaultThreadFactory("QiYiProducerThread"));
				// 开consumercount个线程从队列中获取媒体信息并交给回调
				mConsumer = Executors.newFixedThreadPool(consumercount,
						new DefaultThreadFactory("QiYiConsumerThread"));
				mCount = new AtomicInteger(0);
				// Consumers start immediately and run this object's run loop until shutdown.
				for (int i = 0; i < consumercount; i++) {
					mConsumer.execute(this);
				}

    }

    public void shutdown() {
        // getAndSet makes only the first call stop the pools; nulling mConsumer also ends the
        // consumers' loops.
        if (!isShutDown.getAndSet(true)) {
        	mProducer.shutdownNow();
            mProducer = null;
            mConsumer.shutdownNow();
            mConsumer = null;
        }
    }

    public void submit(final String word,final QiyiClient qiyiClient) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Result<List<Media>> result = qiyiClient.getSearchMediaList(word,
						CHANNEL_ID, 1);
				if (result.code == 0 && result.data != null
						&& result.data.size() != 0) {
					// Only the first media of each result is queued; the count for this query
					// drops later in the consumer, after the callback has received it.
					Media temp = result.data.get(0);
					try {
						queue.put(temp);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Print.d("!!!!!!!!!!======Media result is null=======!!!!!!!");
					queryDone();
				}
			}
		};
		// The count rises before the task runs, so the task's own queryDone cannot take the count
		// to zero while this query is still outstanding.
		if (isShutDown.get()) {
			Print.d("source", "worker is shutdown, cant submit");
			return;
		} else {
			mCount.incrementAndGet();
			mProducer.execute(r);
		}

    }

    @Override
    public void run() {
        // poll does not block, so each consumer keeps looping until shutdown sets the flag.
        while (!(isShutDown.get()) && mConsumer != null) {
            Media media = queue.poll();
            if (media != null) {
                callback.success(media);
                queryDone();
            }
        }
    }

    private synchronized void queryDone() {
        mCount.decrementAndGet();
        Print.d("mCount "+mCount);
        // The zero check runs under the same lock as the decrement, so only the decrement that
        // reaches zero fires workFinish.
        if(mCount.get() == 0){
        	mListener.workFinish();
        }
    }
    private static int getNumCores() {
		int cores = 1;
		try {
			// Count the cpu devices listed in the directory
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// "cpu" followed by a single digit
					return Pattern.matches("cpu[0-9]", pathname.getName());
				}
			});
			cores = files.length;
		} catch (Exception e) {
		}
		return cores;
	}
}

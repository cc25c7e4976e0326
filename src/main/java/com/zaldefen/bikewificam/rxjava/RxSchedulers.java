/*
 * Builds a transformer that runs an Observable's subscription work on Rx's io threads and delivers
 * its emissions on the Android main thread, through an executor that posts each task to the main
 * looper.
 */
package com.zaldefen.bikewificam.rxjava;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    /**
     * Handler.post always queues the task, so it runs later on the main thread even when called
     * from the main thread.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    /**
     * Subscribes on the io scheduler and hands the items on on the main thread.
     */
    public static final ObservableTransformer schedulersTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            return upstream.subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD);
        }
    };
}

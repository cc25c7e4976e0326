package com.zaldefen.lan;

import android.os.Handler;
import android.os.Looper;

import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.response.BaseResponse;
import com.zaldefen.lan.result.BaseResult;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one device's requests one after another on a worker thread and hands their results and the
 * device's events to the registered callbacks on the main thread. Stream frames go to the frame
 * callbacks on the thread that delivers them.
 */
public abstract class Connection {
    /** The device this connection belongs to; callbacks are given it. */
    LanDevice device;
    protected final Set<OnAvFrameCallback> frameCallbackSet = new CopyOnWriteArraySet<>();
    private final Set<OnEventCallback> eventCallbackSet = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LanConnection");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected void submit(BaseResponse<?> response) {
        executor.execute(response);
    }

    protected void postResult(final BaseResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnEventCallback callback : eventCallbackSet) {
                    callback.onEventResult(device, result);
                }
            }
        });
    }

    public void registerOnEventCallback(OnEventCallback callback) {
        eventCallbackSet.add(callback);
    }

    public void unregisterOnEventCallback(OnEventCallback callback) {
        eventCallbackSet.remove(callback);
    }

    /**
     * A device event, handed to each callback's onEvent on the main thread.
     */
    protected void eventCallback(final int eventType, final int eventSubType, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnEventCallback callback : eventCallbackSet) {
                    callback.onEvent(device, eventType, eventSubType, data);
                }
            }
        });
    }

    protected void addStreamCallback(OnAvFrameCallback callback) {
        frameCallbackSet.add(callback);
    }

    /**
     * Returns true when the callback was registered and no other frame consumer is left, that is
     * when the stream may be stopped.
     */
    protected boolean removeStreamCallback(OnAvFrameCallback callback) {
        return frameCallbackSet.remove(callback) && frameCallbackSet.isEmpty();
    }

    protected void streamCallback(AvFrame avFrame) {
        for (OnAvFrameCallback callback : frameCallbackSet) {
            callback.onAvFrame(avFrame);
        }
    }
}

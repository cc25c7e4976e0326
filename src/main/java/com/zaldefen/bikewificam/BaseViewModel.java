/*
 * Gives a screen model a handle on its activity, through which it shows short toasts, reads string
 * resources and opens other screens by class, and one container where subclasses can collect their
 * Rx subscriptions.
 */
package com.zaldefen.bikewificam;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of a screen model: the screen it serves and the subscriptions it holds.
 */
public class BaseViewModel {
    protected Activity mActivity;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BaseViewModel(Activity activity) {
        mActivity = activity;
    }

    public void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    /**
     * Starts the given activity class with a plain Intent, with no extras, from the held screen.
     */
    public void readyGo(Class<?> clazz) {
        mActivity.startActivity(new Intent(mActivity, clazz));
    }
}

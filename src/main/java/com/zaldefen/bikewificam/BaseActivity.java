package com.zaldefen.bikewificam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaldefen.bikewificam.util.PermissionsUtil;

/**
 * Base of every screen. While a screen is shown it follows the network: onWifiConnected when
 * Wi-Fi comes or goes, onWifiSsidChanged when the connected SSID differs from the last one seen.
 */
public class BaseActivity extends Activity {
    private Boolean lastWifiConnected;
    private String lastSsid;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkWifi();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
        checkWifi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    /**
     * Reports a change of the Wi-Fi state, then, while connected, a new SSID. Losing Wi-Fi forgets
     * the SSID, so joining the same network again reports it again.
     */
    private void checkWifi() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        if (lastWifiConnected == null || lastWifiConnected != connected) {
            lastWifiConnected = connected;
            onWifiConnected(connected);
        }
        if (!connected) {
            lastSsid = null;
            return;
        }
        String ssid = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getSSID();
        if (ssid != null && !ssid.equals(lastSsid)) {
            lastSsid = ssid;
            onWifiSsidChanged(ssid);
        }
    }

    public void onWifiConnected(boolean isWifiConnected) {
    }

    public void onWifiSsidChanged(String ssid) {
    }

    /**
     * Lays the video out for the given orientation; screens with video fill it in.
     */
    protected void handleVideoViewParams(int orientation) {
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setStatusBarHide(boolean hide) {
        if (hide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean verifyStoragePermissions(Activity activity) {
        return PermissionsUtil.verifyStoragePermissions(activity);
    }
}

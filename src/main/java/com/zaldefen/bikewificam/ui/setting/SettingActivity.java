/*
 * Lets the user read and change the Wi-Fi name and password of the camera held in MirrorApp's
 * lanDevice. onCreate registers this activity for device events and asks for the current Wi-Fi
 * info, and the reply fills the two fields in onEventResult. The EVENT_RIGHT_EDIT_WANCHENG title
 * bar event runs handleModify, which checks the input and sends setDeviceAp. A setDeviceAp reply
 * with code 0 closes the screen, and onDestroy removes the callback.
 */
package com.zaldefen.bikewificam.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.views.SettingCommonTitleBar;
import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.GetDeviceWifiInfoResult;

import java.util.List;

/*
 * wifi设置
 */
public class SettingActivity extends BaseActivity implements SettingCommonTitleBar.OnTitleBarListener, OnEventCallback {
    EditText mEtSSID;
    EditText mEtPsw;
    /**
     * First entry of the device's Wi-Fi list, kept once the info reply arrives.
     */
    WifiInfo wifiInfo;
    SettingCommonTitleBar mTitleBar;
    LanDevice lanDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.wifi);
        mTitleBar.showRightEditWanCheng(View.VISIBLE);

        mEtSSID = findViewById(R.id.et_ssid);
        mEtPsw = findViewById(R.id.et_pass_word);
        lanDevice = MirrorApp.getInstance().lanDevice;
        // With no device there is nothing to query or change, so the screen closes, and the title
        // bar listener is never set.
        if (lanDevice == null) {
            finish();
        } else {
            lanDevice.getConnection().registerOnEventCallback(this);
            lanDevice.getConnection().getDeviceWifiInfo();
            mTitleBar.setOnTitleBarListener(this);

        }


    }

    @Override
    public void onClick(int event) {
        if (SettingCommonTitleBar.EVENT_BACK == event) {
            finish();
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_CANCEL == event) {

        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_DELETE == event) {

        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_EDIT == event) {

        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_WANCHENG == event) {
            handleModify();

        }
    }

    private void handleModify() {

        // Both values are trimmed first, so eight characters padded with spaces still count as
        // eight, while "1234567 " trims to seven and is refused.
        String ssid = mEtSSID.getText().toString().trim();
        String psw = mEtPsw.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            showShortToast(getString(R.string.ssid_un_empty));
        } else if (TextUtils.isEmpty(psw)) {
            showShortToast(getString(R.string.psw_can_not_empty));
        } else if (psw.length() < 8) {
            showShortToast(getString(R.string.psw_length_));
        } else if (lanDevice != null) {
            // Nothing closes here; the screen stays open until the setDeviceAp reply with code 0
            // reaches onEventResult.
            lanDevice.getConnection().setDeviceAp(ssid, psw, 0);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lanDevice != null) {
            lanDevice.getConnection().unregisterOnEventCallback(this);
        }
    }

    @Override
    public void onEventResult(LanDevice device, BaseResult result) {
        // Replies for every command arrive here, so each branch first checks which command the
        // result answers.
        if (result.getPlatCmd() == BaseResult.PlatCmd.setDeviceAp) {
            int responseCode = result.getResponseCode();
            if (responseCode == 0) {
                showShortToast(getString(R.string.edit_success));
                finish();
            } else {
                // Any nonzero code keeps the screen open and shows the code after the failure
                // text, for example ",code=3".
                showShortToast(getString(R.string.edit_falied) + ",code=" + responseCode);
            }
        } else if (result.getPlatCmd() == BaseResult.PlatCmd.getDeviceWifiInfo) {
            int responseCode = result.getResponseCode();
            if (responseCode == 0) {
                GetDeviceWifiInfoResult deviceWifiInfoResult = (GetDeviceWifiInfoResult) result;
                List<WifiInfo> wifiInfoList = deviceWifiInfoResult.getWifiInfoList();
                // A null or empty list leaves the fields as they were, so the user can still type
                // values.
                if (wifiInfoList != null && wifiInfoList.size() > 0) {
                    wifiInfo = wifiInfoList.get(0);
                    mEtSSID.setText(wifiInfo.getWifiSsid());
                    mEtPsw.setText(wifiInfo.getPassword());
                }


            }
        }
    }

    @Override
    public void onEvent(LanDevice lanDevice, int eventType, int eventSubType, String data) {

    }

    @Override
    public void onSelectedAll(boolean isSelectedAll) {

    }
}

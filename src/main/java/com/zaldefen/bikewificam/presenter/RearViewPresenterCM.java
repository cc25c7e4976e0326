/*
 * Replaces the LAN search with a device built at a fixed address and id, created again whenever
 * lanDevice is null, then shows the found view and starts video directly, without the search
 * thread or message 100.
 */
package com.zaldefen.bikewificam.presenter;

import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.ui.IRearView;
import com.zaldefen.lan.LanDevice;

/**
 * 倒后镜的CM类
 */
public class RearViewPresenterCM extends RearViewPresenter {

	public RearViewPresenterCM(IRearView iRearView) {
		super(iRearView);
	}

	@Override
	public void startSearchLanDevices() {
		if (lanDevice == null) {
			lanDevice = new LanDevice();
			lanDevice.szDeviceIP = "192.168.43.1";
			lanDevice.szDevID = "1";
			MirrorApp.getInstance().lanDevice = lanDevice;
		}
		if (iRearView != null) {
			iRearView.showLanDeviceSearchedView();
		}
		startVideo();
	}
}

package com.zaldefen.bikewificam.ui.setting;

/*
 * wifi设置
 */
public class SettingActivityCM extends SettingActivity {

}

/*
 * Defines integer codes for check failures, grouped by tens: 1200s for Bluetooth state and
 * location permission, 1210s for scanning, 1220s for connecting, 1230s for measuring, and 1240s
 * for the wifi steps. It also has one static helper that logs a code and sends it as a local
 * broadcast.
 */
package com.dravanex.qnble.blemanage.profile;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.QNBleLogger;

public class CheckException {

	/**
	 * Unlike BleProfileService's keys, this action and its extra key are not package-prefixed.
	 * Receivers register for the action with LocalBroadcastManager and read the int stored under
	 * EXTRA_BLE_CHECK_CODE.
	 */
	public final static String ACTION_BLE_CHECK_EXCEPTION = "ACTION_BLE_CHECK_EXCEPTION";
	public final static String EXTRA_BLE_CHECK_CODE = "EXTRA_BLE_CHECK_CODE";

	/**
	 * 状态判断重
	 */
	/**
	 * 蓝牙状态错误
	 */
	public final static int BLE_EXCEPTION_STATUS_CLOSE = 1200;
	/**
	 * 地理位置权限未打开
	 */
	public final static int BLE_EXCEPTION_PERMISSION_LOCATION_NOT_OPEN = 1201;
	/**
	 * 没有地理位置权限
	 */
	public final static int BLE_EXCEPTION_PERMISSION_LOCATION_NOT_AUTHOR = 1202;
	/**
	 * 跳转系统GPS弹框失败
	 */
	public final static int BLE_EXCEPTION_PERMISSION_PHONE_NOT_SUPPORT = 1203;


	/**
	 * Scale搜索重
	 */
	/**
	 * 搜索结束-未发现设备
	 */
	public final static int BLE_EXCEPTION_SCAN_NO_DEVICE = 1210;
	/**
	 * 搜索到蓝牙设备但广播无公司ID信息
	 */
	public final static int BLE_EXCEPTION_SCAN_BROADCAST_NO_COMPANY_DEVICE = 1211;
	/**
	 * 广播数据异常 - 可能是公司ID为空 也可能是广播数据转换为QNScaleData错误
	 */
	public final static int BLE_EXCEPTION_SCAN_BROADCAST_DATA = 1212;
	/**
	 * app未绑定设备 - 可能是CloudManager为空，也可能是QNAPI访问未绑定该设备
	 */
	public final static int BLE_EXCEPTION_SCAN_BROADCAST_DATA_UNBIND = 1213;

	/**
	 * QNBleApi中的BleConnectCallback被调用的几个错误
	 */
	/**
	 * 超时连接失败
	 */
	public final static int BLE_EXCEPTION_CONNECT_TIMEOUT = 1220;
	/**
	 * 连接失败
	 */
	public final static int BLE_EXCEPTION_CONNECT_ERROR = 1221;
	/**
	 * 获取蓝牙服务失败
	 */
	public final static int BLE_EXCEPTION_CONNECT_SERVICE_ERROR = 1222;
	/**
	 *  获取蓝牙特征失败
	 */
	public final static int BLE_EXCEPTION_CONNECT_CHARACTERISTICS_ERROR = 1223;


	/**
	 * 测量中异常
	 */
	/**
	 * 连接后，用户站上秤都没有扫描到广播
	 */
	public final static int BLE_EXCEPTION_MEASURE_NO_DATA_RECIEVE = 1230;
	/**
	 * 一直收到广播，里面hardwareId和当前秤的不匹配
	 */
	public final static int BLE_EXCEPTION_MEASURE_HARDWARE_DATA_EXCEPTION = 1231;
	/**
	 * 对方没有配置测量阻抗
	 */
	public final static int BLE_EXCEPTION_MEASURE_NOT_MEASURED_IMPEDANCE = 1232;
	/**
	 * 对方配置了测量阻抗,但实际没有阻抗数据
	 */
	public final static int BLE_EXCEPTION_MEASURE_MEASURED_NOT_IMPEDANCE = 1233;

	/**
	 * wifi-send token  to scale fail
	 */
	public final static int WIFI_EXCEPTION_SCALE_REPLAY_FAIL = 1240;

	/**
	 * wifi-scale didn't connect router after X Seconds.
	 * 本次时间超过配网超时时间，wifi模式配网失败
	 * */

	public final static int WIFI_EXCEPTION_START_FAIL = 1242;

	public final static int WIFI_EXCEPTION_PROTOCOL_FAIL = 1243;


	/**
	 * Logs the code first and then broadcasts it within the process only.
	 * LocalBroadcastManager.getInstance resolves to the application context, so any Context of the
	 * app reaches the same registered receivers.
	 */
	public static void sendCheckException(Context context, int code) {
		QNBleLogger.e("CheckException", "CheckException code:" + code);
		Intent intent = new Intent(ACTION_BLE_CHECK_EXCEPTION);
		// The code is not checked against the constants above; any int is sent as given.
		intent.putExtra(EXTRA_BLE_CHECK_CODE, code);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}

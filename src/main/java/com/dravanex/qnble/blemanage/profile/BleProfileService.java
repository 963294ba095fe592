/*
 * Holds only constants and no methods: local broadcast action names, the extra keys that go with
 * them, and the integer connection states that BleProfileServiceManager puts into those
 * broadcasts.
 */
package com.dravanex.qnble.blemanage.profile;

/**
 * A receiver of BROADCAST_CONNECTION_STATE reads EXTRA_CONNECTION_STATE as one of the STATE_
 * values. STATE_LINK_LOSS is -1, which keeps it apart from the ordinary 0 to 3 sequence, so
 * receivers can tell a dropped link from a requested disconnect. BROADCAST_BOND_STATE does not use
 * these values: its EXTRA_BOND_STATE carries the BluetoothDevice BOND_ constants. Both
 * BROADCAST_SERVICES_DISCOVERED and the not-supported case use the two EXTRA_SERVICE_ flags. Most
 * broadcasts also carry EXTRA_DEVICE_ADDRESS.
 */
public abstract class BleProfileService {
	@SuppressWarnings("unused")
	private static final String TAG = "BleProfileService";
	/**
	 * 连接状态改变时的广播
	 */
	public static final String BROADCAST_CONNECTION_STATE  = "com.dravanex.ble.BROADCAST_CONNECTION_STATE";
	/**
	 * 获取服务成功的广播
	 */
	public static final String BROADCAST_SERVICES_DISCOVERED  = "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED";
	/**
	 * 开始交互的广播
	 */
	public static final String BROADCAST_ON_START_INTERACTING  = "com.dravanex.ble.BROADCAST_ON_START_INTERACTING";
	/**
	 * 连接后开始设备特征相关操作的广播
	 */
	public static final String BROADCAST_DEVICE_READY  = "com.dravanex.ble.DEVICE_READY";
	/**
	 * 绑定标识改变时的广播
	 */
	public static final String BROADCAST_BOND_STATE = "com.dravanex.ble.BROADCAST_BOND_STATE";
	/**
	 * 电池电量的广播
	 */
	public static final String BROADCAST_BATTERY_LEVEL = "com.dravanex.ble.BROADCAST_BATTERY_LEVEL";
	/**
	 * 错误的广播
	 */
	public static final String BROADCAST_ERROR = "com.dravanex.ble.BROADCAST_ERROR";
	/**
	 * 连接超时的广播
	 */
	public static final String BROADCAST_CONNECT_OUTTIME = "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME";

	/**
	 * 设备地址的参数
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "com.dravanex.ble.EXTRA_DEVICE_ADDRESS";
	/**
	 * 设备名称的参数
	 */
	public static final String EXTRA_DEVICE_NAME = "com.dravanex.ble.EXTRA_DEVICE_NAME";
	/**
	 * 连接状态的参数
	 */
	public static final String EXTRA_CONNECTION_STATE = "com.dravanex.ble.EXTRA_CONNECTION_STATE";
	/**
	 * 绑定状态的参数
	 */
	public static final String EXTRA_BOND_STATE = "com.dravanex.ble.EXTRA_BOND_STATE";
	/**
	 * 主要服务的参数
	 */
	public static final String EXTRA_SERVICE_PRIMARY = "com.dravanex.ble.EXTRA_SERVICE_PRIMARY";
	/**
	 * 次要服务的参数
	 */
	public static final String EXTRA_SERVICE_SECONDARY = "com.dravanex.ble.EXTRA_SERVICE_SECONDARY";
	/**
	 * 电池电量的参数
	 */
	public static final String EXTRA_BATTERY_LEVEL = "com.dravanex.ble.EXTRA_BATTERY_LEVEL";
	/**
	 * 错误消息的参数
	 */
	public static final String EXTRA_ERROR_MESSAGE = "com.dravanex.ble.EXTRA_ERROR_MESSAGE";
	/**
	 * 错误程式码的参数
	 */
	public static final String EXTRA_ERROR_CODE = "com.dravanex.ble.EXTRA_ERROR_CODE";

	/**
	 * 连接假掉（关闭链接）
	 */
	public static final int STATE_LINK_LOSS = -1;
	/**
	 * 未连接
	 */
	public static final int STATE_DISCONNECTED = 0;
	/**
	 * 已连接
	 */
	public static final int STATE_CONNECTED = 1;
	/**
	 * 正在连接
	 */
	public static final int STATE_CONNECTING = 2;
	/**
	 * 正在断开连接
	 */
	public static final int STATE_DISCONNECTING = 3;

}

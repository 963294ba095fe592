/*
 * Turns one BLE connection into local broadcasts for the rest of the app. A subclass supplies the
 * BleManager through initializeManager(), and the constructor registers this object as that
 * manager's callback target. onStart starts a connection by address, and each callback from the
 * manager is resent as a LocalBroadcastManager intent that uses BleProfileService's action and
 * extra keys. The fields mDeviceAddress, mDeviceName and mConnected carry state from onStart to
 * those callbacks. A disconnect, an error or onDestroy clears them and drops the manager, so after
 * teardown a new instance is needed to connect again.
 */
package com.dravanex.qnble.blemanage.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.QNBleLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BleProfileServiceManager implements BleManagerCallbacks {

	protected String mDeviceAddress;
	protected Context mContext;
	protected Handler mHandler;

	private BleManager<BleManagerCallbacks> mBleManager;

	private String mDeviceName;

	protected boolean mConnected;

	protected BleProfileServiceManager(final Context context) {
		mContext = context;
		// The handler is bound to the main looper, so anything posted through it runs on the UI
		// thread, whichever thread built this object.
		mHandler = new Handler(Looper.getMainLooper());
		
		// initializeManager() runs inside the superclass constructor, before a subclass's field
		// initialisers, so an implementation must not rely on its own instance fields.
		mBleManager = initializeManager();
		// Registering this object is what routes the manager's events to the callback methods
		// below.
		mBleManager.setGattCallbacks(this);
	}

	/**
	 * Leaves every field at its default value; no manager is created or registered.
	 */
	protected BleProfileServiceManager() {
	}

	protected abstract BleManager initializeManager();

	/**
	 * 开始连接 Service should call this method when user requested connection to the device.
	 * 
	 * @param deviceAddress
	 *            the device address
	 */
	@SuppressLint("MissingPermission")
	public void onStart(final String deviceAddress) {
		mDeviceAddress = deviceAddress;

		// The CONNECTING broadcast is sent before the address is checked, so receivers see it even
		// when the address is empty and no connection follows.
		final Intent service = new Intent(BleProfileService.BROADCAST_CONNECTION_STATE);
		service.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, BleProfileService.STATE_CONNECTING);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, deviceAddress);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);

		final BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter adapter = manager.getAdapter();
		if (deviceAddress == null || TextUtils.isEmpty(deviceAddress)) {
			QNBleLogger.e("开始连接设备时，设备蓝牙地址异常:"+deviceAddress);
			return;
		}
		final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
		if (device == null) {
			QNBleLogger.e("通过蓝牙地址获取蓝牙设备失败:"+deviceAddress);
			return;
		}

		mDeviceName = device.getName();
		int bondState = device.getBondState();
		QNBleLogger.i("开始连接设备时，设备绑定状态:" + bondState);
		// Any state other than BOND_NONE (bonding or bonded) leads to removeBond first; its result
		// is only logged, and the connect goes ahead either way.
		if (bondState != BluetoothDevice.BOND_NONE) {
			boolean isRemoved = removeBond(device);
			QNBleLogger.i("开始连接设备时，设备是绑定状态:" + isRemoved);
		}
		// mBleManager is null after onDestroy, so reusing this object after teardown only logs
		// here.
		if(mBleManager != null){
			mBleManager.connect(device);
		}else {
			QNBleLogger.e("mBleManager还未初始化");
		}
	}

	/**
	 * 结束连接 Service should call this method when user requested to disconnect from the device.
	 */
	public void onDestroy() {
		try {
			// Cancels the manager's pending connectOverRunnable before closing it, so that delayed
			// task does not fire for a connection that is being torn down.
			if (mBleManager != null && mHandler != null) {
				mBleManager.mHandler.removeCallbacks(mBleManager.connectOverRunnable);
				mBleManager.close();
			}
			// The fields are cleared even when no manager existed, so a second call only resets
			// them again; any exception from close is caught and printed.
			mBleManager = null;
			mDeviceAddress = null;
			mDeviceName = null;
			mConnected = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeviceConnected() {
		// mConnected is set before the broadcast, so a receiver that calls isConnected() sees
		// true; the name sent is the one captured in onStart.
		mConnected = true;
		final Intent service = new Intent(BleProfileService.BROADCAST_CONNECTION_STATE);
		service.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, BleProfileService.STATE_CONNECTED);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		service.putExtra(BleProfileService.EXTRA_DEVICE_NAME, mDeviceName);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);
	}

	@Override
	public void onDeviceDisconnecting() {
		// we notify user that we've started disconnecting from the device
		final Intent service = new Intent(BleProfileService.BROADCAST_CONNECTION_STATE);
		service.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, BleProfileService.STATE_DISCONNECTING);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);
	}

	@Override
	public void onDeviceDisconnected() {
		// Cancels the pending connectOverRunnable before the broadcast is sent.
		mConnected = false;
		mDeviceName = null;
		if (mBleManager != null && mBleManager.mHandler != null) {
			mBleManager.mHandler.removeCallbacks(mBleManager.connectOverRunnable);
		}
		// we notify user that the device has disconnected
		final Intent service = new Intent(BleProfileService.BROADCAST_CONNECTION_STATE);
		// The broadcast reads mDeviceAddress before the next line sets it to null, so the
		// DISCONNECTED event still names the device.
		service.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, BleProfileService.STATE_DISCONNECTED);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);

		// clear all fields
		mDeviceAddress = null;
		// onDestroy then closes the manager and clears the remaining state, so this object cannot
		// connect again after a disconnect.
		onDestroy();
	}

	/**
	 * 移除绑定 Remove bond information from bonded devices
	 * 
	 * @param bluetoothDevice
	 */
	protected boolean removeBond(BluetoothDevice bluetoothDevice) {
		// Calls BluetoothDevice.removeBond by reflection and returns its boolean result; it
		// returns false when the method cannot be found or accessed, or when it throws.
		Method removeBond;
		try {
			removeBond = bluetoothDevice.getClass().getMethod("removeBond");
			if (removeBond == null)
				return false;
			return (Boolean) removeBond.invoke(bluetoothDevice);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onLinklossOccur() {
		// Unlike onDeviceDisconnected, this keeps the address and the manager and does not call
		// onDestroy; it only marks the link down and cancels the connect timer.
		mConnected = false;
		if (mBleManager != null && mBleManager.mHandler != null) {
			mBleManager.mHandler.removeCallbacks(mBleManager.connectOverRunnable);
		}
		// we notify the UI that the link loss happened. UI should not wait for user action.
		final Intent service = new Intent(BleProfileService.BROADCAST_CONNECTION_STATE);
		service.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, BleProfileService.STATE_LINK_LOSS);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);
	}

	@Override
	public void onServicesDiscovered(final boolean optionalServicesFound) {
		// Service discovery ends the connect phase, so the pending connectOverRunnable is
		// cancelled; EXTRA_SERVICE_PRIMARY is always true on this path.
		mBleManager.mHandler.removeCallbacks(mBleManager.connectOverRunnable);
		// this may notify user or show some views
		final Intent service = new Intent(BleProfileService.BROADCAST_SERVICES_DISCOVERED);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		service.putExtra(BleProfileService.EXTRA_SERVICE_PRIMARY, true);
		service.putExtra(BleProfileService.EXTRA_SERVICE_SECONDARY, optionalServicesFound);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);
	}

	@Override
	public void onDeviceReady() {
		final Intent service = new Intent(BleProfileService.BROADCAST_DEVICE_READY);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);
	}

	/**
	 * This is not a manager callback; other code calls it to announce
	 * BROADCAST_ON_START_INTERACTING for the current address.
	 */
	public void noticeAllowInteract() {
		final Intent service = new Intent(BleProfileService.BROADCAST_ON_START_INTERACTING);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);
	}

	@Override
	public void onDeviceNotSupported() {
		// this may notify user or show some views
		final Intent service = new Intent(BleProfileService.BROADCAST_SERVICES_DISCOVERED);
		service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		service.putExtra(BleProfileService.EXTRA_SERVICE_PRIMARY, false);
		service.putExtra(BleProfileService.EXTRA_SERVICE_SECONDARY, false);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(service);
	}

	@Override
	public void onBatteryValueReceived(int value) {
		final Intent battery = new Intent(BleProfileService.BROADCAST_BATTERY_LEVEL);
		battery.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		battery.putExtra(BleProfileService.EXTRA_BATTERY_LEVEL, value);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(battery);
	}

	@Override
	public void onBondingRequired() {
		final Intent bond = new Intent(BleProfileService.BROADCAST_BOND_STATE);
		bond.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		// Reports BOND_BONDING; onBonded below sends the same action with BOND_BONDED.
		bond.putExtra(BleProfileService.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(bond);
	}

	@Override
	public void onBonded() {
		final Intent bonded = new Intent(BleProfileService.BROADCAST_BOND_STATE);
		bonded.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		bonded.putExtra(BleProfileService.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(bonded);
	}

	@Override
	@RequiresApi(api = 18)
	public void onError(final String message, final int errorCode) {
		// The error broadcast goes out first, while mDeviceAddress is still set. Next come
		// cancelling the timer and disconnecting, and onDestroy clears everything last.
		final Intent error = new Intent(BleProfileService.BROADCAST_ERROR);
		error.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		error.putExtra(BleProfileService.EXTRA_ERROR_MESSAGE, message);
		error.putExtra(BleProfileService.EXTRA_ERROR_CODE, errorCode);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(error);

		mBleManager.mHandler.removeCallbacks(mBleManager.connectOverRunnable);
		mBleManager.disconnect();

		onDestroy();
	}

	protected String getDeviceAddress() {
		return mDeviceAddress;
	}

	protected String getDeviceName() {
		return mDeviceName;
	}

	/**
	 * Reflects the latest connected, disconnected, link-loss or teardown event; it starts false.
	 */
	public boolean isConnected() {
		return mConnected;
	}
}

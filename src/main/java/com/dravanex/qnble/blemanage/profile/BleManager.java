/*
 * Drives one BluetoothGatt at a time from connect to close. connect() drops any earlier GATT,
 * posts the timeout on the main-thread handler and opens the link. The nested callback then
 * discovers services, asks the subclass for its init queue and subscribes to one characteristic at
 * a time, with each descriptor-write completion starting the next, until the empty queue reports
 * the device ready. The public calls and the callbacks share mBluetoothGatt, mConnectionState,
 * mUserDisconnected and mInitQueue; each callback compares its gatt with mBluetoothGatt, so events
 * from a replaced or closed GATT are ignored.
 */
package com.dravanex.qnble.blemanage.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.utils.QNBleLogger;

import java.util.Queue;
import java.util.UUID;

/**
 * The GATT connection to one device: connect with a timeout, discover the services, run the
 * subclass's init queue one request at a time, then hand reads, writes, notifications and
 * indications to the subclass's hooks. Callbacks of a closed GATT are dropped.
 */
@SuppressLint("MissingPermission")
public abstract class BleManager<E extends BleManagerCallbacks> {

    /**
     * The standard Client Characteristic Configuration descriptor. It is written to switch
     * notifications or indications on and off, and its cached value is read back to tell them
     * apart.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Log tag that subclasses set in initTag().
     */
    protected String TAG = "BleManager";

    /**
     * Set by setGattCallbacks. The callbacks and the timeout call it without a null check, so it
     * must be set before connect.
     */
    protected E mCallbacks;

    protected Handler mHandler;

    private final Context mContext;

    private BluetoothGatt mBluetoothGatt;

    private BluetoothDevice mDevice;

    /**
     * At disconnection, STATE_CONNECTED tells a dropped live link apart from a failed attempt.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * True when the end was asked for, by disconnect() or the timeout; connect resets it.
     */
    private boolean mUserDisconnected;

    /**
     * Non-null only while init requests are running. Emptying the queue, a disconnection and
     * close() all clear it, and that stops any further nextRequest.
     */
    private Queue<Request> mInitQueue;

    /**
     * No connection within the configured time: tell the app, then end the attempt as a requested
     * disconnect.
     */
    final Runnable connectOverRunnable = new Runnable() {
        @Override
        public void run() {
            QNBleLogger.e(TAG, "连接超时");
            final Intent intent = new Intent(BleProfileService.BROADCAST_CONNECT_OUTTIME);
            intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDevice == null ? null : mDevice.getAddress());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            mUserDisconnected = true;
            // close() nulls mBluetoothGatt, so any later callback for this GATT fails the identity
            // check; the end is therefore reported directly on the next line.
            close();
            mCallbacks.onDeviceDisconnected();
        }
    };

    /**
     * Doesn't touch getGattCallback(): the subclasses set it up after this constructor.
     */
    protected BleManager(Context context) {
        mContext = context;
        // The timeout runs on the main thread, whichever thread calls connect.
        mHandler = new Handler(Looper.getMainLooper());
        // Runs from the constructor, so it runs before the subclass's own field initialisers.
        initTag();
    }

    protected abstract void initTag();

    protected abstract BleManagerGattCallback getGattCallback();

    protected Context getContext() {
        return mContext;
    }

    public void setGattCallbacks(E callbacks) {
        mCallbacks = callbacks;
    }

    public void connect(BluetoothDevice device) {
        // Drops any earlier GATT and its pending timeout first; the old GATT's callbacks then fail
        // the identity check.
        close();
        mDevice = device;
        mUserDisconnected = false;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // The delay, in milliseconds, comes from ScanConfigManager's config.
        mHandler.postDelayed(connectOverRunnable, ScanConfigManager.getInstance().getConfig().getConnectOutTime());
        QNBleLogger.i(TAG, "connect " + device.getAddress());
        // autoConnect false makes a direct attempt; TRANSPORT_LE asks for a low-energy link on
        // dual-mode devices.
        mBluetoothGatt = device.connectGatt(mContext, false, getGattCallback(), BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Safe when never connected: it then does nothing.
     */
    public void disconnect() {
        mUserDisconnected = true;
        mHandler.removeCallbacks(connectOverRunnable);
        // There is nothing to end without a GATT, or when the state is already disconnected; the
        // requested flag above is set either way.
        if (mBluetoothGatt != null && mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
            mCallbacks.onDeviceDisconnecting();
            // The end arrives later in onConnectionStateChange and is reported as
            // onDeviceDisconnected, because mUserDisconnected is true.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Re-entrant: the callbacks call it too.
     */
    public void close() {
        mHandler.removeCallbacks(connectOverRunnable);
        // Moves the GATT into a local and nulls the field before closing, so callbacks that arrive
        // during or after the close are dropped.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        mInitQueue = null;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        if (gatt != null) {
            gatt.close();
        }
    }

    protected BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        BluetoothGattService gattService = gatt.getService(service);
        // Null when the service or characteristic is absent; the read, write and subscription
        // helpers return false for a null characteristic.
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    protected void logFindService(BluetoothGattService service) {
        QNBleLogger.i(TAG, "find service " + (service == null ? null : service.getUuid()));
    }

    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // False without an open GATT or a characteristic, or when the platform refuses to start
        // the write. True means only that the write started; its result comes through
        // onCharacteristicWrite or onCharacteristicFailed.
        return mBluetoothGatt != null && characteristic != null && mBluetoothGatt.writeCharacteristic(characteristic);
    }

    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return mBluetoothGatt != null && characteristic != null && mBluetoothGatt.readCharacteristic(characteristic);
    }

    protected boolean enableNotifications(BluetoothGattCharacteristic characteristic) {
        return writeClientConfig(characteristic, true, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    protected boolean enableIndications(BluetoothGattCharacteristic characteristic) {
        return writeClientConfig(characteristic, true, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    protected boolean disableIndications(BluetoothGattCharacteristic characteristic) {
        // Writes the standard disable value, which turns off notifications and indications alike.
        return writeClientConfig(characteristic, false, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    private boolean writeClientConfig(BluetoothGattCharacteristic characteristic, boolean enable, byte[] value) {
        BluetoothGatt gatt = mBluetoothGatt;
        // Enables local delivery first; if the platform refuses, no descriptor write is attempted.
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(value);
        // True means the descriptor write started; its completion arrives in onDescriptorWrite,
        // which advances the init queue.
        return gatt.writeDescriptor(descriptor);
    }

    private static boolean isIndicating(BluetoothGattCharacteristic characteristic) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        byte[] value = descriptor == null ? null : descriptor.getValue();
        // Compares only the first byte of the descriptor value cached on the phone, 0x02 for
        // indications and 0x01 for notifications. No descriptor or no value counts as a
        // notification.
        return value != null && value.length > 0 && value[0] == BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0];
    }

    /**
     * The platform's callback for this manager's GATT; the subclasses fill in the device's part.
     */
    protected abstract class BleManagerGattCallback extends BluetoothGattCallback {

        /**
         * Returning false reports onDeviceNotSupported and ends the link.
         */
        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        /**
         * Its requests run in queue order after discovery. An empty queue reports ready at once; a
         * null queue never reports ready.
         */
        protected abstract Queue<Request> initGatt(BluetoothGatt gatt);

        /**
         * Called on each disconnection of the current GATT, before the app's callback, so the
         * subclass can clean up.
         */
        protected abstract void onDeviceDisconnected();

        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onDescribeWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        }

        /**
         * A read or write the device answered with an error; a queue of requests moves on here.
         */
        protected void onCharacteristicFailed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            QNBleLogger.i(TAG, "onConnectionStateChange status " + status + " state " + newState);
            // A non-success status with any state other than disconnected falls through to the
            // last branch as an error.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                mCallbacks.onDeviceConnected();
                // The result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before the state is overwritten on the next line: it tells a dropped live
                // link apart from a failed attempt.
                boolean wasConnected = mConnectionState == BluetoothProfile.STATE_CONNECTED;
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                mInitQueue = null;
                onDeviceDisconnected();
                // Exactly one outcome is reported: a requested end, a link loss, or a connection
                // failure with its status code.
                if (mUserDisconnected) {
                    mCallbacks.onDeviceDisconnected();
                } else if (wasConnected) {
                    mCallbacks.onLinklossOccur();
                } else {
                    mCallbacks.onError("连接失败", status);
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError("连接状态异常", status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError("服务发现失败", status);
            } else if (isRequiredServiceSupported(gatt)) {
                mCallbacks.onServicesDiscovered(false);
                // initGatt runs only here, after discovery, so it can look up the discovered
                // characteristics.
                mInitQueue = initGatt(gatt);
                nextRequest(gatt);
            } else {
                mCallbacks.onDeviceNotSupported();
                // With mUserDisconnected set by this call, the coming disconnection is reported as
                // onDeviceDisconnected.
                disconnect();
            }
        }

        /**
         * Starts the next init request; a subscription that can't start is reported to the
         * EnableCallBack and skipped. The empty queue makes the device ready.
         */
        private void nextRequest(BluetoothGatt gatt) {
            Queue<Request> queue = mInitQueue;
            if (queue == null) {
                return;
            }
            Request request = queue.poll();
            if (request == null) {
                mInitQueue = null;
                mCallbacks.onDeviceReady();
                return;
            }
            // Each request is a descriptor write, and the next one starts only from
            // onDescriptorWrite, because the platform handles one GATT operation at a time.
            boolean started = request.indication ? enableIndications(request.characteristic) : enableNotifications(request.characteristic);
            if (!started) {
                QNBleLogger.e(TAG, "enable notification failed " + request.characteristic.getUuid());
                EnableCallBack enableCallBack = BleCallbackManager.getInstance().getEnableCallBack();
                if (enableCallBack != null) {
                    enableCallBack.onEnableNotificationFailure(gatt);
                }
                // Recurses only when a request fails to start, one level per refused request.
                nextRequest(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onDescribeWrite(gatt, descriptor);
            } else {
                QNBleLogger.e(TAG, "descriptor write failed " + status);
            }
            // Advances on a failed write too, so a failed subscription does not stall the queue. A
            // descriptor write made after the queue is done advances nothing, because mInitQueue
            // is then null.
            nextRequest(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            // Tells the two apart by the descriptor value cached on the phone.
            if (isIndicating(characteristic)) {
                onCharacteristicIndicated(gatt, characteristic);
            } else {
                onCharacteristicNotified(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicRead(gatt, characteristic);
            } else {
                onCharacteristicFailed(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicWrite(gatt, characteristic);
            } else {
                onCharacteristicFailed(gatt, characteristic);
            }
        }
    }

    /**
     * One request of the init queue: subscribe to a characteristic's notifications or indications.
     */
    protected static class Request {

        private final BluetoothGattCharacteristic characteristic;

        private final boolean indication;

        private Request(BluetoothGattCharacteristic characteristic, boolean indication) {
            this.characteristic = characteristic;
            this.indication = indication;
        }

        public static Request newEnableNotificationsRequest(BluetoothGattCharacteristic characteristic) {
            return new Request(characteristic, false);
        }

        public static Request newEnableIndicationsRequest(BluetoothGattCharacteristic characteristic) {
            return new Request(characteristic, true);
        }
    }
}

/*
 * Receives Android broadcasts from the BLE scale service and turns each into a callback on one
 * scale listener. Devices are kept in a map keyed by MAC, filled by the constructor and addDevice.
 * Each broadcast's device-address extra picks the device a callback refers to, and an address that
 * matches no stored device produces no callback. A user must be set, and replaceable through
 * setUser, before anything is dispatched. A successful registration writes the scale-assigned
 * index back into that same user object. Listener subtypes unlock extra callbacks: WSP-only
 * results reach QNWspScaleDataListener, and registration completion also reaches
 * QNUserScaleDataListener.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.constant.DoubleConst;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;

import java.util.HashMap;
import java.util.Map;

import sdk.core.internal.util.LogUtils;

public class ScaleEventReceiver extends BroadcastReceiver {
    /**
     * Keyed by MAC. Adding a device whose MAC is already stored replaces the earlier entry, so at
     * most one device per address is tracked.
     */
    private Map<String, QNBleDevice> devices = new HashMap<>();
    /**
     * Shared with the registration path, which writes the returned user index into this object
     * before handing it to the listener.
     */
    private QNUser user;
    /**
     * May be null, and every dispatch checks it first. The instanceof checks in onReceive decide
     * which optional callbacks it receives.
     */
    private QNScaleDataListener scaleListener;

    /**
     * A null device is skipped rather than stored. The map then stays empty, so onReceive logs and
     * ignores every broadcast until addDevice supplies a device.
     */
    public ScaleEventReceiver(@NonNull QNBleDevice device, @NonNull QNUser user, QNScaleDataListener scaleListener) {
        if (device != null) {
            devices.put(device.getMac(), device);
        }
        this.user = user;
        this.scaleListener = scaleListener;
    }

    /**
     * Lets one receiver serve several scales. Broadcasts are routed to the device whose MAC equals
     * the address extra.
     */
    public void addDevice(QNBleDevice device) {
        if (device != null) {
            devices.put(device.getMac(), device);
        }
    }

    /**
     * Replaces the user for later registrations. Passing null makes onReceive drop every
     * broadcast.
     */
    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // These two guards apply to every action, including actions that never touch the user,
        // such as connection state or SN reads.
        if (devices.isEmpty()) {
            LogUtils.error("ScaleEventReceiver", "当前绑定的设备为null");
            return;
        }

        if (user == null) {
            LogUtils.error("ScaleEventReceiver", "当前绑定的用户为null");
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case DecoderConst.BROADCAST_ON_SYNC_USER_INFO_COMPLETE: {// 同步用户信息回调

                String address = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);

                // A missing result extra counts as failure, so the listener gets event 11.
                boolean isOK = intent.getBooleanExtra(DecoderConst.EXTRA_ON_SYNC_USER_RESULT, false);
                if (scaleListener != null && devices.get(address) != null) {
                    if (isOK) {
                        scaleListener.onScaleEventChange(devices.get(address), 10);
                    } else {
                        scaleListener.onScaleEventChange(devices.get(address), 11);
                    }
                }

            }
            break;

            case DecoderConst.BROADCAST_VA_USER_REGISTER_DATA:
            case DecoderConst.BROADCAST_GET_USER_REGISTER_DATA:// 注册用户信息回调

                // Declared at switch scope without a block, so this name is visible to the
                // following cases, and later cases use other names.
                String address = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);

                UserRegisterResult userRegisterResult = intent.getParcelableExtra(DecoderConst.EXTRA_USER_REGISTER_DATA);
                // Returns from onReceive instead of breaking, so the result log further down is
                // skipped for a null result.
                if (userRegisterResult == null) {
                    LogUtils.info("ScaleEventReceiver", "用户管理秤注册用户结果: userRegisterResult对象为null");

                    return;
                }

                if (scaleListener != null && devices.get(address) != null) {
                    if (userRegisterResult.isSuccess()) {
                        scaleListener.onScaleEventChange(devices.get(address), 4);
                    } else {
                        scaleListener.onScaleEventChange(devices.get(address), 5);
                    }
                    // This is an else-if, so a listener implementing both interfaces gets only the
                    // WSP completion callback. Either completion arrives after the generic event 4
                    // has already been sent.
                    if (scaleListener instanceof QNWspScaleDataListener) {
                        if (userRegisterResult.isSuccess()) {
                            if (devices != null && user != null) {
                                // Mutates the shared user, so the index stays on it for later
                                // events until setUser replaces the user.
                                user.setIndex(userRegisterResult.getUserIndex());
                                ((QNWspScaleDataListener) scaleListener).wspRegisterUserComplete(devices.get(address), user);
                            }
                        }
                    } else if (scaleListener instanceof QNUserScaleDataListener) {
                        if (userRegisterResult.isSuccess()) {
                            if (devices != null && user != null) {
                                user.setIndex(userRegisterResult.getUserIndex());
                                ((QNUserScaleDataListener) scaleListener).registerUserComplete(devices.get(address), user);
                            }
                        }
                    }
                }

                LogUtils.info("ScaleEventReceiver", "用户管理秤注册用户结果: " + userRegisterResult.isSuccess());

                break;

            case DecoderConst.BROADCAST_VA_USER_DELETE_DATA:
            case DecoderConst.BROADCAST_GET_USER_DEFINED_DELETE_DATA:// 删除用户信息回调

                String address2 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);

                // Both the VA and the custom delete actions read the same parcelable extra and
                // report event 8 on success, 9 otherwise.
                UserDefinedDeleteResult userDefinedDeleteResult = intent.getParcelableExtra(DecoderConst.EXTRA_USER_DEFINED_DELETE_DATA);
                if (userDefinedDeleteResult == null) {
                    LogUtils.error("ScaleEventReceiver", "用户管理秤自定义删除用户结果: UserDefinedDeleteResult 对象为null");
                    return;
                }

                if (scaleListener != null && devices.get(address2) != null) {
                    if (userDefinedDeleteResult.isDeleteSuccess()) {
                        scaleListener.onScaleEventChange(devices.get(address2), 8);
                    } else {
                        scaleListener.onScaleEventChange(devices.get(address2), 9);
                    }
                }
                LogUtils.info("ScaleEventReceiver", "用户管理秤自定义删除用户结果: " + userDefinedDeleteResult.isDeleteSuccess());

                break;

            case DecoderConst.BROADCAST_GET_USER_DELETE_DATA:// WSP秤删除用户回调

                // Only a delete result of exactly 1 maps to event 8. Any other value, for example
                // 0, gives 9, the same codes as the custom delete case.
                UserDeleteResult userDeleteResult = intent.getParcelableExtra(DecoderConst.EXTRA_USER_DELETE_DATA);
                String address3 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (userDeleteResult == null) {
                    LogUtils.error("ScaleEventReceiver", "WSP秤删除用户结果: UserDeleteResult 对象为null");
                    return;
                }

                if (scaleListener != null && devices.get(address3) != null) {
                    // Compared as an int rather than a boolean, so 2 or -1 also count as failure.
                    if (userDeleteResult.getDeleteResult() == 1) {
                        scaleListener.onScaleEventChange(devices.get(address3), 8);
                    } else {
                        scaleListener.onScaleEventChange(devices.get(address3), 9);
                    }
                }
                LogUtils.info("ScaleEventReceiver", "WSP秤删除用户结果: " + userDeleteResult.getDeleteResult());

                break;

            case DecoderConst.BROADCAST_VA_USER_VISIT_DATA:
            case DecoderConst.BROADCAST_GET_USER_VISIT_DATA: // 访问用户信息回调

                // Mirrors the WSP delete rule: a visit result of 1 gives event 6, and every other
                // value gives 7.
                UserVisitResult userVisitResult = intent.getParcelableExtra(DecoderConst.EXTRA_USER_VISIT_DATA);
                String address4 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (userVisitResult == null) {
                    LogUtils.error("ScaleEventReceiver", "用户管理秤访问用户结果: userVisitResult 对象为null");
                    return;
                }
                if (scaleListener != null && devices.get(address4) != null) {
                    if (userVisitResult.getVisitResult() == 1) {
                        scaleListener.onScaleEventChange(devices.get(address4), 6);
                    } else {
                        scaleListener.onScaleEventChange(devices.get(address4), 7);
                    }
                }
                LogUtils.info("ScaleEventReceiver", "用户管理秤用户访问结果: " + userVisitResult.getVisitResult());

                break;

            case DecoderConst.BROADCAST_GET_WSP_BOW_LOCATION:// WSP秤地理位置同步

                // A missing extra reads as false, which reports a failed location sync.
                boolean wspBowsIsOk = intent.getBooleanExtra(DecoderConst.EXTRA_WSP_BOW_LOCATION, false);
                String address5 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // Listeners that are not QNWspScaleDataListener get nothing for this action,
                // though the outcome is still logged below.
                if (scaleListener != null && devices.get(address5) != null && scaleListener instanceof QNWspScaleDataListener) {
                    ((QNWspScaleDataListener) scaleListener).wspLocationSyncStatus(devices.get(address5), wspBowsIsOk);
                }
                LogUtils.info("ScaleEventReceiver", "WSP秤同步地理位置结果: " + wspBowsIsOk);

                break;

            case DecoderConst.BROADCAST_GET_WSP_BOW_SN:// WSP秤获取sn

                // Null when the extra is absent, and that null is passed on to wspReadSnComplete
                // as is.
                String sn = intent.getStringExtra(DecoderConst.EXTRA_GET_WSP_BOW_SN);
                String address7 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (scaleListener != null && devices.get(address7) != null && scaleListener instanceof QNWspScaleDataListener) {
                    ((QNWspScaleDataListener) scaleListener).wspReadSnComplete(devices.get(address7), sn);
                }
                LogUtils.info("ScaleEventReceiver", "WSP秤获取SN结果: " + sn);

                break;

            case DecoderConst.BROADCAST_GET_WSP_RESET_RESULT:// WSP秤恢复出厂设置

                // Unlike the neighbouring WSP cases, the reset outcome is forwarded but not
                // logged.
                boolean wspIsReset = intent.getBooleanExtra(DecoderConst.EXTRA_GET_WSP_RESET_RESULT, false);
                String address8 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (scaleListener != null && devices.get(address8) != null && scaleListener instanceof QNWspScaleDataListener) {
                    ((QNWspScaleDataListener) scaleListener).wspRestoreFactorySettings(devices.get(address8), wspIsReset);
                }

                break;

            case DecoderConst.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION:// 可以获取设备的设备的功能

                // No callback here. The flags are stored on the matching device object itself,
                // where later code can read them.
                String address50 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // A missing extra defaults to false and overwrites any earlier true value on the
                // device.
                boolean isSupportControlFatMeasurement = intent.getBooleanExtra(DecoderConst.EXTRA_IS_SUPPORT_CONTROL_FAT_MEASUREMENT, false);
                boolean isSupportUpdateIdentifyWeight = intent.getBooleanExtra(DecoderConst.EXTRA_IS_SUPPORT_IDENTIFY_WEIGHT, false);
                QNBleDevice device = devices.get(address50);
                if (device != null) {
                    device.setSupportControlFatMeasurement(isSupportControlFatMeasurement);
                    device.setSupportUpdateIdentifyWeight(isSupportUpdateIdentifyWeight);
                    LogUtils.info("设置 isSupportControlFatMeasurement " + isSupportControlFatMeasurement);
                    LogUtils.info("设置 isSupportIdentifyWeight " + isSupportUpdateIdentifyWeight);
                }
                break;

            case DecoderConst.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT: // 普通蓝牙秤设置脂肪称量结果

                boolean fatMeasureSet = intent.getBooleanExtra(DecoderConst.EXTRA_SET_NORMAL_SCALE_MEASURE_FAT_RESULT, false);
                // Reuses the variable declared in the location case and reassigns it before use.
                address5 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // Success gives event 14; failure or a missing extra gives 15.
                if (scaleListener != null && devices.get(address5) != null) {
                    if (fatMeasureSet) {
                        scaleListener.onScaleEventChange(devices.get(address5), 14);
                    } else {
                        scaleListener.onScaleEventChange(devices.get(address5), 15);
                    }
                }
                break;
            case DecoderConst.BROADCAST_SET_USER_SCALE_CONFIG_RESULT:// 设置用户秤设置结果

                boolean configSet = intent.getBooleanExtra(DecoderConst.EXTRA_SET_USER_SCALE_CONFIG_RESULT, false);
                address5 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // Uses the same event codes, 14 and 15, as the fat-measurement setting result.
                if (scaleListener != null && devices.get(address5) != null) {
                    if (configSet) {
                        scaleListener.onScaleEventChange(devices.get(address5), 14);
                    } else {
                        scaleListener.onScaleEventChange(devices.get(address5), 15);
                    }
                }

                break;

            case BleProfileService.BROADCAST_CONNECTION_STATE:
                // A missing state extra reads as 0. Only the three Wi-Fi states are forwarded, as
                // events 1, 2 and 3, and any other state reaches default and is ignored.
                int status = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, 0);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                switch (status) {
                    case DoubleConst.STATE_WIFI_START:
                        if (scaleListener != null && devices.get(mac) != null) {
                            // Sent while the scale is still configuring Wi-Fi; event 2 or 3
                            // follows once the outcome arrives.
                            scaleListener.onScaleEventChange(devices.get(mac), 1);
                        }
                        LogUtils.info("ScaleEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case DoubleConst.STATE_SET_WIFI_SUC:
                        if (scaleListener != null && devices.get(mac) != null) {
                            scaleListener.onScaleEventChange(devices.get(mac), 2);
                        }
                        LogUtils.info("ScaleEventReceiver", "蓝牙秤设置WIFI成功");
                        break;
                    case DoubleConst.STATE_SET_WIFI_FAIL:
                        if (scaleListener != null && devices.get(mac) != null) {
                            scaleListener.onScaleEventChange(devices.get(mac), 3);
                        }
                        LogUtils.info("ScaleEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                    default:
                        break;
                }
                break;
            case DecoderConst.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT: // 更新身份识别称量结果
                // A missing extra reads as false, giving event 13; a true value gives 12.
                boolean identifyWeightUpdated = intent.getBooleanExtra(DecoderConst.EXTRA_UPDATE_IDENTIFY_WEIGHT, false);
                address5 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (scaleListener != null && devices.get(address5) != null) {
                    if (identifyWeightUpdated) {
                        scaleListener.onScaleEventChange(devices.get(address5), 12);
                    } else {
                        scaleListener.onScaleEventChange(devices.get(address5), 13);
                    }

                }
                break;
            case DecoderConst.BROADCAST_GET_SN: { // 公版秤sn数据

                // Unlike the WSP SN case, this calls readSnComplete on the base listener type, so
                // every listener receives it. sn0 is null if the extra is absent.
                String sn0 = intent.getStringExtra(DecoderConst.EXTRA_GET_SN);
                String address0 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (scaleListener != null && devices.get(address0) != null) {
                    scaleListener.readSnComplete(devices.get(address0), sn0);
                }
                LogUtils.info("ScaleEventReceiver", "公版蓝牙秤获取SN结果: "+sn0);
            }
                break;

            // Any other action, including one that reaches this receiver without a matching case,
            // is ignored without logging.
            default:
                break;
        }
    }
}

/*
 * Sends scale commands as in-process broadcasts. Each public method picks a command type and
 * payload and calls one of the private sendCmd overloads. The overload builds an Intent on the
 * shared send action, stores the command type under a fixed extra key, adds the payload under the
 * key it is given and sends it through LocalBroadcastManager. One lazily created instance holds
 * the Context used for every broadcast.
 */
package com.dravanex.scale.wsp;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.constant.WspCmdConst;
import java.util.ArrayList;

public class QNWSPSendManager {
    private static QNWSPSendManager ourInstance;
    private Context context;

    /**
     * The Context from the first call is kept for the life of the instance; later calls return
     * that instance and ignore their argument.
     */
    public static QNWSPSendManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new QNWSPSendManager(context);
        }
        return ourInstance;
    }

    private QNWSPSendManager(Context context) {
        this.context = context;
    }


    /**
     * Used for a single Parcelable payload. A list goes to the ArrayList overload below, which
     * stores it with putParcelableArrayListExtra so a receiver reads it back as a list.
     */
    private <T extends Parcelable> void sendCmd(int cmd, String extraType, T source) {
        Intent intent = new Intent(WspCmdConst.ACTION_SEND_WSP_CMD);
        intent.putExtra(WspCmdConst.EXTRA_WSP_CMD_TYPE, cmd);
        intent.putExtra(extraType, source);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private <T extends Parcelable> void sendCmd(int cmd, String extraType, ArrayList<T> source) {
        Intent intent = new Intent(WspCmdConst.ACTION_SEND_WSP_CMD);
        intent.putExtra(WspCmdConst.EXTRA_WSP_CMD_TYPE, cmd);
        intent.putParcelableArrayListExtra(extraType, source);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The int and double overloads differ only in the extra type, so a receiver must read with
     * getIntExtra or getDoubleExtra to match.
     */
    private void sendCmd(int cmd, String extraType, int value) {
        Intent intent = new Intent(WspCmdConst.ACTION_SEND_WSP_CMD);
        intent.putExtra(WspCmdConst.EXTRA_WSP_CMD_TYPE, cmd);
        intent.putExtra(extraType, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendCmd(int cmd, String extraType, double value) {
        Intent intent = new Intent(WspCmdConst.ACTION_SEND_WSP_CMD);
        intent.putExtra(WspCmdConst.EXTRA_WSP_CMD_TYPE, cmd);
        intent.putExtra(extraType, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Puts two extras under two separate keys: the int under versionExtra and the long under
     * otherExtra.
     */
    private void sendCmd(int cmd, String versionExtra, int version, String otherExtra, long other) {
        Intent intent = new Intent(WspCmdConst.ACTION_SEND_WSP_CMD);
        intent.putExtra(WspCmdConst.EXTRA_WSP_CMD_TYPE, cmd);
        intent.putExtra(versionExtra, version);
        intent.putExtra(otherExtra, other);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Payload-free commands carry only the command type extra.
     */
    private void sendCmd(int cmd) {
        Intent intent = new Intent(WspCmdConst.ACTION_SEND_WSP_CMD);
        intent.putExtra(WspCmdConst.EXTRA_WSP_CMD_TYPE, cmd);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通知体脂秤进行断连操作
     */
    public void notifyScaleDelayDisconnect() {
        sendCmd(WspCmdConst.CMD_TYPE_NOTIFY_DELAY_DISCONNECT);
    }

    /**
     * 更新体脂秤存储列表中的数据
     */
    public void updateScaleMeasureRecord(double dataTimeStamp) {
        // dataTimeStamp is a double, so this goes through the double overload and must be read
        // back as a double.
        sendCmd(WspCmdConst.CMD_TYPE_UPDATE_MEASURE_RECORD, WspCmdConst.EXTRA_TYPE_UPDATE_MEASURE_RECORD, dataTimeStamp);
    }

    /**
     * 开启OTA
     */
    public void startOTA(int version, long otherChar) {
        sendCmd(WspCmdConst.CMD_TYPE_START_OTA, WspCmdConst.EXTRA_TYPE_START_OTA_VERSION, version, WspCmdConst.EXTRA_TYPE_START_OTA_OTHER, otherChar);
    }
}

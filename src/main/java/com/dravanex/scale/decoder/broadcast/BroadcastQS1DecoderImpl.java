/*
 * Decodes QS1 scale advertisements, answers each accepted one with an advertisement from the
 * phone, and delivers real-time weights, steady measurements and batches of stored records through
 * the MeasureCallback. A frame is accepted only when its app MAC equals three octets of the
 * phone's pseudo-MAC or is FFFFFF; a frame naming another phone triggers onDeviceDisconnected and
 * is dropped. A static main-looper handler repeatedly sets the reset flag on QNAdvertiseManager.
 * One runnable repeats every 3 s from construction until the scale reports this phone's MAC, and
 * another every 2 s once stored records start arriving. Stored records collect in storeList and
 * are handed over together on the final store frame or in doOnDestroy.
 */
package com.dravanex.scale.decoder.broadcast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.MeasureCallback;
import com.dravanex.scale.decoder.MeasureDecoder;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.MacUtils;
import com.dravanex.utils.QNBroadcastLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类说明： QS1广播数据解析和广播
 */
public class BroadcastQS1DecoderImpl extends MeasureDecoder implements AdvertiseStatusCallback {
    /**
     * Iteration over a CopyOnWriteArrayList works on a snapshot, so adds during the loops in
     * getMaxData and changeStoreDataTime cannot throw ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ScaleMeasuredBean> storeList = new CopyOnWriteArrayList<>();
    private Context mCtx;
    private ScaleInfo mScaleInfo;
    private BroadcastManagerCallbacks broadcastManagerCallbacks;
    /**
     * Holds the store index of the last accepted store frame and starts at 0; because index 0 is
     * also rejected, the first frame with a nonzero index is always accepted.
     */
    private int currentCount;
    /**
     * Static, so the last steady measure code is shared by every instance; a new decoder skips a
     * steady result whose code equals the one the previous decoder last delivered.
     */
    private static int countNum;
    /**
     * Used only to format the newest record time for the log.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set when the MAC check passes and cleared when a frame names another phone, so
     * onDeviceConnected fires once per connection rather than once per frame.
     */
    private boolean isConnect = false;

    /**
     * The handler is shared and static on the main looper, so both runnables run on the main
     * thread. doOnDestroy removes both.
     */
    private static Handler timeHandler = new Handler(Looper.getMainLooper());// 定时器

    public BroadcastQS1DecoderImpl(Context ctx, BleScale bleScale, BleUser bleUser,
                                   MeasureCallback callback, BroadcastManagerCallbacks managerCallbacks) {
        super(bleScale, bleUser, callback);

        this.mCtx = ctx;
        this.mScaleInfo = new ScaleInfo();
        this.mScaleInfo.setScaleCategory(bleScale.getScaleCategory());
        this.broadcastManagerCallbacks = managerCallbacks;
        timeHandler.postDelayed(reSendConnectAdvertise, CONNECT_RE_SEND);// 建立连接，连接状态广播
    }

    private static final long CONNECT_RE_SEND = 3000;
    private static final long STORE_DATA_SEND = 2000;

    /**
     * Re-posts itself every 3 s on API 21 and above; on lower API levels it runs once and stops.
     * decodeData removes it once the scale reports this phone's exact MAC.
     */
    private Runnable reSendConnectAdvertise = new Runnable() {
        @Override
        public void run() {//注意：runable是运行在主线程中的，可以执行UI操作
            if (Build.VERSION.SDK_INT >= 21) {
                QNAdvertiseManager.getInstance(BroadcastQS1DecoderImpl.this).setResetAdvertise(true);
                timeHandler.postDelayed(this, CONNECT_RE_SEND);
            }
        }
    };

    /**
     * Re-posts itself every 2 s. decodeData removes and re-posts it on every store frame, which
     * pushes the next run 2 s past the latest frame, and removes it after the final store frame.
     */
    private Runnable reSendStoreAdvertise = new Runnable() {
        @Override
        public void run() {//注意：runable是运行在主线程中的，可以执行UI操作
            if (Build.VERSION.SDK_INT >= 21) {
                QNAdvertiseManager.getInstance(BroadcastQS1DecoderImpl.this).setResetAdvertise(true);
                timeHandler.postDelayed(this, STORE_DATA_SEND);
            }
        }
    };

    /**
     * Moves every stored record back by twice diffTime. With the newest record 5 minutes ahead of
     * the phone clock (diffTime 300000 ms), each record moves back 10 minutes, so the newest lands
     * 5 minutes before now.
     */
    private void changeStoreDataTime(long diffTime) {
        Date tempDate;
        //遍历每一条数据，给每一条数据重新赋值时间
        for (ScaleMeasuredBean scaleMeasuredBean : storeList) {
            long measureTime = scaleMeasuredBean.getData().getMeasureTime().getTime();
            tempDate = new Date(measureTime - diffTime * 2);
            scaleMeasuredBean.getData().setMeasureTime(tempDate);
        }
    }

    /**
     * Returns the newest measure time in ms, or 0 for an empty list; decodeData calls it only
     * after adding a record, so the list is not empty there.
     */
    private long getMaxData() {
        long maxTime = 0;
        for (ScaleMeasuredBean scaleMeasuredBean : storeList) {
            long measureTime = scaleMeasuredBean.getData().getMeasureTime().getTime();
            if (measureTime > maxTime) {
                maxTime = measureTime;
            }
        }
        return maxTime;
    }

    @Override
    public void decodeData(UUID uuid, byte[] values) {
        // A null result means the frame is not handled here, and it is ignored.
        BaseBroadcastData broadcastData = BaseBroadcastData.buildData(values, 124);
        if (broadcastData == null) {
            return;
        }

        String handsetMac = MacUtils.getAndroidIdAsMac(mCtx);
        String[] split = handsetMac.split(":");
        // The match key is the last three octets in reverse order, so a pseudo-MAC
        // AA:BB:CC:DD:EE:FF gives FFEEDD; the split needs at least six colon-separated parts.
        String realMac = split[5] + split[4] + split[3];

        QNBroadcastLogger.innerD("scaleMac=" + broadcastData.getAppMac() + ",matchMac=" + realMac + ",phoneMac=" + Arrays.toString(split));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (BleUtils.isSupportAdviser(mCtx)) {// 收到广播后回复广播:是否一对一

                // On API 21 and above with advertising support, a frame naming this phone or
                // FFFFFF connects. Any other MAC counts as taken by another phone, reports a
                // disconnect on every such frame, and ends decoding before the reply advertisement
                // is sent.
                if (broadcastData.getAppMac().equals(realMac) || broadcastData.getAppMac().equals("FFFFFF")) {
                    if (!isConnect) {
                        broadcastManagerCallbacks.onDeviceConnected();
                        isConnect = true;
                    }
                    QNBroadcastLogger.innerD("一对一已连接");
                }

                if (!broadcastData.getAppMac().equals("FFFFFF") && !broadcastData.getAppMac().equals(realMac)) {
                    QNBroadcastLogger.e("一对一已被其他设备连接");
                    isConnect = false;
                    broadcastManagerCallbacks.onDeviceDisconnected();
                    return;
                }
            } else {
                // Without advertising support, or below API 21, every frame is accepted without a
                // MAC check.
                if (!isConnect) {
                    broadcastManagerCallbacks.onDeviceConnected();
                    isConnect = true;
                }
                QNBroadcastLogger.e("高于5.0的Android系统但是无法发送广播的手机一对一直接连接");
            }
        } else {
            if (!isConnect) {
                broadcastManagerCallbacks.onDeviceConnected();
                isConnect = true;
            }
            QNBroadcastLogger.innerI("低于5.0的Android系统一对一直接连接");
        }

        // Only an exact match stops the connect loop; FFFFFF leaves it running.
        if (broadcastData.getAppMac().equals(realMac)) {
            timeHandler.removeCallbacks(reSendConnectAdvertise);// 连接匹配上之后,移除掉广播
        }

        boolean isSteady = broadcastData.isSteady();
        int unit = broadcastData.getUnitType();
        bleVersion = broadcastData.getBleVersion();
        mScaleInfo.setBleVersion(bleVersion);
        scaleVersion = broadcastData.getScaleVersion();
        mScaleInfo.setScaleVersion(scaleVersion);
        // 单位
        RealScaleInfoListener mRealScaleInfoListener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
        // As with the unit, the listener hears only a change of the converted unit; the versions
        // are updated without a notification.
        if (mRealScaleInfoListener != null
                && mScaleInfo != null
                && mScaleInfo.getScaleUnit() != UnitTransform.broadcastToBle(unit, broadcastData.isSupportStUnit())) {
            mScaleInfo.setScaleUnit(UnitTransform.broadcastToBle(unit, broadcastData.isSupportStUnit()));
            mRealScaleInfoListener.onScaleInfo(mScaleInfo);
        }
        // Every accepted frame is answered with an advertisement carrying the configured unit and
        // echoing the frame's steady flag, store flag and current store index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
            QNAdvertiseManager.getInstance(this).advertiseQS1(mCtx, mScale.getMac(), mScale.getModelId(),
                    UnitTransform.bleToBroadcast(scaleConfig.getScaleUnit(),
                            broadcastData.isSupportStUnit()), broadcastData.isSteady(), broadcastData
                            .isStoreData(), broadcastData.getCurrentSendStoreDataCount());
        }

        if (!isConnect) {
            return;
        }

        double weight = broadcastData.getWeight();
        if (broadcastData.isStoreData()) {
            QNBroadcastLogger.innerD("当前数据：" + broadcastData.getCurrentSendStoreDataCount() + ",总数据:" + broadcastData
                    .getTotalStoreDataCount());
            timeHandler.removeCallbacks(reSendStoreAdvertise);// 移除掉广播
            timeHandler.postDelayed(reSendStoreAdvertise, STORE_DATA_SEND);// 重新发存储数据广播

            //根据currentNum过滤掉重复的数据
            int currentNum = broadcastData.getCurrentSendStoreDataCount();
            // Repeats of the last accepted index and index 0 are dropped, but only after the
            // store-advertisement timer has been restarted.
            if (currentCount == currentNum || currentNum == 0) {//重复数据
                return;
            } else {
                currentCount = currentNum;
            }

            int resistance = broadcastData.getResistanceValue();
            // Stored records keep the date carried in the frame, unlike steady results, which take
            // the phone's current time.
            ScaleMeasuredBean scaleMeasuredBean = buildBean(buildData(weight, broadcastData.getMeasureDate(), resistance, 0, false), mUser);
            //添加到共享集合
            storeList.add(scaleMeasuredBean);

            // A total count of 1 triggers the flush: clock correction, hand-over of all collected
            // records, and stopping the store loop.
            if (broadcastData.getTotalStoreDataCount() == 1) {
                //获取最大时间
                long currentTime = System.currentTimeMillis();
                long maxTime = getMaxData();
                long diffTime = maxTime - currentTime;
                QNBroadcastLogger.innerD("maxTime=" + simpleDateFormat.format(new Date(maxTime)) + ",diffTime=" + diffTime);

                // Only a record clock more than 60 s ahead is corrected; records that are behind
                // or slightly ahead keep their dates.
                if (diffTime > 60 * 1000) {
                    //比当前时间快一分钟以上时，每条数据的时间减去两倍的差值
                    changeStoreDataTime(diffTime);
                }

                //传输回调
                checkIfCouldSendStoreList();
                timeHandler.removeCallbacks(reSendStoreAdvertise);// 移除掉广播
            }
        } else if (isSteady) {
            int tempCountNum = broadcastData.getMeasureCode();
            // Duplicate steady frames are recognised by measure code, not by weight.
            if (countNum == tempCountNum) {
                return;
            }
            countNum = tempCountNum;
            int resistance = broadcastData.getResistanceValue();
            // State 7 is set before the record is built and state 9 after both callbacks have run.
            changeMeasureState(7);
            ScaleMeasuredBean scaleMeasuredBean = buildBean(buildData(weight, Calendar.getInstance().getTime(), resistance, 0, false), mUser);

            mCallback.getStableWeightData(weight, 0);
            mCallback.onGetData(scaleMeasuredBean, mScale);
            changeMeasureState(9);
        } else {
            mCallback.onGetRealTimeWeight(weight, 0);
            changeMeasureState(6);
        }
    }

    private void checkIfCouldSendStoreList() {
        if (storeList.size() > 0) {
            QNBroadcastLogger.e("待发送的存储数据 " + storeList.size() + "条");

            //拷贝一份得到值，然后清空，同时再保证原来的数据的存在
            ArrayList<ScaleMeasuredBean> scaleMeasuredBeans = new ArrayList<>(storeList);
            // The callback receives the copy, and clearing storeList means each record is
            // delivered once.
            storeList.clear();
            mCallback.onGetStoreData(scaleMeasuredBeans);
        } else {
            QNBroadcastLogger.e("没有待发送的存储数据");
        }
    }

    @Override
    public void onStartSuccess() {

    }

    @Override
    public void onStartFailure() {

    }

    @Override
    public void doOnDestroy() {
        QNBroadcastLogger.e("BroadcastQS1DecoderImpl doOnDestroy");
        // Pending stored records are delivered before the timers are removed, so records collected
        // without a final store frame still reach the callback.
        checkIfCouldSendStoreList();
        timeHandler.removeCallbacks(reSendConnectAdvertise);
        timeHandler.removeCallbacks(reSendStoreAdvertise);
    }
}

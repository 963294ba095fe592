/*
 * Turns CP30A height-scale notifications into measurement reports. decodeData reads a frame of at
 * least 12 bytes that starts with 0x10 into gender, age, height, a mode byte, optional body fat
 * and weight. It reports the result twice, as a ScaleHeightBean and as generic BleScaleData, but
 * only while the inherited state is not yet 9. Every such frame is answered with a command written
 * back through the callback, and WiFi and QR sending are not supported.
 */
package com.dravanex.heightscale.decoder;

import com.dravanex.heightscale.constant.UserMode;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.heightscale.model.ScaleHeightBean;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.decoder.MeasureDecoder;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * CP30A 身高仪解码器
 */
public class HeightCP30ADecoderImpl extends MeasureDecoder implements HeightScaleDecoder {

    private final String TAG = HeightCP30ADecoderImpl.class.getSimpleName();
    protected HeightCP30ACallback callback;

    public HeightCP30ADecoderImpl(BleScale scale, BleUser user, HeightCP30ACallback callback) {
        super(scale, user, callback);
        this.callback = callback;
    }

    @Override
    public void decodeData(UUID uuid, byte[] data) {
        if (data == null) return;
        // Shorter frames are dropped silently; the fields read below reach up to index 10.
        if (data.length < 12) {
            return;
        }
        // Frames with any other first byte get no reply and change no state.
        if (data[0] == (byte) 0x10) {
            byte gender = data[2];
            byte age = data[3];
            // Two bytes scaled by 0.1: a combined value of 1705 gives 170.5.
            double height = ConvertUtils.bytes2Int(data[4], data[5]) * 0.1;
            byte heightType = data[6];
            double fat = 0;

            // Bytes 7 and 8 hold fat only in mode 1, where 235 gives 23.5; in any other mode fat
            // stays 0.
            if (heightType == 1) fat = ConvertUtils.bytes2Int(data[7], data[8]) * 0.1;

            int weightISO = ConvertUtils.bytes2Int(data[9], data[10]);
            double weight = decodeWeight(weightISO, 100);
            Date date = Calendar.getInstance().getTime();
            ScaleHeightBean scaleMeasuredBean = new ScaleHeightBean();
            scaleMeasuredBean.setAge(age);
            scaleMeasuredBean.setBodyfat(fat);
            scaleMeasuredBean.setGender(gender);
            scaleMeasuredBean.setHeight(height);
            scaleMeasuredBean.setMac(mScale.getMac());
            scaleMeasuredBean.setMeasureDate(date);
            scaleMeasuredBean.setMode(heightType);
            scaleMeasuredBean.setUserId(mUser.getUserId());
            scaleMeasuredBean.setWeight(weight);
            scaleMeasuredBean.setMethod(mScale.getAlgorithm());
            // 9 为测量完成状态，只回调一次结果
            if (mBleState != 9) {
                // The state is set before the callbacks, so a repeated frame that arrives while
                // the state is still 9 reports nothing.
                changeMeasureState(9);
                callback.onGetCP30AData(scaleMeasuredBean);
                // The app gets it as the other height scales' data; height mode 1 keeps the
                // scale's body fat and takes the BMI from the measured height
                BleScaleData scaleData = buildData(weight, date, 0, 0, false);
                scaleData.setHeight(height);
                scaleData.setHeightMode(1);
                scaleData.setBodyfat(fat);
                callback.onGetData(buildBean(scaleData, mUser), mScale);
            }
            // Sent for every 0x10 frame, repeats included, on the UUID the frame came from.
            byte[] cmd = CmdBuilder.buildCmd(0x1F, 1);
            callback.onWriteScaleData(uuid, cmd);
        }
    }

    @Override
    public void doOnDestroy() {

    }

    /**
     * Returns false without writing anything; this decoder sends no WiFi settings.
     */
    @Override
    public boolean sendWIFIInfo(HeightScaleWiFIInfo info) {
        return false;
    }

    /**
     * Likewise returns false and sends no QR code URL.
     */
    @Override
    public boolean sendQrCodeUrl(UserMode mode, String userQrCodeUrl) {
        return false;
    }


    /**
     * Forwards non-null data to decodeData, which does all the parsing.
     */
    @Override
    public void decode(UUID uuid, byte[] data) {
        if (data == null) return;
        decodeData(uuid, data);

    }
}

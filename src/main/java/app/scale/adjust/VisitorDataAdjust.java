/*
 * Supplies eight-electrode visitor data for the scale library. calcEightVisitorData asks the app's
 * scale-data listener for the hmac of the previous measurement. adjustData unpacks that string
 * with YLPacker and reads a weight and ten limb resistances from the JSON. It then feeds them to
 * the bean's eight-electrode calculation. The DataEventReceiver is held weakly, so once it is
 * collected the lookup is skipped and an empty hmac is used.
 */
package app.scale.adjust;

import android.text.TextUtils;

import com.dravanex.scale.config.EightVisitorAdjust;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;
import com.qn.device.out.DataEventReceiver;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;
import com.yl.pack.YLPacker;

import java.lang.ref.WeakReference;

import sdk.core.internal.util.LogUtils;

import org.json.JSONObject;

/**
 * 用上一次测量的 hmac 中的八电极阻抗计算访客数据
 */
public class VisitorDataAdjust implements EightVisitorAdjust {

    public VisitorDataAdjust(DataEventReceiver deviceRef) {
        this.deviceRef = new WeakReference<>(deviceRef);
    }

    WeakReference<DataEventReceiver> deviceRef;

    private ScaleMeasuredBean  adjustData(String hamc, ScaleMeasuredBean machineScaleBeanNoCalc, boolean mIsDisconnectErrorAdjust){
         double weight = 0.0;

         double resistanceRH20   = 0.0 ;
         double resistanceLH20   = 0.0 ;
         double resistanceT20    = 0.0 ;
         double resistanceRF20   = 0.0 ;
         double resistanceLF20   = 0.0 ;
         double resistanceRH100  = 0.0 ;
         double resistanceLH100  = 0.0 ;
         double resistanceT100   = 0.0 ;
         double resistanceRF100  = 0.0 ;
         double resistanceLF100  = 0.0 ;
        // Values are read one by one, so a failure keeps those already read. If res20_trunk is
        // missing, weight and both res20 arm values keep their parsed numbers and the remaining
        // eight resistances stay 0.0.
        try {
            String decode = YLPacker.unpack(hamc);
            JSONObject object = new JSONObject(decode);
            weight = object.getDouble("weight");

            resistanceRH20   = object.getDouble("res20_right_arm") ;
            resistanceLH20   = object.getDouble("res20_left_arm") ;
            resistanceT20    = object.getDouble("res20_trunk") ;
            resistanceRF20   = object.getDouble("res20_right_leg") ;
            resistanceLF20   = object.getDouble("res20_left_leg") ;
            resistanceRH100  = object.getDouble("res100_right_arm") ;
            resistanceLH100  = object.getDouble("res100_left_arm") ;
            resistanceT100   = object.getDouble("res100_trunk") ;
            resistanceRF100  = object.getDouble("res100_right_leg") ;
            resistanceLF100  = object.getDouble("res100_left_leg") ;
        }catch (Exception e){
            // The exception is only logged, never rethrown; the message separates a null or empty
            // hmac from one that failed to unpack or parse.
            if(TextUtils.isEmpty(hamc)){
                LogUtils.error("DefaultEightVisitorAdjustor","adjustVisitorData,hmac 传入为空");
            }else {
                LogUtils.error("DefaultEightVisitorAdjustor","adjustVisitorData, hmac 传入的加密字符串有错误\nhamc: "+hamc);
            }
        }
        EightResistanceData data = new EightResistanceData();
        data.setWeight(weight);

        data.setResistanceRH20(resistanceRH20);// 右手20阻抗
        data.setResistanceLH20(resistanceLH20);
        data.setResistanceT20(resistanceT20);
        data.setResistanceRF20(resistanceRF20);
        data.setResistanceLF20(resistanceLF20);

        data.setResistanceRH100(resistanceRH100);
        data.setResistanceLH100(resistanceLH100);
        data.setResistanceT100(resistanceT100);
        data.setResistanceRF100(resistanceRF100);
        data.setResistanceLF100( resistanceLF100);


        // The calculation runs even after a parse failure, with 0.0 in place of any unread value,
        // and mIsDisconnectErrorAdjust goes to both calls.
        machineScaleBeanNoCalc.getData().calcEightData(machineScaleBeanNoCalc.getUser(),mIsDisconnectErrorAdjust);
        machineScaleBeanNoCalc.getData().calcEightDataNotChangeRes(machineScaleBeanNoCalc.getUser(),data,mIsDisconnectErrorAdjust);

        return machineScaleBeanNoCalc;
    }

    @Override
    public ScaleMeasuredBean calcEightVisitorData(String hamc, ScaleMeasuredBean machineScaleBeanNoCalc, boolean mIsDisconnectErrorAdjust) {
        // Stays empty when the receiver is gone or its listener matches neither listener type, and
        // adjustData then works from that empty hmac.
        String lastHmac = "";
        if(deviceRef!=null&&deviceRef.get()!=null){
            LogUtils.info("DefaultEightVisitorAdjustor","目前存在DataEventReceiver引用");
            // The hamc argument serves only as the key into the receiver's device map; the hmac
            // actually unpacked comes from the listener.
            QNBleDevice qnBleDevice = deviceRef.get().getDevices().get(hamc);
            QNUser qnUser = deviceRef.get().getUser();
            QNScaleDataListener qnScaleDataListener = deviceRef.get().getListener();
            // The WSP listener type is tested first, so a listener passing both instanceof tests
            // is asked through wspGetLastDataHmac.
            if(qnScaleDataListener instanceof QNWspScaleDataListener) {
                lastHmac = ((QNWspScaleDataListener) qnScaleDataListener).wspGetLastDataHmac(qnBleDevice, qnUser);
            }else if(qnScaleDataListener instanceof QNUserScaleDataListener) {
                lastHmac = ((QNUserScaleDataListener) qnScaleDataListener).getLastDataHmac(qnBleDevice, qnUser);
            }
            LogUtils.info("DefaultEightVisitorAdjustor","lastHamc: "+lastHmac);
        }
        return adjustData(lastHmac,machineScaleBeanNoCalc,mIsDisconnectErrorAdjust);
    }
}

/*
 * Pairs one raw scale reading (BleScaleData) with the user it belongs to and turns it into final
 * results through generate. generate picks a resistance adjustment from the adapter held by the
 * ResistanceAdjustManager singleton, choosing by eight-electrode data, protocol type and method.
 * It then removes clothes weight, has the data object compute its indicators, and adds a heart
 * index and a rounded BMI; in height-integrated mode it computes only the BMI. These steps change
 * the BleScaleData in place. The bean moves between Android components as a Parcelable whose write
 * and read orders must match.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.heightscale.model.HeightModeStatus;
import com.dravanex.qnble.utils.QNBleLogger;
import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.config.ResistanceAdjustManager;

import java.math.BigDecimal;

/**
 * 秤-测量数据Bean
 */
public class ScaleMeasuredBean implements Parcelable {
    private BleScaleData data;//测量数据

    private BleUser user;//测量用户

    private SimpleScaleUserInfo simpleScaleUserInfo;//临时用户的信息

    //扩展的字段
    private int scaleProtocolType;//秤协议类型

    private int bleScaleVersion;

    HeightModeStatus heightModeStatus;//身高仪

    //计算BMI 保留1位小数
    private double calcBmi(double height, double weight) {
        // Height is in centimetres and is turned into metres before squaring: 170 cm and 65 kg
        // give 65 / 2.89 = 22.49..., stored as 22.5. Callers pass only a positive height, because
        // a zero height makes the quotient infinite and BigDecimal cannot parse that string.
        double h2 = Math.pow(height / 100, 2);
        double bmi = weight / h2;
        // Going through String.valueOf makes BigDecimal start from the printed decimal form of the
        // double, so half-up rounding works on those digits rather than on the binary expansion.
        BigDecimal b = new BigDecimal(String.valueOf(bmi));

        return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 进行阻抗调整
     */
    private ScaleMeasuredBean fixData(ScaleMeasuredBean scaleMeasuredBean) {
        QNBleLogger.innerD("调整之前:" + scaleMeasuredBean);
        // With no registered adapter, the same bean comes back unchanged. With one, the result may
        // be a different object, which is why generate re-reads data and user after calling this.
        ResistanceAdjust adapter = ResistanceAdjustManager.getInstance().getAdjustAdapter();
        if (adapter != null) {
            QNBleLogger.innerD("真正进行了调整");
            scaleMeasuredBean = adapter.adjustResistance(scaleMeasuredBean);
        }
        QNBleLogger.innerD("调整之后:" + scaleMeasuredBean);
        return scaleMeasuredBean;
    }


    /**
     * 单蓝牙双模 8电极阻抗调整,返回重新计算后的 ScaleMeasuredBean
     */
    private ScaleMeasuredBean fixBleEightElectrodesData(ScaleMeasuredBean scaleMeasuredBean) {
        QNBleLogger.innerD("单蓝牙八电极调整之前:" + scaleMeasuredBean);
        ResistanceAdjust myAdjust = ResistanceAdjustManager.getInstance().getAdjustAdapter();
        // Adjusts only in the single-BLE case tested by isBleElectrodesMeasure, and passes true
        // and this bean's own user field to the adapter.
        if (myAdjust != null &&  scaleMeasuredBean.isBleElectrodesMeasure()) {
            scaleMeasuredBean = myAdjust.eightElectrodesAdjustResistance(scaleMeasuredBean, true, user);
        }
        QNBleLogger.innerD("单蓝牙八电极调整之后:" + scaleMeasuredBean);
        return scaleMeasuredBean;
    }

    /**
     * wsp双模 8电极阻抗调整,返回重新计算后的 ScaleMeasuredBean
     */
    private ScaleMeasuredBean fixWspEightElectrodesData(ScaleMeasuredBean scaleMeasuredBean) {
        QNBleLogger.innerD("双模八电极调整之前:" + scaleMeasuredBean);
        ResistanceAdjust myAdjust = ResistanceAdjustManager.getInstance().getAdjustAdapter();
        // Works like the single-BLE variant, but is gated on eight-electrode data and calls the
        // adapter with false.
        if (myAdjust != null &&  scaleMeasuredBean.data.isEightData()) {
            scaleMeasuredBean = myAdjust.eightElectrodesAdjustResistance(scaleMeasuredBean, false, user);
        }
        QNBleLogger.innerD("双模八电极调整之后:" + scaleMeasuredBean);
        return scaleMeasuredBean;
    }

    public ScaleMeasuredBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a change there must be
     * mirrored here and in readFromParcel.
     */
    protected ScaleMeasuredBean(Parcel in) {
        data = in.readParcelable(BleScaleData.class.getClassLoader());
        user = in.readParcelable(BleUser.class.getClassLoader());
        simpleScaleUserInfo = in.readParcelable(SimpleScaleUserInfo.class.getClassLoader());
        scaleProtocolType = in.readInt();
        bleScaleVersion = in.readInt();
        heightModeStatus = in.readParcelable(HeightModeStatus.class.getClassLoader());
    }

    public static final Creator<ScaleMeasuredBean> CREATOR = new Creator<ScaleMeasuredBean>() {
        @Override
        public ScaleMeasuredBean createFromParcel(Parcel in) {
            return new ScaleMeasuredBean(in);
        }

        @Override
        public ScaleMeasuredBean[] newArray(int size) {
            return new ScaleMeasuredBean[size];
        }
    };

    public BleScaleData getData() {
        return data;
    }

    public void setData(BleScaleData data) {
        this.data = data;
    }

    public BleUser getUser() {
        return user;
    }

    public void setUser(BleUser user) {
        this.user = user;
    }

    public SimpleScaleUserInfo getSimpleScaleUserInfo() {
        return simpleScaleUserInfo;
    }

    public void setSimpleScaleUserInfo(SimpleScaleUserInfo simpleScaleUserInfo) {
        this.simpleScaleUserInfo = simpleScaleUserInfo;
    }

    public int getBleScaleVersion() {
        return bleScaleVersion;
    }

    public void setBleScaleVersion(int bleScaleVersion) {
        this.bleScaleVersion = bleScaleVersion;
    }

    public HeightModeStatus getHeightModeStatus() {
        return heightModeStatus;
    }

    public void setHeightModeStatus(HeightModeStatus heightModeStatus) {
        this.heightModeStatus = heightModeStatus;
    }

    public int getScaleProtocolType() {
        return scaleProtocolType;
    }

    public void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    /**
     * 根据BLE原始数据，再次生成处理后的数据
     */
    public ScaleMeasuredBean generate() {
        // Same as generate(false), so eight-electrode data outside the single-BLE case is left
        // unadjusted.
        return generate(false);
    }

    /**
     * Changes this bean's data and returns either this bean or the object the adjust adapter
     * returned. When no user is set, it logs an error and returns null.
     */
    public ScaleMeasuredBean generate(Boolean isReGenerate) {
        ScaleMeasuredBean scaleMeasuredBean = this;
        BleScaleData data = scaleMeasuredBean.getData();
        BleUser user = scaleMeasuredBean.getUser();
        if (user == null) {
            QNBleLogger.e("生成测量数据时，没有设置用户信息");
            return null;
        } else {
            QNBleLogger.innerD("生成测量数据时对应的用户 生日" + user.getBirthday());
            QNBleLogger.innerD("生成测量数据时对应的用户 身高" + user.getHeight());
            QNBleLogger.innerD("生成测量数据时对应的用户 性别" + user.getGender());
        }

        //身高秤相关逻辑
        double height = data.getHeight();
        // In height-integrated mode (heightMode 1 with a positive height), adjustment, clothes
        // subtraction and indicator computation are all skipped. Only BMI is set, and heightMode
        // becomes 2 when getResistance50 is positive.
        if (height > 0 && data.getHeightMode() == 1) {
            QNBleLogger.innerD("身高一体机模式");
            double bmi = calcBmi(height, data.getWeight());
            data.setBmi(bmi);
            if (data.getResistance50() > 0) {
                data.setHeightMode(2);
            }
        } else {
            int calcaulateMethon = data.getMethod();
            QNBleLogger.d("算法: " + calcaulateMethon);

            // Eight-electrode data takes the single-BLE path when isBleElectrodesMeasure holds and
            // the dual-mode path only on regeneration; otherwise it stays as it is. All other data
            // goes through fixData.
            if (scaleMeasuredBean.data.isEightData()) {
                if (scaleMeasuredBean.isBleElectrodesMeasure()) {
                    //双蓝牙且只测量蓝牙时使用
                    scaleMeasuredBean = fixBleEightElectrodesData(scaleMeasuredBean);
                    QNBleLogger.innerD("单蓝牙八电极阻抗调整");
                } else if (isReGenerate) {
                    scaleMeasuredBean = fixWspEightElectrodesData(scaleMeasuredBean);
                    QNBleLogger.innerD("双模八电极阻抗调整");
                }
            } else {
                QNBleLogger.innerD("普通阻抗调整");
                scaleMeasuredBean = fixData(scaleMeasuredBean);
            }

            // Read again because the adjusted bean may be a new object with different data and
            // user instances.
            data = scaleMeasuredBean.getData();
            user = scaleMeasuredBean.getUser();

            double clothesWeight = user.getClothesWeight();

            // Clothes weight is removed before the indicators are computed: 60 kg with 5 kg of
            // clothes becomes 55.
            double weight = data.getWeight() - clothesWeight;

            //衣物重量大于体重一半时 取体重的一半
            if ((clothesWeight > data.getWeight() / 2)) {
                // Limits the deduction to half the scale weight: 60 kg with 40 kg of clothes gives
                // 30 kg rather than 20.
                weight = data.getWeight() / 2;
                QNBleLogger.innerD("generate--生成测量数据时的衣物重量大于体重的一半");
            }

            data.setWeight(weight);

            // Tested on this instance, not on the adjusted bean. In the single-BLE eight-electrode
            // case, neither init method is called here.
            if (!isBleElectrodesMeasure()) {
                // A positive height selects the height-scale initialiser, which receives the
                // height; otherwise init receives the protocol type instead.
                if (height > 0) {
                    QNBleLogger.innerD("身高>0 计算指标");

                    //体重减去衣物体重传给中间算法
                    scaleMeasuredBean.getData().initHeightScale(calcaulateMethon, user, height);
                } else {
                    QNBleLogger.innerD("身高=0 计算指标");

                    scaleMeasuredBean.getData().init(calcaulateMethon, user, scaleMeasuredBean.getScaleProtocolType());
                }
            }

            if (data.getHeartRate() > 0) {
                QNBleLogger.innerD("心率>0 计算指标");

                // Uses the clothes-adjusted weight together with the user's stored height and age,
                // not the measured height.
                data.setHeartIndex(data.calcHeartIndex(user.getHeight(), user.calcAge(), user.getGender(), data.getWeight(), data.getHeartRate()));
            }

            // Runs after the initialisers, so any BMI they set is replaced by one based on the
            // measured height and the clothes-adjusted weight.
            if (height > 0) {
                QNBleLogger.innerD("身高>0 计算bmi (这里是公用的逻辑，不做修改，SDK或APP在调用此方法计算身高秤存储数据指标时，按【身高秤BMI计算公式统一方案】的结论自行重设旧bmi)");
                double bmi = calcBmi(height, data.getWeight());
                data.setBmi(bmi);
                if (data.getResistance50() > 0) {
                    data.setHeightMode(2);
                }
            }
        }

        QNBleLogger.innerD("generate 最终得到 " + scaleMeasuredBean);
        return scaleMeasuredBean;
    }

    /**
     * 是否有双蓝牙且只测量蓝牙
     */
    public boolean isBleElectrodesMeasure() {
        // True for protocol type 0 or 2 with method 7. Data must be set, because it is
        // dereferenced here.
        return (scaleProtocolType == 0 || scaleProtocolType == 2)
                && data.getMethod() == 7;
    }
    /**
     * 是否wsp双模且测量蓝牙阻抗
     */
    public boolean isDoubleElectrodesMeasure() {
        // The same test for protocol type 1 with method 7, with the same need for data.
        return  scaleProtocolType == 1
                && data.getMethod() == 7;
    }

    @Override
    public String toString() {
        return "{" + "\"ScaleMeasuredBean\": " +
                "{"
                + "\"data\":" + data
                + ", \"user\":" + user
                + ", \"simpleScaleUserInfo\":" + simpleScaleUserInfo
                + ", \"scaleProtocolType\":" + scaleProtocolType
                + ", \"bleScaleVersion\":" + bleScaleVersion
                + ", \"heightModeStatus\":" + heightModeStatus
                + '}'
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is data, user, simple user info, protocol type, version, then height mode
        // status; both readers depend on it.
        dest.writeParcelable(data, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(simpleScaleUserInfo, flags);
        dest.writeInt(scaleProtocolType);
        dest.writeInt(bleScaleVersion);
        dest.writeParcelable(heightModeStatus, flags);
    }

    /**
     * Refills an existing instance using the same read sequence as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        data = source.readParcelable(BleScaleData.class.getClassLoader());
        user = source.readParcelable(BleUser.class.getClassLoader());
        simpleScaleUserInfo = source.readParcelable(SimpleScaleUserInfo.class.getClassLoader());
        scaleProtocolType = source.readInt();
        bleScaleVersion = source.readInt();
        heightModeStatus = source.readParcelable(HeightModeStatus.class.getClassLoader());

    }
}

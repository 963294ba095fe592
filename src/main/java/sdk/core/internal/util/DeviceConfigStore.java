package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved SDK config, one for the whole process: filled by save from the decoded config file and
 * read wherever a device model, a name filter or a licensed feature is looked up.
 */
public class DeviceConfigStore {

    public static volatile String appId = "";
    public static volatile long updateTimeStamp;
    public static volatile String fmf = "";
    public static volatile List<FileData.ModelsBean> models = new ArrayList<>();
    /** Empty accepts every advertised name. */
    public static volatile List<String> bleNameFilter = new ArrayList<>();
    /** 1 lets a user's own algorithm (selfhood) override the model's. */
    public static volatile int selfhoodSupport;
    /** The algorithm of data decoded from a share code. */
    public static volatile int measureMethod;
    private static volatile boolean resistanceEncrypt;
    private static volatile boolean physiqueCalculation;

    public static void save(FileData fileData) {
        appId = fileData.getAppId();
        updateTimeStamp = fileData.getUpdateTimeStamp();
        fmf = fileData.getFmf();
        // Copies, so later changes to fileData's lists don't reach the store. new ArrayList throws
        // on null, and FileParser always supplies lists.
        models = new ArrayList<>(fileData.getModels());
        bleNameFilter = new ArrayList<>(fileData.getBleNameFilter());
        selfhoodSupport = fileData.getSelfhoodSupport();
        measureMethod = fileData.getMeasureMethod();
        resistanceEncrypt = fileData.isResistanceEncrypt();
        physiqueCalculation = fileData.isPhysiqueCalculation();
    }

    /**
     * The model with this internal id, or the default model: never null, because ids also come
     * from hmacs the config may not list.
     */
    public static FileData.ModelsBean getConfig(String modelId) {
        // The first match wins when ids repeat.
        for (FileData.ModelsBean model : models) {
            // Case is ignored. A null modelId matches nothing and so gets the default model.
            if (model.getInternalModel().equalsIgnoreCase(modelId)) {
                return model;
            }
        }
        return getDefaultModel();
    }

    /**
     * For data without a known model (a share code, an hmac): every indicator the SDK computes
     * (types 3-19), no algorithm of its own.
     */
    public static FileData.ModelsBean getDefaultModel() {
        // A fresh object on each call, so a caller may change it without affecting others.
        FileData.ModelsBean model = new FileData.ModelsBean();
        List<Integer> types = new ArrayList<>();
        // 17 types, from 3 through 19 inclusive.
        for (int type = 3; type <= 19; type++) {
            types.add(type);
        }
        model.setShowTypes(types);
        return model;
    }

    /**
     * True when resistances handed to the app are encrypted.
     */
    public static boolean isResistanceEncryptEnabled() {
        return resistanceEncrypt;
    }

    public static boolean isPhysiqueCalculationSupported() {
        return physiqueCalculation;
    }
}

/*
 * Holds a decoded SDK config as plain fields with getters and setters, plus a nested ModelsBean
 * for each device model. Strings start empty and lists start as new empty lists, so a fresh
 * instance returns no null values until a setter stores one. Getters return the stored lists
 * themselves, so changes made through them reach this object. Nothing here parses or checks the
 * values.
 */
package com.qn.device.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The decoded SDK config file: the app it belongs to, its packages, the device models it covers
 * and the features it turns on.
 */
public class FileData {

    /**
     * Starts empty rather than null, though setAppId can still store null.
     */
    private String appId = "";
    /** Comma-separated; empty accepts every package. */
    private String packageNameArray = "";
    /** 0 asks the config server for a refresh after a successful start. */
    private int serverType;
    private long updateTimeStamp;
    /**
     * The one field left out of toString.
     */
    private String fmf = "";
    /** Advertised names a device must carry; empty accepts all. */
    private List<String> bleNameFilter = new ArrayList<>();
    private int selfhoodSupport;
    private int measureMethod;
    private boolean resistanceEncrypt;
    private boolean physiqueCalculation;
    /**
     * Starts as an empty list. setModels replaces the reference without copying, so later changes
     * to the caller's list show here.
     */
    private List<ModelsBean> models = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public String getFmf() {
        return fmf;
    }

    public void setFmf(String fmf) {
        this.fmf = fmf;
    }

    public List<String> getBleNameFilter() {
        // Returns the stored list, not a copy.
        return bleNameFilter;
    }

    public void setBleNameFilter(List<String> bleNameFilter) {
        this.bleNameFilter = bleNameFilter;
    }

    public int getSelfhoodSupport() {
        return selfhoodSupport;
    }

    public void setSelfhoodSupport(int selfhoodSupport) {
        this.selfhoodSupport = selfhoodSupport;
    }

    public int getMeasureMethod() {
        return measureMethod;
    }

    public void setMeasureMethod(int measureMethod) {
        this.measureMethod = measureMethod;
    }

    public boolean isResistanceEncrypt() {
        return resistanceEncrypt;
    }

    public void setResistanceEncrypt(boolean resistanceEncrypt) {
        this.resistanceEncrypt = resistanceEncrypt;
    }

    public boolean isPhysiqueCalculation() {
        return physiqueCalculation;
    }

    public void setPhysiqueCalculation(boolean physiqueCalculation) {
        this.physiqueCalculation = physiqueCalculation;
    }

    public List<ModelsBean> getModels() {
        return models;
    }

    public void setModels(List<ModelsBean> models) {
        this.models = models;
    }

    @Override
    public String toString() {
        // Prints every field except fmf, including each model through ModelsBean's own toString.
        return "FileData{appId='" + appId + "', packageNameArray='" + packageNameArray + "', serverType=" + serverType
                + ", updateTimeStamp=" + updateTimeStamp + ", bleNameFilter=" + bleNameFilter + ", selfhoodSupport="
                + selfhoodSupport + ", measureMethod=" + measureMethod + ", resistanceEncrypt=" + resistanceEncrypt
                + ", physiqueCalculation=" + physiqueCalculation + ", models=" + models + "}";
    }

    /**
     * One device model: its public and internal ids, its body-data method and the item types an
     * app is shown.
     */
    public static class ModelsBean {

        /**
         * Like the outer class, the strings start empty and the list starts empty.
         */
        private String internalModel = "";
        private String model = "";
        private int method;
        /**
         * Read only through isNeedShow, since there is no getter.
         */
        private List<Integer> showTypes = new ArrayList<>();
        private boolean addedShow;

        public String getInternalModel() {
            return internalModel;
        }

        public void setInternalModel(String internalModel) {
            this.internalModel = internalModel;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getMethod() {
            return method;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        /**
         * Stores the given list as is; a null list makes isNeedShow throw NullPointerException.
         */
        public void setShowTypes(List<Integer> showTypes) {
            this.showTypes = showTypes;
        }

        /**
         * The int is boxed to an Integer and matched by equals. For example, with showTypes [1,
         * 3], isNeedShow(3) is true and isNeedShow(2) is false.
         */
        public boolean isNeedShow(int type) {
            return showTypes.contains(type);
        }

        public boolean isAddedShow() {
            return addedShow;
        }

        public void setAddedShow(boolean addedShow) {
            this.addedShow = addedShow;
        }

        @Override
        public String toString() {
            return "ModelsBean{internalModel='" + internalModel + "', model='" + model + "', method=" + method
                    + ", showTypes=" + showTypes + ", addedShow=" + addedShow + "}";
        }
    }
}

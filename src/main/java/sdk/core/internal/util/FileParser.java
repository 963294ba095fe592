/*
 * Builds a FileData from config JSON by hand with org.json. app_id and each model's internal_model
 * are read with get methods, so they are required; every other key uses an opt method and falls
 * back to 0, false or an empty string, and an absent array gives an empty list. Any JSONException
 * is logged and turns the whole result into null, so callers get either a full FileData or
 * nothing.
 */
package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the decoded config file, a JSON object:
 * {"app_id", "package_name_array", "server_type", "update_time_stamp", "fmf", "ble_name_filter": [],
 * "selfhood_support", "measure_method", "resistance_encrypt", "physique_calculation",
 * "models": [{"internal_model", "model", "method", "show_types": [], "added_show"}]}.
 */
public class FileParser {

    /**
     * Null for null or for text that is not such a config.
     */
    public static FileData parse(String json) {
        // Checked before parsing because the catch below handles only JSONException.
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            FileData data = new FileData();
            data.setAppId(object.getString("app_id"));
            data.setPackageNameArray(object.optString("package_name_array"));
            data.setServerType(object.optInt("server_type"));
            data.setUpdateTimeStamp(object.optLong("update_time_stamp"));
            data.setFmf(object.optString("fmf"));
            JSONArray names = object.optJSONArray("ble_name_filter");
            List<String> filter = new ArrayList<>();
            // The null test in the loop condition turns an absent or non-array ble_name_filter
            // into an empty list.
            for (int i = 0; names != null && i < names.length(); i++) {
                filter.add(names.getString(i));
            }
            data.setBleNameFilter(filter);
            data.setSelfhoodSupport(object.optInt("selfhood_support"));
            data.setMeasureMethod(object.optInt("measure_method"));
            data.setResistanceEncrypt(object.optBoolean("resistance_encrypt"));
            data.setPhysiqueCalculation(object.optBoolean("physique_calculation"));
            JSONArray models = object.optJSONArray("models");
            List<FileData.ModelsBean> modelList = new ArrayList<>();
            for (int i = 0; models != null && i < models.length(); i++) {
                // An element that is not an object throws, and so does a model without
                // internal_model below, so one bad entry drops the whole config.
                JSONObject item = models.getJSONObject(i);
                FileData.ModelsBean model = new FileData.ModelsBean();
                model.setInternalModel(item.getString("internal_model"));
                model.setModel(item.optString("model"));
                model.setMethod(item.optInt("method"));
                JSONArray types = item.optJSONArray("show_types");
                List<Integer> showTypes = new ArrayList<>();
                for (int j = 0; types != null && j < types.length(); j++) {
                    showTypes.add(types.getInt(j));
                }
                model.setShowTypes(showTypes);
                model.setAddedShow(item.optBoolean("added_show"));
                modelList.add(model);
            }
            // With no models, DeviceConfigStore.getConfig always falls back to the default model.
            data.setModels(modelList);
            return data;
        } catch (JSONException e) {
            LogUtils.error("FileParser", "parse: " + e);
            return null;
        }
    }
}

/*
 * Names the alertlog action, whose result Gson reads as a List of AlertLog entries. setParams adds
 * alertId as the one parameter, so entries are requested for a single alert.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.alert.AlertLog;

public class ApiAlertLog implements ApiAction {
    @Override
    public String getName() {
        return "alertlog";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<AlertLog>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int alertId) {
        api.addParam("alertId", alertId);
    }
}

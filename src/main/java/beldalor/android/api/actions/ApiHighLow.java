/*
 * Names the highlow action, whose result Gson reads as a List of Double. setParams sends a
 * regionId and a monitor given as a String, whereas ApiEnvInfoMonitor sends monitor as an int.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;

public class ApiHighLow implements ApiAction {
    @Override
    public String getName() {
        return "highlow";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<Double>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId, String monitor) {
        api.addParam("regionId", regionId);
        api.addParam("monitor", monitor);
    }
}

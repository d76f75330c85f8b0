/*
 * Names the alertlist action and reads its result as a List of AlertInfo through a TypeToken.
 * setParams adds one parameter, the regionId.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.alert.AlertInfo;

public class ApiAlertList implements ApiAction {

    @Override
    public String getName() {
        return "alertlist";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<AlertInfo>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId) {
        api.addParam("regionId", regionId);
    }
}

/*
 * Names the alertdetail action, whose result Gson reads as one AlertInfo object rather than a
 * list. setParams sends only the alertId that selects it.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.alert.AlertInfo;

public class ApiAlertDetail implements ApiAction {
    @Override
    public String getName() {
        return "alertdetail";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<AlertInfo>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int alertId) {
        api.addParam("alertId", alertId);
    }
}

/*
 * Names the alertdel action with a String result. setParams puts the single alertId parameter on
 * the invoker to pick the alert.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;

public class ApiAlertDel implements ApiAction {
    @Override
    public String getName() {
        return "alertdel";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int alertId) {
        api.addParam("alertId", alertId);
    }

}

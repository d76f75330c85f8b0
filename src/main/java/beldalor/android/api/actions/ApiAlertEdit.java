/*
 * Describes the alertedit action, which takes the same fields as ApiAlertAdd but is keyed by
 * alertId instead of regionId, and has a String result. setParams writes each argument under a
 * fixed server key; the method argument goes out as alertMethod.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Locale;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;

public class ApiAlertEdit implements ApiAction {

    @Override
    public String getName() {
        return "alertedit";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int alertId, String phone, String location, String category, int compare,
                                 double limit, int method, String startTime, String endTime, String description,
                                 boolean disabled) {
        // alertId takes the slot that regionId holds in ApiAlertAdd, so an edit names an existing
        // alert and carries no region.
        api.addParam("alertId", alertId);
        api.addParam("phone", phone);
        api.addParam("location", location);
        api.addParam("category", category);
        api.addParam("compare", compare);
        // Two decimals, half-up, a point in any locale: 0.125 goes out as "0.13".
        api.addParam("limit", String.format(Locale.US, "%.2f", limit));
        api.addParam("alertMethod", method);
        api.addParam("startTime", startTime);
        api.addParam("endTime", endTime);
        api.addParam("description", description);
        api.addParam("disabled", disabled ? 1 : 0);
    }
}

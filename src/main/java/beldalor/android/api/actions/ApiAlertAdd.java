/*
 * Describes the alertadd action by its name and a String result type, and fills an ApiInvoker with
 * the fields of a new alert keyed by region. The result type comes from an anonymous TypeToken
 * subclass, the Gson way to obtain a java.lang.reflect.Type at run time.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Locale;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;

public class ApiAlertAdd implements ApiAction {

    @Override
    public String getName() {
        return "alertadd";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId, String phone, String location, String category, int compare,
                                 double limit, int method, String startTime, String endTime, String description,
                                 boolean disabled) {
        api.addParam("regionId", regionId);
        api.addParam("phone", phone);
        api.addParam("location", location);
        api.addParam("category", category);
        api.addParam("compare", compare);
        // Sent as text with two decimals, rounded half-up with a point in any locale, so 12.345 goes
        // out as "12.35".
        api.addParam("limit", String.format(Locale.US, "%.2f", limit));
        api.addParam("alertMethod", method);
        api.addParam("startTime", startTime);
        api.addParam("endTime", endTime);
        api.addParam("description", description);
        // The boolean goes out as the integer 1 for disabled and 0 otherwise, not as true or
        // false.
        api.addParam("disabled", disabled ? 1 : 0);
    }
}

/*
 * Names the alertcurrent action; it adds no parameters, and its result is read as a List of
 * AlertInfo, kept generic through a TypeToken.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.model.alert.AlertInfo;

public class ApiAlertCurrent implements ApiAction {

    @Override
    public String getName() {
        return "alertcurrent";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<AlertInfo>>() {
        }.getType();
    }
}

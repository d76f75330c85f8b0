/*
 * Names the alertcheck action, which adds no parameters here and whose result Gson reads as an
 * Integer.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;

public class ApiAlertCheck implements ApiAction {
    @Override
    public String getName() {
        return "alertcheck";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<Integer>() {
        }.getType();
    }
}

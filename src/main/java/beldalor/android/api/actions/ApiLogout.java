/*
 * Names the logout action; it adds no parameters of its own, and its result is read as a String.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;

public class ApiLogout implements ApiAction {
    @Override
    public String getName() {
        return "logout";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
    }
}

/*
 * Names the report action with a String result; it sends a report type, an app version name and
 * free text content.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;

public class ApiReport implements ApiAction {
    /**
     * These are the values for the type argument of setParams: 1 for TYPE_SYS and 2 for TYPE_USER.
     * setParams sends whatever int it is given.
     */
    public static final int TYPE_SYS = 1;
    public static final int TYPE_USER = 2;

    @Override
    public String getName() {
        return "report";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int type, String verName, String content) {
        api.addParam("type", type);
        api.addParam("appver", verName);
        api.addParam("content", content);
    }
}

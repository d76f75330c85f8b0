/*
 * Names the envinfomaxid action with an Integer result. setParams sends regionId, and it sends the
 * spt argument under the key type.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;

public class ApiEnvInfoMaxID implements ApiAction {
    @Override
    public String getName() {
        return "envinfomaxid";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<Integer>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId, int spt) {
        api.addParam("regionId", regionId);
        api.addParam("type", spt);
    }

}

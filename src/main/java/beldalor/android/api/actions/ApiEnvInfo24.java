/*
 * Names the envinfo24 action, whose result Gson reads as a List of EnvInfo records. setParams
 * sends one nodeId, so the request covers a single node and carries no date range.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.envinfo.EnvInfo;

public class ApiEnvInfo24 implements ApiAction {
    @Override
    public String getName() {
        return "envinfo24";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<EnvInfo>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int nodeId) {
        api.addParam("nodeId", nodeId);
    }
}

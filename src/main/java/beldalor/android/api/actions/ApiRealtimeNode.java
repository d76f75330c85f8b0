/*
 * Names the realtimenode action, whose result is read as one EnvInfo for a single node.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.envinfo.EnvInfo;

public class ApiRealtimeNode implements ApiAction {
    @Override
    public String getName() {
        return "realtimenode";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<EnvInfo>() {
        }.getType();
    }

    /**
     * Unlike most setParams methods here, this one is an instance method, so callers need an
     * ApiRealtimeNode object to call it.
     */
    public void setParams(ApiInvoker api, int nodeId) {
        api.addParam("nodeId", nodeId);
    }

}

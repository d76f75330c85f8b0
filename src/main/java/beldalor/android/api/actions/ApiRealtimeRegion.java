/*
 * Names the realtimeregion action, whose result is read as a List of EnvInfo for one region.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.envinfo.EnvInfo;

public class ApiRealtimeRegion implements ApiAction {
    @Override
    public String getName() {
        return "realtimeregion";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<EnvInfo>>() {
        }.getType();
    }

    /**
     * This is an instance method, as in ApiRealtimeNode, so it is called on an ApiRealtimeRegion
     * object; it adds only regionId.
     */
    public void setParams(ApiInvoker api, int regionId) {
        api.addParam("regionId", regionId);
    }

}

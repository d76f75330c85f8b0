/*
 * Names the commandlatest action, whose result Gson reads as a List of DeviceCommand. setParams
 * adds the device id under the key devId, which scopes the query to one device.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.device.DeviceCommand;

public class ApiCommandLatest implements ApiAction {
    @Override
    public String getName() {
        return "commandlatest";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<DeviceCommand>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int devId) {
        api.addParam("devId", devId);
    }
}

/*
 * Names the devicemanual action with a String result; it sends a device id, an open value and a
 * time.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.util.DeviceUtil;

public class ApiDeviceManual implements ApiAction {
    @Override
    public String getName() {
        return "devicemanual";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int devId, int open, int time) {
        api.addParam("devId", devId);
        api.addParam("open", open);
        // When open equals DeviceUtil.OPEN_CLOSE, the time argument is ignored and 10 is sent
        // instead. Any other open value sends time as given.
        api.addParam("time", open == DeviceUtil.OPEN_CLOSE ? 10 : time);
    }
}

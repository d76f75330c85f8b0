/*
 * Names the cameraaction action with a String result. The Java arguments camId, act and param
 * reach the server under the keys cameraId, cameraAct and cameraParam, so search by key when
 * tracing a request.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;

public class ApiCameraAction implements ApiAction {

    @Override
    public String getName() {
        return "cameraaction";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int camId, String act, String param) {
        api.addParam("cameraId", camId);
        api.addParam("cameraAct", act);
        api.addParam("cameraParam", param);
    }
}

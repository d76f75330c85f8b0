/*
 * Names the cameralist action and reads its result as a List of CameraInfo. setParams adds only
 * the regionId parameter, so cameras are listed one region at a time.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.misc.CameraInfo;

public class ApiCameraList implements ApiAction {
    @Override
    public String getName() {
        return "cameralist";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<CameraInfo>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId) {
        api.addParam("regionId", regionId);
    }
}

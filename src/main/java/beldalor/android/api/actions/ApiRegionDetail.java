/*
 * Names the regiondetail action, whose result Gson reads as one RegionDetail object. setParams
 * adds the regionId that selects it, which is the only parameter.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.region.RegionDetail;

public class ApiRegionDetail implements ApiAction {
    @Override
    public String getName() {
        return "regiondetail";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<RegionDetail>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId) {
        api.addParam("regionId", regionId);
    }
}

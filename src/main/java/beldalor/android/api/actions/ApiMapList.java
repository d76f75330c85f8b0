/*
 * Names the maplist action and reads its result as a List of MapInfo through a TypeToken.
 * setParams adds the single regionId parameter that scopes the list.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.misc.MapInfo;

public class ApiMapList implements ApiAction {
    @Override
    public String getName() {
        return "maplist";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<MapInfo>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId) {
        api.addParam("regionId", regionId);
    }
}

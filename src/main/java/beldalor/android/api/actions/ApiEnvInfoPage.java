/*
 * Builds envinfopage requests that read one page of EnvInfo records as a List. The records are
 * filtered by region, house, location, node pattern, type and date range, and paged by maxId,
 * pageSize and pageNum.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.util.Util;

public class ApiEnvInfoPage implements ApiAction {

    @Override
    public String getName() {
        return "envinfopage";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<EnvInfo>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId, String house, String location, String pattern, int spt,
                                 Date dateStart, Date dateto, int maxId, int pageSize, int pageNum) {
        api.addParam("regionId", regionId);
        api.addParam("house", house);
        api.addParam("location", location);
        // The pattern string is sent under the key nodeId, so that slot holds text given by the
        // caller rather than an int id.
        api.addParam("nodeId", pattern);
        api.addParam("type", spt);
        api.addParam("from", Util.toStringShort(dateStart));
        api.addParam("to", Util.toStringShort(dateto));
        // The class keeps no fields, so the caller must track maxId, pageSize and pageNum from one
        // page request to the next.
        api.addParam("maxId", maxId);
        api.addParam("pageSize", pageSize);
        api.addParam("pageNum", pageNum);
    }
}

/*
 * Builds envinfomonitor requests that read a List of NodeData for one node over a date range. The
 * one-date overload turns a start date into a range and hands it to the full overload, which
 * writes both ends as text through Util.toStringShort.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.envinfo.NodeData;
import beldalor.android.util.Util;

public class ApiEnvInfoMonitor implements ApiAction {
    @Override
    public String getName() {
        return "envinfomonitor";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<NodeData>>() {
        }.getType();
    }

    // Queries the single day starting at the given date
    public static void setParams(ApiInvoker api, int regionId, int nodeId, int monitor, int spt, Date date) {
        // Adds 86400000 ms, which is 24 hours, to the start. A null date throws
        // NullPointerException here, before any parameter is added.
        setParams(api, regionId, nodeId, monitor, spt, date, new Date(date.getTime() + 86400000L));
    }

    /**
     * spt is sent under the key type. Both dates pass through Util.toStringShort, so their text
     * form depends on that helper.
     */
    public static void setParams(ApiInvoker api, int regionId, int nodeId, int monitor, int spt, Date dateStart, Date dateto) {
        api.addParam("regionId", regionId);
        api.addParam("nodeId", nodeId);
        api.addParam("type", spt);
        api.addParam("from", Util.toStringShort(dateStart));
        api.addParam("to", Util.toStringShort(dateto));
        api.addParam("monitor", monitor);
    }
}

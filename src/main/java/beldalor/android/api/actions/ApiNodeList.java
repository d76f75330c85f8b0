/*
 * Names the nodelist action and reads its result as a List of Node, the same type that
 * ApiNodeDetail returns one at a time. setParams adds the regionId that scopes the list.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.region.Node;

public class ApiNodeList implements ApiAction {
    @Override
    public String getName() {
        return "nodelist";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<Node>>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int regionId) {
        api.addParam("regionId", regionId);
    }
}

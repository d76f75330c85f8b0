/*
 * Names the nodedetail action, whose result Gson reads as a single Node rather than a list.
 * setParams adds the nodeId that picks it.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.region.Node;

public class ApiNodeDetail implements ApiAction {
    @Override
    public String getName() {
        return "nodedetail";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<Node>() {
        }.getType();
    }

    public static void setParams(ApiInvoker api, int nodeId) {
        api.addParam("nodeId", nodeId);
    }
}

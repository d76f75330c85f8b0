/*
 * Names the regionlist action; it adds no parameters, and its result is read as a List of Region
 * through a TypeToken.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.model.region.Region;

public class ApiRegionList implements ApiAction {
    @Override
    public String getName() {
        return "regionlist";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<Region>>() {
        }.getType();
    }
}

/*
 * Names the phonelist action; it takes no parameters of its own, and its result is read as a List
 * of UserPhone.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.model.user.UserPhone;

public class ApiPhoneList implements ApiAction {
    @Override
    public String getName() {
        return "phonelist";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<UserPhone>>() {
        }.getType();
    }
}

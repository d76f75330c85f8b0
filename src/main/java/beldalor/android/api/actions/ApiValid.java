/*
 * Defines the "valid" API action, whose response is parsed into a UserAuth, and the parameters to
 * add to an invoker before posting it.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.user.UserAuth;

/**
 * 验证用户身份
 *
 */
public class ApiValid implements ApiAction {

	@Override
	public String getName() {
		return "valid";
	}

	@Override
	public Type getResultType() {
		return new TypeToken<UserAuth>() {}.getType();
	}

	public static boolean setParams(ApiInvoker api, String model, int sdk, String appver) {
		api.addParam("model", model);
		api.addParam("sdk" , sdk);
		api.addParam("appver", appver);
		// Always returns true; the values are not checked.
		return true;
	}

}

/*
 * Defines the "weatherpoint" API action, whose response is parsed into a list of EnvInfoDetail,
 * plus its region parameter.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.envinfo.EnvInfoDetail;

/**
 * 天气地图获取气象点数据
 *
 */
public class ApiWeatherPoint implements ApiAction {

	@Override
	public String getName() {
		return "weatherpoint";
	}

	@Override
	public Type getResultType() {
		// The anonymous TypeToken subclass keeps the List element type, which a plain class
		// literal would lose.
		return new TypeToken<List<EnvInfoDetail>>() {}.getType();
	}

	/**
	 * 天气地图获取气象点数据
	 * 
	 * @param regionId
	 *            区域号
	 */
	public static void setParams(ApiInvoker api, int regionId) {
		api.addParam("regionId", regionId);
	}

}

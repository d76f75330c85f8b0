/*
 * Names the appversion action with an Integer result and compares that result against a fixed
 * threshold.
 */
package beldalor.android.api.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import beldalor.android.api.ApiAction;

public class ApiAppVersion implements ApiAction {
    @Override
    public String getName() {
        return "appversion";
    }

    @Override
    public Type getResultType() {
        return new TypeToken<Integer>() {
        }.getType();
    }

    /**
     * Returns true only when res is an Integer above 171104. 171105 gives true, 171104 gives
     * false, and null or a non-Integer such as a String gives false.
     */
    public static boolean isNeedUpdate(Object res){
        if(res!=null && res instanceof Integer){
            int ver=(int)res;
            return ver>171104;
        }else{
            return false;
        }
    }
}

/*
 * Builds a random device id from a UUID with its hyphens removed, leaving 32 hex characters.
 */
package beldalor.android.api;

import java.util.UUID;

/**
 * API接口处理类。
 */
public class ApiUtil {

    /**
     * 创建一个随机的设备号。
     * @return 生成的设备号。
     */
    public static String createDeviceId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replaceAll("-", "");
    }
}

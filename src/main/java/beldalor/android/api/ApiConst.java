package beldalor.android.api;

/**
 * API接口中使用的常量。
 *
 */
public class ApiConst {

	/**
	 * URL根路径。
	 */
	public static final String API_URL_ROOT = "http://monitor.example/";

	/**
	 * API主接口。
	 */
	public static final String API_URL = API_URL_ROOT + "api/api.aspx";

	/**
	 * 摄像头拍照接口。
	 */
	public static final String CAMERA_URL = API_URL_ROOT + "api/camera.aspx?id=%d&deviceid=%s";

	/**
	 * 照片保存路径。
	 */
	public static final String PHOTO_URL = API_URL_ROOT + "photos/";

	/**
	 * App下载地址。
	 */
	public static final String APP_DOWN_URL = API_URL_ROOT + "mobile/beldalor-app.apk";
}

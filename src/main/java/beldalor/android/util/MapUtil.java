/*
 * Maps integer place types to display labels, with an empty string for unknown types, and turns a
 * "first,second;first,second" string into coordinate pairs whose mean gives a center point.
 */
package beldalor.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Map
 * 
 */
public class MapUtil {

	public final static int TYPE_REGION = 0;

	public final static int TYPE_HOUSE = 1;

	public final static int TYPE_NODE = 2;

	public static String getTypeName(int type) {
		switch (type) {
		case TYPE_REGION:
			return "基地";
		case TYPE_HOUSE:
			return "温室/大棚";
		case TYPE_NODE:
			return "节点";
		default:
			return "";
		}
	}

	/**
	 * For "30.5,114.3;;31,x;32,115" the empty and unparseable segments are skipped, giving two
	 * points; null comes only from empty input, otherwise the list may be empty.
	 */
	public static List<double[]> parseLatLng(String latlng) {
		if (Util.isEmpty(latlng)) {
			return null;
		}
		String[] strings = latlng.split(";");
		List<double[]> points = new ArrayList<double[]>();
		String[] pd = null;
		Double d1 = null;
		Double d2 = null;
		for (String pp : strings) {
			if (pp.length() == 0) {
				continue;
			}
			pd = pp.split(",");
			if (pd.length != 2) {
				continue;
			}
			d1 = Util.toDoubleObject(pd[0], null);
			d2 = Util.toDoubleObject(pd[1], null);
			if (d1 == null || d2 == null) {
				continue;
			}
			points.add(new double[]{d1, d2});
		}
		return points;
	}

	/**
	 * Plain mean of each coordinate: [30,114] and [32,116] give [31,115].
	 */
	public static double[] getCenterPoint(List<double[]> points){
		if(points == null || points.isEmpty()){
			return null;
		}
		double lat = 0;
		double lng = 0;
		for(double[] point : points){
			lat += point[0];
			lng += point[1];
		}
		return new double[]{lat / points.size(), lng / points.size()};
	}
}

/*
 * Read-only map item whose point lists stay raw, unparsed strings; isRegion is the only check on
 * type made here.
 */
package beldalor.android.model.misc;

import beldalor.android.util.MapUtil;

/**
 * One map item: a region, house or node (MapUtil.TYPE_*). points0-2 are "lat,lng;lat,lng" lists
 * for the three zoom slots, level0 and level1 the zoom levels between them.
 */
public class MapInfo {

	private int type;
	private String name;
	private int level0;
	private int level1;
	private String points0;
	private String points1;
	private String points2;

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getLevel0() {
		return level0;
	}

	public int getLevel1() {
		return level1;
	}

	public String getPoints0() {
		return points0;
	}

	public String getPoints1() {
		return points1;
	}

	public String getPoints2() {
		return points2;
	}

	public boolean isRegion() {
		return type == MapUtil.TYPE_REGION;
	}
}

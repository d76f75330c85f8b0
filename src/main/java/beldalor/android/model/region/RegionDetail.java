/*
 * Read-only record filled from the region detail reply. bmid is kept as an int, and principal and
 * experts are plain text shown as given.
 */
package beldalor.android.model.region;

/**
 * The full record of one region, as shown on its detail screen.
 */
public class RegionDetail {

	private String name;
	private String area;
	private int bmid;
	private String plantName;
	private String principal;
	private String experts;
	private String desc;

	public String getName() {
		return name;
	}

	public String getArea() {
		return area;
	}

	public int getBmid() {
		return bmid;
	}

	public String getPlantName() {
		return plantName;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getExperts() {
		return experts;
	}

	public String getDesc() {
		return desc;
	}
}

/*
 * Mutable holder of the device filter fields. All four are strings and start null, so each one
 * stays unapplied until the form sets it.
 */
package beldalor.android.model.device;

/**
 * Filter applied locally to the loaded devices. Empty fields are not applied.
 */
public class DeviceSearchCondition {

	private String nodeId;
	private String name;
	private String type;
	private String house;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}
}

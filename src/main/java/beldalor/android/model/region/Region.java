/*
 * Represents a region as a drawer list item, holding its descriptive fields and a SparseArray of
 * nodes keyed by int. Setting the nodes also rebuilds the list of distinct house names, so houses
 * matches nodes only when nodes are assigned through setNodes.
 */
package beldalor.android.model.region;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import beldalor.android.ui.DrawerListItem;
import beldalor.android.util.Util;

public class Region extends DrawerListItem {

	private int id;
	private int bmid;
	private String name;
	private String area;
	private String photo;
	private int flag;
	private SparseArray<Node> nodes;

	/**
	 * Derived from nodes in setNodes; getHouses returns this same list, so callers share it.
	 */
	private List<String> houses = new ArrayList<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * The tag is the area, and getType below is fixed at TYPE_ITEM for every region.
	 */
	public String getTag() {
		return area;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return TYPE_ITEM;
	}

	public int getBmid() {
		return bmid;
	}

	public void setBmid(int bmid) {
		this.bmid = bmid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public SparseArray<Node> getNodes() {
		return nodes;
	}

	public void setNodes(SparseArray<Node> nodes) {
		// A null argument is replaced by an empty array, so getNodes returns null only before
		// setNodes is first called.
		this.nodes = nodes == null ? new SparseArray<Node>() : nodes;

		this.houses.clear();
		for (int i = 0; i < this.nodes.size(); i++) {
			Node n = this.nodes.valueAt(i);
			// Empty house names are dropped and contains rejects repeats, so each house appears
			// once; e.g. nodes with houses A, B, A and an empty one give [A, B].
			if (!Util.isEmpty(n.getHouse()) && !this.houses.contains(n.getHouse())) {
				this.houses.add(n.getHouse());
			}
		}
		// Sorted in natural String order.
		if (this.houses.size() > 1) {
			Collections.sort(this.houses);
		}
	}

	public List<String> getHouses() {
		return houses;
	}
}

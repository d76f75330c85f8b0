/*
 * Base for drawer list entries: subclasses report TYPE_TAG for a section header or TYPE_ITEM for a
 * selectable entry, and hasSep is a flag set by the adapter's arrange step.
 */
package beldalor.android.ui;

public abstract class DrawerListItem
{
	public static final int TYPE_TAG = 1;
	public static final int TYPE_ITEM = 2;

	private boolean hasSep = false;

	public boolean isTag()
	{
		return getType() == TYPE_TAG;
	}

	public boolean isItem()
	{
		return getType() == TYPE_ITEM;
	}

	public boolean isHasSep()
	{
		return hasSep;
	}

	public void setHasSep(boolean hasSepLine)
	{
		this.hasSep = hasSepLine;
	}

	abstract public int getType();

	abstract public int getId();

	abstract public String getTag();

	abstract public String getName();
}

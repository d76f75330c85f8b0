/*
 * Section header entry for the drawer list whose name is its tag text; it is typed TYPE_TAG and
 * starts with hasSep set.
 */
package beldalor.android.ui;

public class DrawerListItemTag extends DrawerListItem
{
	private int id;
	private String tag;

	public DrawerListItemTag()
	{
		super();
		setHasSep(true);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public int getId()
	{
		return id;
	}

	@Override
	public String getTag()
	{
		return tag;
	}

	public String getName()
	{
		return tag;
	}

	public int getType()
	{
		return TYPE_TAG;
	}
}

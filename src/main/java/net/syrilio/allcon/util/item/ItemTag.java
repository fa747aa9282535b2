package net.syrilio.allcon.util.item;

/**
 * One tag of a number; selected is toggled in the tags list.
 */
public class ItemTag
{
	private int id;
	private String name;
	private boolean selected;

	public ItemTag(int id, String name, boolean selected)
	{
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}

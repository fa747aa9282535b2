/*
 * Holds one call record: the constructor fills the public call fields once, while the note and the
 * linked ItemNumber start null and are attached later through setters that return the same object,
 * so calls can be chained.
 */
package net.syrilio.allcon.util.item;

public class ItemCall
{
	public int id, type;
	public String number, signature, countryiso;
	public long date, duration;
	public String sortdate;
	
	/**
	 * Not set by the constructor, so it stays null until setNote is called.
	 */
	public String note;
	public ItemNumber itemNumber;
	
	public ItemCall(int id, int type, String number, String signature, String countryiso, long date, long duration, String sortdate)
	{
		this.id = id;
		this.type = type;
		this.number = number;
		this.signature = signature;
		this.countryiso = countryiso;
		this.date = date;
		this.duration = duration;
		this.sortdate = sortdate;
	}	
	
	public ItemCall setItemNumber(ItemNumber itemNumber)
	{
		this.itemNumber = itemNumber;
		return this;
	}
	
	public ItemNumber getItemNumber()
	{
		return itemNumber;
	}
	
	public ItemCall setNote(String note)
	{
		this.note = note;
		return this;
	}
	
	public String getNote()
	{
		return note;
	}
}

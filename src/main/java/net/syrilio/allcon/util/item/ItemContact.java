/*
 * Mutable holder for a contact's id, uid, number and signature, with one unchecked setter and
 * getter per field; unset ints read as 0 and unset strings as null.
 */
package net.syrilio.allcon.util.item;

public class ItemContact
{
	private int id;
	private int uid;
	private String number;
	private String singnature;
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setUid(int uid)
	{
		this.uid = uid;
	}
	
	public void setNumber(String number)
	{
		this.number = number;
	}
	
	public void setSingnature(String singnature)
	{
		this.singnature = singnature;
	}
	
	public int getId()
	{
		return id;
	}
	
	public int getUid()
	{
		return uid;
	}
	
	public String getNumber()
	{
		return number;
	}
	
	public String getSingnature()
	{
		return singnature;
	}
}

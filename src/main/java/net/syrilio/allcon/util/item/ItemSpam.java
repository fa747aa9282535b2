/*
 * Plain mutable holder filled through setters, with getters for the number and for the name,
 * spelled singnature as in the other item classes.
 */
package net.syrilio.allcon.util.item;

/**
 * A blocked number with the name stored for it.
 */
public class ItemSpam
{
	private int id;
	private String number;
	private String singnature;
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setNumber(String number)
	{
		this.number = number;
	}
	
	public void setSingnature(String singnature)
	{
		this.singnature = singnature;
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

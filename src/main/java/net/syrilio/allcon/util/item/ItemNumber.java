/*
 * Mutable holder for a phone number and its signature, firm signature, operator, region and rate.
 * Only setNumber changes its input, passing it through MainUtil.clearNumber with false before
 * storing it; every other setter stores its value unchanged.
 */
package net.syrilio.allcon.util.item;

import net.syrilio.allcon.util.MainUtil;

public class ItemNumber
{
	/**
	 * rate is given 0 explicitly, which is also id's default.
	 */
	private int id, rate = 0;
	private String number, singnature, singnatureFirm, operator, region;

	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setNumber(String number)
	{
		// getNumber returns what clearNumber produced here, not the raw argument.
		this.number = MainUtil.clearNumber(number, false);
	}
	
	public void setSingnature(String singnature)
	{
		this.singnature = singnature;
	}
	
	public void setSingnatureFirm(String singnatureFirm)
	{
		this.singnatureFirm = singnatureFirm;
	}
	
	public void setOperator(String operator)
	{
		this.operator = operator;
	}
	
	public void setRegion(String region)
	{
		this.region = region;
	}
	
	public void setRate(int rate)
	{
		this.rate = rate;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getNumber()
	{
		return number;
	}
	
	public String getSingnature()
	{
		return singnature;
	}
	
	public String getSingnatureFirm()
	{
		return singnatureFirm;
	}
	
	public String getOperator()
	{
		return operator;
	}
	
	public String getRegion()
	{
		return region;
	}
	
	public int getRate()
	{
		return rate;
	}
}

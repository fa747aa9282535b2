/*
 * Serializable phone-number entry carrying sign, operator, geo, last and allcon values, each with
 * a plain setter and getter.
 */
package net.syrilio.allcon.util.item;

import java.io.Serializable;

public class PhoneBase implements Serializable {
	/**
	 * Fixed so that serialized instances can still be read after recompiling; changing it makes
	 * earlier serialized objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5435670920302756945L;
	
	private long id;
	private String tnumber, sign, operator, geo, last;
	private int allcon;
	/**
	 * Leaves id at its default of 0 until setId is called.
	 */
	public PhoneBase(String tnumber, String sign, String operator, String geo, String last, int allcon){
		this.tnumber = tnumber;
		this.sign = sign;
		this.operator = operator;
		this.geo = geo;
		this.last = last;
		this.allcon = allcon;
	}
	/**
	 * Same as the other constructor, but also sets id.
	 */
	public PhoneBase(long id, String tnumber, String sign, String operator, String geo, String last, int allcon){
		this.id = id;
		this.tnumber = tnumber;
		this.sign = sign;
		this.operator = operator;
		this.geo = geo;
		this.last = last;
		this.allcon = allcon;
	}
	public void setId(long id){
		this.id = id;
	}
	public void setTNumber(String tnumber){
		this.tnumber = tnumber;
	}
	public void setSign(String sign){
		this.sign = sign;
	}
	public void setOperator(String operator){
		this.operator = operator;
	}
	public void setGeo(String geo){
		this.geo = geo;
	}
	public void setLast(String last){
		this.last = last;
	}
	public void setAllcon(int allcon){
		this.allcon = allcon;
	}
	public long getId(){
		return this.id;
	}
	public String getTNumber(){
		return this.tnumber;
	}
	public String getSign(){
		return this.sign;
	}
	public String getOperator(){
		return this.operator;
	}
	public String getGeo(){
		return this.geo;
	}
	public String getLast(){
		return this.last;
	}
	public int getAllcon(){
		return this.allcon;
	}
}

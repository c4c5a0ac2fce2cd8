/*
 * Key paired with a value of one kind (string, long or int), chosen by the constructor used. The
 * other slots keep their defaults, null or -1, so a getter returning -1 can mean that slot was
 * never set.
 */
package com.zaldeRia.base;

public class Setting {
	
	String key=null;
	String value=null;
	long valueLong=-1;
	int valueInt=-1;
	
	public Setting(String key,String value)
	{
		this.key = key;
		this.value = value;
		
	}
	public Setting(String key,long value)
	{
		this.key = key;
		this.valueLong = value;
		
	}
	public Setting(String key,int value)
	{
		this.key = key;
		this.valueInt = value;
		
	}
	public long getValueLong() {
		return valueLong;
	}
	public int getValueInt() {
		return valueInt;
	}
	public void setValueLong(long valueLong) {
		this.valueLong = valueLong;
	}
	public void setValueInt(int valueInt) {
		this.valueInt = valueInt;
	}
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setValue(String value) {
		this.value = value;
	}

}

/*
 * A single no-argument callback; BaseService's refresh listener implements it.
 */
package com.zaldeRia.interfaces;

public interface IListener {
	
	public void perform();


}

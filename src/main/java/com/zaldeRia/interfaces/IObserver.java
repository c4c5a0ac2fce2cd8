/*
 * Receives update calls with any number of Contexts, and a shutdown request.
 */
package com.zaldeRia.interfaces;

import android.content.Context;

public interface IObserver {

	public void update(Context... contexts);
	public void shutdownObserver ( );

	


}

/*
 * Pairs an Application with an int color; both can be replaced after construction.
 */
package com.zaldeRia.base;

public class ApplicationColored {
	Application app;
	public Application getApp() {
		return app;
	}

	public int getColor() {
		return color;
	}

	public void setApp(Application app) {
		this.app = app;
	}

	public void setColor(int color) {
		this.color = color;
	}

	int color;
	
	public ApplicationColored(Application app,int color){
		this.app = app;
		this.color = color;
	}
}

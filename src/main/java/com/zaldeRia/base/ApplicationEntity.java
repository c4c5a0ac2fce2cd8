/*
 * Keeps an app list for user apps and one for system apps, and both start empty. The getters
 * return the live lists, so a caller that adds to them changes this entity, and the setters swap
 * in the caller's list object.
 */
package com.zaldeRia.base;

import com.zaldeRia.interfaces.IApplicationEntity;

import java.util.ArrayList;

public class ApplicationEntity implements IApplicationEntity {
	private ArrayList<Application> userApps = new ArrayList<Application>();

	@Override
	public ArrayList<Application> getUserApplications() {
		return userApps;
	}

	private ArrayList<Application> systemApps = new ArrayList<Application>();

	@Override
	public ArrayList<Application> getSystemApplications() {
		return systemApps;
	}

	@Override
	public void setSystemApplications(ArrayList<Application> systemApps) {
		this.systemApps = systemApps;
	}

	@Override
	public void setUserApplications(ArrayList<Application> userApps) {
		this.userApps = userApps;
	}

}

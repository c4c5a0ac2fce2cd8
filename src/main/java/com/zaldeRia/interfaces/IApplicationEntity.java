/*
 * Holds two lists of Application objects, system and user, each with its own getter and setter.
 */
package com.zaldeRia.interfaces;

import com.zaldeRia.base.Application;

import java.util.ArrayList;

public interface IApplicationEntity {

	public ArrayList<Application> getSystemApplications();

	public ArrayList<Application> getUserApplications();

	public void setSystemApplications(ArrayList<Application> array);

	public void setUserApplications(ArrayList<Application> array);

}

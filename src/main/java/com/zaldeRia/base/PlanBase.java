/*
 * Marker interface with no members; the mobile plan configuration implements it.
 */
package com.zaldeRia.base;

public interface PlanBase {

}

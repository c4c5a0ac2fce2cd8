package com.zaldeRia.base;

/**
 * Operations to read, save and reset a plan's start date and its transfer counters.
 */
public interface PlanConfiguration {

	public abstract long calculateLeftTransfer();

	public long readStartDatePlan();

	public abstract boolean isPlanSet();

	/**
	 *  save the original value plan counter
	 * 
	 * @param elapsedTransfer
	 */
	void saveOriginalPlanNewApiTransfer(long elapsedTransfer);

	/** 
	 *  save the elapsed plan counter
	 * 
	 * @param elapsedTransfer
	 */	
	void saveElapsedPlanNewApiTransfer(long elapsedTransfer);

	void resetPlanWithNewDate();

	void resetPlan();

	void setNewPlan(long beforeDate);

	/** 
	 *   Check if automatic plan is enabled
	 * 
	 * @return true if the automatic plan is enabled
	 */
	boolean checkAutoPlanEnabled();
}

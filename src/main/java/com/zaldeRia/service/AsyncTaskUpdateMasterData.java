/*
 * Refreshes all of BaseService's components on AsyncTask's thread pool, using the context given to
 * the constructor.
 */
package com.zaldeRia.service;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncTaskUpdateMasterData extends AsyncTask<String, Void, String>{


	private Context context ;

	// Runs only if the task has not been started or finished yet
	public void execute() {
		// AsyncTask throws IllegalStateException when run twice, so only a PENDING task starts
		// here; each refresh needs a new instance.
		if(getStatus()!=Status.FINISHED && getStatus()!=Status.RUNNING){	
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); }
	}

	
	private BaseService baseService;
	public AsyncTaskUpdateMasterData(Context context) {
		this.context = context;
		this.baseService=BaseService.get(context);
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		baseService.refreshAllComponents(context);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
}

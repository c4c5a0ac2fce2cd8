/*
 * Schedules a persisted periodic job through the platform JobScheduler, and each time the job
 * fires it runs an AsyncTaskUpdateMasterData update and reports the run finished from that task's
 * onPostExecute. scheduleJob keeps one static instance, so initJob runs only once per process and
 * later calls return the same object without scheduling again.
 */
package com.zaldeRia.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public class JobSchedulerTask extends JobService {
    private static JobSchedulerTask jobScheduler = null;

    public static JobSchedulerTask scheduleJob(Context context) {
        if (jobScheduler == null) {
            jobScheduler = new JobSchedulerTask();
            jobScheduler.initJob(context);
        }
        return jobScheduler;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The update runs on an AsyncTask; returning true keeps the job (and its wake lock) until
        // the update is done and reports the run finished.
        new AsyncTaskUpdateMasterData(getApplicationContext()) {
            @Override
            protected void onPostExecute(String result) {
                // false asks for no retry of this particular run; the periodic schedule itself
                // continues.
                jobFinished(params, false);
            }
        }.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a run stopped early by the system is not rescheduled.
        return false;
    }


    public void initJob(Context context) {
        // The default period is 5 * 60 * 1000 = 300000 ms with no flex. From API 24 both are
        // replaced by the platform minimums, and a positive flex then selects the two-argument
        // setPeriodic.
        long periodicJobSetting = 5 * 60 * 1000L;
        long flexTimeJobSetting = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            periodicJobSetting = JobInfo.getMinPeriodMillis();
            flexTimeJobSetting = JobInfo.getMinFlexMillis();
        }
        ComponentName serviceName = new ComponentName(context, JobSchedulerTask.class);
        // Job id 0 identifies this job, so scheduling again with the same id replaces the pending
        // job instead of adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
        builder.setPersisted(true);
        if (flexTimeJobSetting > 0) {
            builder.setPeriodic(periodicJobSetting, flexTimeJobSetting);
        } else {
            builder.setPeriodic(periodicJobSetting);
        }
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        jobScheduler.schedule(builder.build());
    }

    /**
     * Runs the same update at once, outside any job, so no jobFinished call is involved.
     */
    public void performUpdateGUI(Context context) {
        new AsyncTaskUpdateMasterData(context).execute();
    }
}

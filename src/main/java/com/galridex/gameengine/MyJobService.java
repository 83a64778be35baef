package com.galridex.gameengine;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Runs the job that a data message schedules. The job has no work beyond being logged, so it is
 * done when it starts.
 */
public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d("MyJobService", "Performing job [" + job.getTag() + "]");
        return false;
    }
}

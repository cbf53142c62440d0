/*
 * Builds a one-shot AsyncTask from up to three optional callbacks. The pre step runs on the UI
 * thread before the work, the work step runs on the thread pool, and the post step runs on the UI
 * thread afterwards. Callers set the operations, call build(), then call run().
 */
package com.zentetix.framework.utils;

import android.os.AsyncTask;

public class TaskBuilder {

    private PreOperation preOperation;
    private WorkOperation workOperation;
    private PostOperation postOperation;
    private AsyncTask<Object, Object, Object> task;

    public TaskBuilder addPreOperation(PreOperation preOperation) {
        this.preOperation = preOperation;
        return this;
    }

    public TaskBuilder addWorkOperation(WorkOperation workOperation) {
        this.workOperation = workOperation;
        return this;
    }

    public TaskBuilder addPostOperation(PostOperation postOperation) {
        this.postOperation = postOperation;
        return this;
    }

    /**
     * The task reads the operation fields when it runs, not when it is built, so an operation set
     * after build() but before run() is still used.
     */
    public TaskBuilder build() {
        task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (preOperation != null) preOperation.doWork();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                if (workOperation != null) workOperation.doWork();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (postOperation != null) postOperation.doWork();
            }
        };

        return this;
    }

    /**
     * Does nothing until build() has been called. An AsyncTask can run only once, so running again
     * needs a fresh build().
     */
    public void run() {
        if (task != null) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface PreOperation {
        public void doWork();
    }

    public interface WorkOperation {
        public void doWork();
    }

    public interface PostOperation {
        public void doWork();
    }

}

/*
 * Callback pair for a task's outcome, with an error message on failure.
 */
package com.ke51.displayer.task;

public interface TaskListener {

    void onSucceed();

    void onFailed(String errorMessage);
}

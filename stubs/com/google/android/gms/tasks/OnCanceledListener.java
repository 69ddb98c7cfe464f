// Stand-in for Play services tasks (play-services-tasks): told when a task is cancelled.
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}

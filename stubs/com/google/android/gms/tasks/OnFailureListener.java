// Stand-in for Play services tasks (play-services-tasks): told the failure of a task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

// Stand-in for Play services tasks (play-services-tasks): makes completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}

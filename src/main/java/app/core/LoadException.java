package app.core;

/**
 * Records a failed load by path with either an Exception or a Throwable, leaving the other field
 * null.
 */
public class LoadException {
    public String name;
    public Exception exception;
    public Throwable throwable;

    public LoadException(String path, Exception ex) {
        name = path;
        exception = ex;
    }

    public LoadException(String path, Throwable error) {
        name = path;
        throwable = error;
    }
}

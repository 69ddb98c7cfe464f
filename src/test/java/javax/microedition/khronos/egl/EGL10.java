package javax.microedition.khronos.egl;

/**
 * Device stand-in for the host (test sources only): the EGL 1.0 entry points that libGDX's
 * Android backend calls. Robolectric does not instrument javax.*, so no shadow reaches the real
 * EGL; {@link EGLContext#getEGL()} answers as a device with one config.
 */
public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = null;
    EGLContext EGL_NO_CONTEXT = null;
    EGLDisplay EGL_NO_DISPLAY = null;
    EGLSurface EGL_NO_SURFACE = null;

    /**
     * Only the entry points libGDX's backend calls are declared here. EGLContext's proxy answers
     * every one of them.
     */
    boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig);
    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
    EGLContext eglGetCurrentContext();
    EGLDisplay eglGetDisplay(Object nativeDisplay);
    boolean eglInitialize(EGLDisplay display, int[] majorMinor);
    boolean eglTerminate(EGLDisplay display);
}

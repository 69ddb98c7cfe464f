package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

/**
 * Device stand-in for the host (test sources only): the EGL context. {@link #getEGL()} gives an
 * EGL10 whose eglChooseConfig reports one config and whose other calls succeed.
 */
public abstract class EGLContext {
    /**
     * The proxy implements EGL10, so what getEGL() returns can be cast to EGL10.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                        // args[4] is numConfig. Setting it to 1 reports exactly one matching
                        // config, and a null array is skipped.
                        int[] numConfig = (int[]) args[4];
                        if (numConfig != null) numConfig[0] = 1;
                        return true;
                    case "eglGetConfigAttrib":
                        ((int[]) args[3])[0] = 8;
                        return true;
                    case "eglInitialize":
                    case "eglTerminate":
                        return true;
                    default:
                        // Every other call returns null.
                        return null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract javax.microedition.khronos.opengles.GL getGL();
}

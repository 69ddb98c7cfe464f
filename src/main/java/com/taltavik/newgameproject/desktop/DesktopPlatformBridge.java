package com.taltavik.newgameproject.desktop;

import app.core.GamePrefs;
import app.core.ObjectList;
import app.core.ObjectMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.GameGDX;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.JOptionPane;

/**
 * Desktop side of app.core.PlatformBridge: preferences through libGDX, no store, no ads banner,
 * no loading spinner; the network is reported as it is.
 */
public class DesktopPlatformBridge implements app.core.PlatformBridge {
    /**
     * Sound name to length in milliseconds: onPause fills it and getSoundDuration reads it.
     */
    public ObjectMap durationCache = new ObjectMap();

    @Override
    public void onCreate() {
        // A desktop run is not restarted from inside.
    }

    @Override
    public void reset() {
        // Clears every preference and writes the empty set at once, so the wipe outlasts the run.
        GamePrefs.prefs.clear();
        GamePrefs.flush();
    }

    @Override
    public void onPause() {
        // Reads the sound lengths, then lets GameGDX.advanceInit move on. initStep is still
        // incremented when reading fails, so startup moves on.
        try {
            BufferedReader buffreader = Gdx.files.internal("audioDurationMapping.csv").reader(1024);
            String line;
            while ((line = buffreader.readLine()) != null) {
                // Each non-blank line must be "name;millis".
                if (line.trim().equals("")) continue;
                // Extra fields are ignored, so "a;120;x" stores 120. The name is not trimmed, so "
                // boom;300" stores the key " boom". A line with no ';' or no number stops the
                // read; pairs read before it are kept.
                String[] split = line.split(";");
                // Stored as Integer; getSoundDuration casts the value back.
                durationCache.put(split[0], Integer.parseInt(split[1]));
            }
            buffreader.close();
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        GameGDX.instance.initStep++;
    }

    @Override
    public void quitGame() {
        // No store on desktop.
    }

    @Override
    public float getDensity() {
        return Gdx.graphics.getDensity();
    }

    @Override
    public float getRamGb() {
        // Total physical memory of the machine, not the JVM heap.
        long bytes = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        // Bytes to GiB: 17179869184 bytes gives 16.0.
        return bytes / 1024f / 1024f / 1024f;
    }

    @Override
    public boolean queueRequest(String filePath, ObjectList result, boolean isRecursively) {
        // An extracted bundle in local storage wins over the internal folder of the same path.
        FileHandle baseFolder = Gdx.files.local("assets_bundles_extracted/" + filePath);

        if (baseFolder.exists()) {
            collectPngs(baseFolder, result);
        } else {
            collectPngs(Gdx.files.internal(filePath), result);
        }
        // False whichever folder was listed.
        return false;
    }

    // recursively collects all png files below the given folder
    public void collectPngs(FileHandle fileHandle, ObjectList result) {
        // For a plain file, list() gives an empty array and the loop does nothing.
        FileHandle[] handles = fileHandle.list();
        for (FileHandle handle : handles) {
            if (handle.isDirectory()) {
                collectPngs(handle, result);
            } else if (handle.extension().contains("png")) {
                result.add(handle);
            }
        }
    }

    @Override
    public void flushLogs() {
        // No loading spinner to hide on desktop.
    }

    @Override
    public void saveData() {
        GamePrefs.flush();
    }

    @Override
    public String getAppName() {
        return "NewGameProject Desktop";
    }

    @Override
    public String getDeviceModel() {
        return System.getProperty("os.name");
    }

    @Override
    public void storeValue(Object processToExecute, String inputObject) {
        // Sends the input to a process started by loadValue (the screen recorder's "q" to ffmpeg).
        try {
            OutputStream out = ((Process) processToExecute).getOutputStream();
            // getBytes uses the platform's default charset.
            out.write(inputObject.getBytes());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logException(String str, Throwable throwable) {
        Gdx.app.error("NewGameProject", str, throwable);
    }

    @Override
    public void onExit() {
        // The feedback mail, through the desktop's mail program.
        String subject = getAppName() + " v" + getLocale() + " Feedback";
        // The subject reads "NewGameProject Desktop v-1 Feedback". Only spaces become %20; other
        // characters go into the URI unchanged.
        Gdx.net.openURI("mailto:support@game.example?subject=" + subject.replace(" ", "%20"));
    }

    @Override
    public String getLocale() {
        // No installed package to read a version code from: "-1", as Android answers when the
        // lookup fails.
        return "-1";
    }

    @Override
    public Object loadValue(String processToRun) {
        // Runs an external program (the screen recorder's ffmpeg) and hands back its Process.
        try {
            // exec(String) splits the command at whitespace, so an argument cannot hold a space.
            return Runtime.getRuntime().exec(processToRun);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void attachView(Object object) {
    }

    @Override
    public Array getBuyableItems() {
        // The LWJGL3 backend does not expose its pending runnables.
        return null;
    }

    @Override
    public void sendEvent(final int nativeMessage, final String arg0) {
        // A text prompt in a Swing dialog; the answer reaches the game on its own thread, blank
        // input as null, at most 15 characters as on Android.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Null when the dialog is cancelled or closed.
                String text = JOptionPane.showInputDialog(null, arg0, "", JOptionPane.PLAIN_MESSAGE);
                // A 19-character answer keeps its first 15 characters.
                if (text != null && text.length() > 15) text = text.substring(0, 15);
                // The cut comes before the blank test, so 15 spaces followed by text still give
                // null.
                final String answer = text == null || text.trim().equals("") ? null : text;
                // forwardMessage runs on the libGDX thread, never on the AWT thread that showed
                // the dialog.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameGDX.instance.forwardMessage(nativeMessage, answer);
                    }
                });
            }
        });
    }

    @Override
    public void hideSplash() {
        // The desktop window redraws every frame by itself.
    }

    @Override
    public void hideBanner() {

    }

    @Override
    public boolean isNetworkAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // Any interface that is up and not loopback counts, even without a route outward.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Also false when listing the interfaces throws.
        return false;
    }

    @Override
    public void setWindowSize(int width, int height) {
        // No loading spinner to place on desktop.
    }

    @Override
    public int getSoundDuration(String identifierString) {
        int _return;
        try {
            // Keys are normalised to forward slashes with no leading or trailing slash, to match
            // the mapping file.
            String key = identifierString.replace('\\', '/');
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            if (key.endsWith("/")) {
                key = key.substring(0, key.length() - 1);
            }
            // A missing key gives null, and unboxing null throws into the catch.
            _return = (Integer) durationCache.get(key);
        } catch (Exception e) {
            // A missing key returns -1.
            _return = -1;
        }
        return _return;
    }
}

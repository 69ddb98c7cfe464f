/*
 * Debug console that keeps up to 500 numbered log lines and draws a 19-line window of them in a
 * bordered HUD box. log prints every message to standard output, with the caller's file and line
 * in verbose mode, and stores it only while the console is visible. Touch releases in the top or
 * bottom band at the centre set scroll flags that renderHud applies each frame; scrollPosition,
 * scrollOffset and autoScroll are shared between log and renderHud to decide whether the view
 * follows new lines.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.core.ObjectList;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class LogConsole extends DebugModule {
    public static LogConsole instance = null;
    public static boolean verbose = false;
    public boolean visible;
    /**
     * Set once in getInstance, true only when the platform reports one fixed app name.
     */
    public boolean desktop;
    public ObjectList logLines;
    /**
     * When true the view stays where the user scrolled it: log leaves scrollOffset alone and, at
     * 500 lines, drops new lines instead of evicting the oldest.
     */
    public boolean autoScroll = false;
    public boolean scrollUpHeld = false;
    public boolean scrollDownHeld = false;
    public int scrollOffset;
    public int logCounter;
    public float scrollPosition = 0;
    public boolean disposing = false;

    public LogConsole() {
        logLines = new ObjectList();
    }

    public static LogConsole getInstance() {
        if (instance == null) {
            instance = new LogConsole();
            instance.desktop = GameGDX.instance.platform.getAppName().equals("NewGameProject Desktop");
        }
        return instance;
    }

    public static void setVerbose(boolean status) {
        verbose = status;
    }

    @Override
    public void onCreate() {
        // do nothing
    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float alpha) {
        // does nothing
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
        // does nothing
    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        if (!active) return;
        if (!visible) return;
        // A translucent 760 by 440 panel inside four opaque 5-pixel borders spanning (15,15) to
        // (780,465).
        Bitmap.drawRect(spriteBatch, 20, 20, 760, 440, 57, 69, 49, 100);
        Bitmap.drawRect(spriteBatch, 15, 15, 5, 450, 57, 69, 49, 255);
        Bitmap.drawRect(spriteBatch, 775, 15, 5, 450, 57, 69, 49, 255);
        Bitmap.drawRect(spriteBatch, 15, 15, 760, 5, 57, 69, 49, 255);
        Bitmap.drawRect(spriteBatch, 15, 460, 760, 5, 57, 69, 49, 255);
        if (scrollUpHeld) {
            // Scrolling moves 0.2 lines per frame, one line every five frames; scrolling up clamps
            // at the first line and pins the view.
            scrollPosition-=0.2f;
            scrollPosition = scrollPosition<0?0:scrollPosition;
            scrollOffset = (int) scrollPosition;
            autoScroll = true;
        } else if (scrollDownHeld) {
            scrollPosition+=0.2f;
            scrollOffset = (int) scrollPosition;
            // With 30 lines the last window starts at 11; reaching it clears autoScroll so log
            // resumes following new lines.
            if (scrollOffset > logLines.size() - 19) {
                autoScroll = false;
                scrollOffset = logLines.size() - 19;
                scrollPosition = scrollOffset;
            }
        }
        for(int i = 0; i<19; i++) {
            final int rOIndex = scrollOffset + i;
            if(rOIndex >= logLines.size() || rOIndex<0)
                break;
            if (logLines.get(rOIndex) != null)
                Bitmap.drawTextScaledColored(spriteBatch, (String)logLines.get(rOIndex), 30,
                    30 + Bitmap.getFontHeight() * i, 255, 255, 255, 255, 0.5f);
        }
    }

    @Override
    public void onDestroy() {
        // empty
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // does nothing
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        if (!active) return;
        // Only the central 40–60% of the width counts; on 800 by 480 that is x 320 to 480, with y
        // below 96 scrolling up and above 384 down. The flag stays set after release until a drag
        // through the same band clears it.
        if (x > GameManager.screenWidth*0.4f && x < GameManager.screenWidth*0.6f) {
            if (y < GameManager.screenHeight*0.2f) {
                scrollUpHeld = true;
                scrollDownHeld = false;
            } else if (y > GameManager.screenHeight*0.8f) {
                scrollDownHeld = true;
                scrollUpHeld = false;
            }
        }
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        if (!active) return;
        if (x > GameManager.screenWidth*0.4f && x < GameManager.screenWidth*0.6f) {
            if (y < GameManager.screenHeight*0.2f) {
                scrollUpHeld = false;
            } else if (y > GameManager.screenHeight*0.8f) {
                scrollDownHeld = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // empty
    }

    @Override
    public void updateLogic() {
        // empty
    }

    public void log(String longi, String c, String tag) {
        if (!active) return;
        if (this.verbose) {
            StackTraceElement[] la = Thread.currentThread().getStackTrace();
            // index is bumped before its first use, so index 3 is the first frame examined; frames
            // whose location mentions Debug.java are skipped, and the substring keeps only the
            // trailing "(File.java:line)" part.
            int index = 2;
            String caller;
            // skip frames that belong to the debug logger itself
            do {
                index++;
                caller = la[index].toString().
                        substring(la[index].toString().
                                lastIndexOf('(', la[index].toString().lastIndexOf(')')));
            }
            while (caller.contains("Debug.java"));
            // Pads the location to 50 columns and prints c and tag ahead of the message.
            System.out.printf(".%-50s  %s\n", caller,
                    c + tag + longi + (char) 27 + "[0m");
            // [0m to reset color

        } else {
            System.out.println("<<==ALPHA GUNS 2==>>" + longi);

        }
        if (visible) {
            if (logLines.size() >= 500) {
                if(autoScroll)
                    return;
                logLines.removeAt(0);
            }
            // Numbers keep counting past evictions, so the first stored line may read 12 rather
            // than 0.
            logLines.add(logCounter + " " + longi);
            logCounter++;
            if (!autoScroll) {
                // Without autoScroll the view follows the newest 19 lines, clamped at 0.
                scrollOffset = logLines.size() - 19;
                scrollOffset = scrollOffset >= 0 ? scrollOffset : 0;
                scrollPosition = scrollOffset;
            }
        }
    }
    @Override
    public void clearEntities() {
        if (disposing) return;
        disposing = true;

        // Empties and drops the list before the base cleanup; the disposing flag makes a
        // re-entrant call return at once.
        if (logLines != null) logLines.clear();
        logLines = null;
        super.clearEntities();
        disposing = false;
    }

    @Override
    public void onAnalyticsEvent(int eventId, String label) {
        // empty
    }

    @Override
    public void onCommand(int command, int value, String[] parameters) {
        // empty
    }

    @Override
    public void onActivate(String label) {
        // empty
    }

    @Override
    public void onDeactivate(String label) {
        // empty
    }

    @Override
    public void onResume() {
        // empty
    }

    @Override
    public void onMouseMove(int screenX, int screenY) {
        // does nothing
    }


    @Override
    public void onMouseDown(int button, int pointer) {

        // empty
    }

    @Override
    public void onMouseUp(int button, int pointer) {
        // empty
    }
    }

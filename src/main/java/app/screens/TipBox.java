/*
 * Holds one gameplay tip: a fixed table of two-line tips, a random index into it, a title and a
 * width/height pair stored in a Vector22. createTip is the factory that fills the table and sets
 * the title. The plain constructor leaves tipLines null and title empty until initTipLines is
 * called.
 */
package app.screens;

import app.core.PlatformService;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;

public class TipBox {

    public final RgbaColor borderColor = new RgbaColor(255,255,255,255);
    public final RgbaColor backgroundColor = new RgbaColor(255,255,255,255);
    public String title = "";
    public Vector22 layout;
    public SpriteFont font;

    public String separator = ".";
    public String[][] tipLines; // each tip holds two lines
    /**
     * This is the index of the chosen row in tipLines, not a count of lines, and it is set by
     * initTipLines.
     */
    public  int lineCount;
    public boolean isLayoutDirty;

    public boolean isDisposed = false;
    public long displayDuration = 400;


    /**
     * w and h go straight into layout.x and layout.y, and no tip text is loaded here.
     */
    public TipBox(SpriteFont font, int w, int h){
        this.layout = new Vector22();
        this.layout.x = w;
        this.layout.y = h;
        this.font = font;
        isLayoutDirty = false;
    }

    public static TipBox createTip(SpriteFont font, int tipBoxWidth, int tipBoxHeight){
        TipBox tipBox = new TipBox(font, tipBoxWidth,tipBoxHeight);
        tipBox.initTipLines();
        tipBox.title = "TIP :";
        return tipBox;
    }

    /**
     * Disposes the resources associated with this TipBox.
     * Clears instance references to prevent memory leaks.
     */
    public void dispose(){
        // The flag only blocks a nested call while disposal runs; it is cleared at the end, so a
        // later call runs again and finds tipLines and layout already null.
        if(isDisposed)return;
        isDisposed = true;

        tipLines=null;

        if(layout!=null)layout.dispose();
        layout=null;

        isDisposed = false;
    }

    public final void initTipLines(){

        tipLines = new String[][]{

                {
                    "Spend your earned cash in Armory to buy additional",
                    "lives and stronger weapons."
                },
                {
                    "Enemies become stronger when you advance in the game buy",
                    "new guns or upgrade the ones you have if things get hard."
                },

                {
                    "Armory has many useful power ups and guns which can",
                    "ease your journey."
                },
                {
                    "Enemies become stronger when you advance in the game buy",
                    "new guns or upgrade the ones you have if things get hard."
                },

                {
                    "If you cannot afford a new gun, consider upgrading the",
                    "one you have."
                },
                {
                    "Use AirStrike gadget to summon several missiles to kill",
                    "all enemies in the screen."
                },
                {
                    "Enemies become stronger when you advance in the game buy",
                    "new guns or upgrade the ones you have if things get hard."
                },
        };

        // Picks one of the seven rows by index. The "Enemies become stronger" tip fills three
        // rows, so with a uniform pick it comes up 3 times in 7.
        lineCount = PlatformService.randomIntBelow(tipLines.length);
    }


}

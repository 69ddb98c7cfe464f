package panels;

import com.taltavik.newgameproject.InfoPanel;

/**
 * The info panel that InfoPanelScreen shows; null while none is shown.
 */
public class PanelManager {
    /**
     * Null means no panel is shown, so readers check it before use.
     */
    public static InfoPanel activePanel;
}

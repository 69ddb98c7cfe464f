/*
 * Sets up a find popup for a Swing text field. It holds a copy of the candidate strings, a
 * translucent JWindow owned by the given window, and a one-column results panel coloured from the
 * constructor arguments. The constructor attaches documentListener to the field's document and
 * binds down-arrow release keys on the field and the panel. query, selectedIndex, matchCount and
 * scrollOffset start empty or at zero.
 */
package app.debug;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FindPopup {
    public final JTextField textField;
    public final ArrayList items;
    public final Window owner;
    public String query;
    public JWindow popup;
    public final Color highlightColor, textColor;
    public int selectedIndex, matchCount, scrollOffset;
    public JPanel resultsPanel;
    public DocumentListener documentListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }
    };

    public FindPopup(JTextField textField, Window window, ArrayList<String> list, Color panelColor, Color highlightColor, Color textColor, float opacity) {
        // Created before setItems, which fills it.
        this.items = new ArrayList();
        this.textField = textField;
        this.highlightColor = highlightColor;
        owner = window;
        this.textColor = textColor;
        textField.getDocument().addDocumentListener(documentListener);
        setItems(list);
        query = "";
        selectedIndex = 0;
        matchCount = 0;
        scrollOffset = 0;
        popup = new JWindow(window);
        popup.requestFocus();
        popup.setName("Find");
        popup.setOpacity(opacity);
        // Zero rows in GridLayout lets the single column hold any number of rows. The panel must
        // exist before bindKeys, which binds keys on it.
        resultsPanel = new JPanel();
        resultsPanel.setLayout(new GridLayout(0, 1));
        resultsPanel.setBackground(panelColor);
        bindKeys();
    }

    public final void bindKeys() {
        // The true argument makes the stroke fire on key release.
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true);
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(key, "Down released");
        textField.getActionMap().put("Down released", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        key = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true);
        // This binding fires while focus is anywhere inside the panel, whereas the field's binding
        // needs the field itself focused.
        resultsPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, "Down released");
        resultsPanel.getActionMap().put("Down released", new AbstractAction() {
            public int index = 0;

            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setItems(ArrayList list) {
        // Clearing first makes repeated calls replace the list. A null list leaves it empty, and
        // elements are copied one by one, so later changes to the caller's list do not reach
        // items.
        items.clear();
        if (list == null)
            return;
        for (String s : (ArrayList<String>) list) {
            items.add(s);
        }
    }
}

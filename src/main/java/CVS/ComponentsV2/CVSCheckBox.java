package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;

/**
 * A JCheckBox that carries a key in addition to its displayed text.
 * Registered check listeners are notified with the key and the
 * selection state whenever the box is toggled.
 */
public class CVSCheckBox
  extends JCheckBox
  implements ActionCallback{

	private String key;
	private Vector checkListeners;
    private ObjectList keyListeners;
	private KeyHandler keyHandler;
	private ConnectionListener actionHandler;
	private FocusHandler focusHandler;
	

public CVSCheckBox(String key, String displayName) {
    this(key, displayName, true);
}
public CVSCheckBox(String key, String displayName, boolean restrainSize) {
	super(displayName);
	this.key = key;
	setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    this.actionHandler = new ConnectionListener(this);
    addActionListener(actionHandler);
	this.focusHandler = new FocusHandler(this);
	addFocusListener(focusHandler);
	this.checkListeners = new Vector(1);
    keyListeners = new ObjectList(1);
    this.keyHandler = new KeyHandler(this);
    this.addKeyListener(keyHandler);
    // With restrainSize the box is at least 100 wide and 20 high. Width is the text width plus 40,
    // floored at 100: text 80 px wide gives 120. Height is the font height plus 10, floored at 20.
    if (restrainSize) {
        int min = 100;
        // Measuring only works after the font is set above. That setFont call clears explicit
        // sizes, so the fixed size must be applied after it.
        int pref = getPreferredWidth();
        int width = (pref > min) ? pref : min;
        min = 20;
        pref = getPreferredHeight();
        int height = (pref > min) ? pref : min;
        setFixedSize(width, height);
    }
}
/**
 * Only check listeners and the action handler are detached. Key and focus listeners stay
 * registered.
 */
public void dispose() {
	this.checkListeners.clear();
    removeActionListener(actionHandler);
    actionHandler = null;
}
/**
 * Changing the text clears explicit sizes so layout is recomputed. Setting the same text keeps
 * them, including any fixed size.
 */
public void setText(String arg1) {
	String t = getText();
	super.setText(arg1);
    if (t == null || (! t.equals(arg1))) {
        resetSizes();
    }
}

/**
 * @return the key (in contrast to the displayed name)
 */
public String getActionCommand2() {
	return key;
}

public void addCheckListener(CheckListener aCheckListener) {
	checkListeners.addElement(aCheckListener);
}

public void removeCheckListener(CheckListener aCheckListener) {
    checkListeners.removeElement(aCheckListener);
}

/**
 * Other names under which callers register and unregister a check listener; the same as
 * addCheckListener and removeCheckListener.
 */
public void addToggleListener(CheckListener aCheckListener) {
    addCheckListener(aCheckListener);
}

public void removeToggleListener(CheckListener aCheckListener) {
    removeCheckListener(aCheckListener);
}

public void addListener(CheckListener aCheckListener) {
    addCheckListener(aCheckListener);
}

public void removeListener(CheckListener aCheckListener) {
    removeCheckListener(aCheckListener);
}

public void addSelectionListener(CheckListener aCheckListener) {
    addCheckListener(aCheckListener);
}

public void removeSelectionListener(CheckListener aCheckListener) {
    removeCheckListener(aCheckListener);
}

/**
 * The same as dispose.
 */
public void releaseResources() {
    dispose();
}

public void cleanup() {
    dispose();
}

public void detach() {
    dispose();
}

/**
 * Listeners run in registration order. An exception from one is reported and the remaining
 * listeners are still called.
 */
protected void fireAction() {
	for (int i = 0; i < checkListeners.size(); i++) {
		CheckListener l = (CheckListener)checkListeners.elementAt(i);
		try {
		    l.checkPerformed(key, isSelected());
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(),
				"ComponentsV2/CVSCheckBox - checkPerformed" + key);
		}
	}
}

/**
 *  Constrains the height and width of the component
 */
public void setFixedSize(Dimension newSize) {
    setMinimumSize(newSize);
    setMaximumSize(newSize);
    setPreferredSize(newSize);
}

/**
 *  Constrains the height and width of the component
 */
public void setFixedSize(int width, int height) {
	setFixedSize(new Dimension(width, height));
}

/**
 * Each of the minimum, maximum and preferred sizes keeps its own current height.
 */
public void setFixedWidth(int width) {
	setMinimumSize(
		new Dimension(width, (int)getMinimumSize().getHeight()));
	setMaximumSize(
		new Dimension(width, (int)getMaximumSize().getHeight()));
	setPreferredSize(
		new Dimension(width, (int)getPreferredSize().getHeight()));
}

/**
 * The same as setFixedWidth.
 */
public void setWidth2(int width) {
    setFixedWidth(width);
}

public void setItemWidth(int width) {
    setFixedWidth(width);
}

public void setLabelWidth(int width) {
    setFixedWidth(width);
}

/**
 * Each of the three sizes keeps its own current width.
 */
public void setFixedHeight(int height) {
	setMinimumSize(
		new Dimension((int)getMinimumSize().getWidth(), height));
	setMaximumSize(
		new Dimension((int)getMaximumSize().getWidth(), height));
	setPreferredSize(
		new Dimension((int)getPreferredSize().getWidth(), height));
}

/**
 * Text width plus 40 px: text 60 px wide gives 100. If measuring fails, 40 is returned.
 */
public int getMinimumTextWidth() {
	FontMetrics fm = null;
	int answer = 40;
	try {
		fm = getFontMetrics(getFont());
		answer = fm.stringWidth(String.valueOf(getText())) + 40;
	} catch (Throwable t) {
		ErrorReporter.report(t, getClass(), "Check Box - minimum width");
	}
	return answer;
}
/**
 * The larger of 100 and the minimum text width: 70 gives 100, 130 gives 130. It is 100 on failure.
 */
public int getPreferredWidth() {
	try {
		int min = getMinimumTextWidth();
		int pref = 100;
		return (pref > min) ? pref : min;
	} catch (Throwable t) {
		ErrorReporter.report(t, getClass());
	}
	return 100;
}

/**
 * Font height plus 10, or 20 if the metrics cannot be read.
 */
public int getPreferredHeight() {
	FontMetrics fm = null;
	int answer = 20;
	try {
		fm = getFontMetrics(getFont());
		answer = fm.getHeight() + 10;
	} catch (Throwable t) {
		ErrorReporter.report(t, getClass());
	}
	return answer;
}

// --- ActionCallback ---
@Override
public void onAction() {
	// The width keeps its floor of 100, but the height has no 20 floor here, unlike the
	// constructor.
	setFixedSize(getPreferredWidth(), getPreferredHeight());
} 

public void addKeyActionListener(StartStopListener sl) {
	keyListeners.add(sl);
}

public void removeKeyActionListener(StartStopListener sl) {
	// Removal matches by identity, whereas check listeners are removed by equals().
	keyListeners.removeIdentity(sl);
}

/**
 * Only Enter and Escape reach listeners. Null entries are skipped, and each listener's exception
 * is reported on its own.
 */
void handleKey(KeyEvent evt) {
	for (int i = 0 ; i < keyListeners.size() ; i++) {
		StartStopListener ssl = (StartStopListener)keyListeners.get(i);
		if(ssl == null) continue;
		if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
			try {
				ssl.onStart();
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(),
					"NewComponets/CVSCheckBox - enterPerformed");
			}
		} else if(evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			try {
				ssl.onStop();
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(),
					"ComponentsV2/CVSCheckBox - escapePerformed");
			}
		}
	}
}

final void rolloverOn() {    	
    ButtonModel model = getModel();
    if ( isRolloverEnabled() ) {
        model.setRollover(true);
    }
}

void rolloverOff() {
	ButtonModel model = getModel();
	if (isRolloverEnabled()) {
		model.setRollover(false);
	}
}

public void setFont(Font f) {
    Font t = getFont();
    super.setFont(f);
    if (t == null || (! t.equals(f))) {
        resetSizes();
    }
}
/**
 * Only explicitly set sizes are cleared, so Swing falls back to the computed ones. This also
 * undoes setFixedSize.
 */
public void resetSizes() {
    if (isMaximumSizeSet()) {
        setMaximumSize(null);
    }
    if (isPreferredSizeSet()) {
        setPreferredSize(null);
    }
    if (isMinimumSizeSet()) {
        setMinimumSize(null);
    }
}
}

package CVS.chart;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.util.Objects;

/**
 * Zero-padded value field limited to 0..59 that informs start/stop listeners on Enter and Escape.
 */
class IntegerEditor extends IntegerField2 {
	private ObjectList listeners; //List of listeners
	private EditorKeyListener keyListener; //Editor key listener
	final SessionAlignmentPanel owner; //This reference
	
	public IntegerEditor(SessionAlignmentPanel owner, String label) {
		super(label); //pass label to super
		this.owner = Objects.requireNonNull(owner);
		setPadWithZeros(true);
		setMinimum(0); //minimum value
		setMaximum(59); //maximum value
		setValue(0); //0 by default
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN); //font object
		setFont(font);
		int h = FallbackFont.getMetrics(font).getHeight() + 6; //compute height
		// Square field whose side is the font height plus 6, e.g. 14 gives 20 by 20.
		setFixedSize(h, h); //set component size
		listeners = new ObjectList(1); //prepare listeners
		keyListener = new EditorKeyListener(this); //instantiate key listener
		addKeyListener(keyListener); //attach key listener to this component
	}
	
	@Override
	public void dispose() {
		// Repeated calls do nothing after the first.
		if(isDisposed()) {
			return;
		}
		removeKeyListener(keyListener); //remove key listener
		keyListener = null; //clear reference
		listeners.release(); //release listeners
		super.dispose(); //delegate the call to super
	}
	
	public void addListener(StartStopListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(StartStopListener listener) {
		listeners.removeIdentity(listener);
	}
	
	/**
	 * Null entries are skipped, and a failing listener is reported without stopping the rest.
	 */
	final void notifyEnter() {
		for(int i=0; i<listeners.size(); i++) {
			StartStopListener listener = (StartStopListener)listeners.get(i); //access listener
			if(listener != null) {
				try {
					listener.onStart();
				}
				catch(Exception e) {
					ErrorReporter.report(e, getClass(), "ComponentsV2/Editors/CVSIntegerEditor - enterPerformed");
				}
			}
		}
	}
	
	final void notifyEscape() {
		for(int i=0; i<listeners.size(); i++) {
			StartStopListener listener = (StartStopListener)listeners.get(i); //access listener
			if(listener != null) {
				try {
					listener.onStop();
				}
				catch(Exception e) {
					ErrorReporter.report(e, getClass(), "ComponentsV2/Editors/CVSIntegerEditor - escapePerformed");
				}
			}
		}
	}
}

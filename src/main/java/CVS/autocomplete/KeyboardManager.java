/*
 * Turns Swing key events into editing action names and math-symbol keywords for a component. A
 * static, process-wide table of KeyBinding entries maps key strokes to names; it starts from
 * built-in editing shortcuts, gains Alt and Ctrl shortcuts for MathSymbol structures, and can be
 * changed at any time through the static bind and unbind methods. Each instance attaches a
 * KeyEventForwarder to one component and passes presses and releases on to its registered
 * KeyHandlers until release is called. Static helpers classify an event as insertable text or
 * navigation and translate it into a keyword or binding name.
 */
package CVS.autocomplete;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.AppContext;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class KeyboardManager extends LifecycleObject {
	private JComponent target;
	private ObjectList listeners;
	private KeyEventForwarder keyForwarder;
	/**
	 * Shared by every instance and scanned by keyToSymbol; bindAction keeps each stroke mapped to
	 * a single action, while several strokes may share one name, as with the two cut and two paste
	 * strokes.
	 */
	private static ObjectList bindings;
	private static ObjectListView defaultBindings;
	
	static {
		ObjectList l = new ObjectList();
		
		l.add(new KeyBinding("delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)));
		l.add(new KeyBinding("backspace", KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0)));
		l.add(new KeyBinding("backspace", KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, java.awt.event.InputEvent.SHIFT_DOWN_MASK)));
		l.add(new KeyBinding("home", KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0)));
		l.add(new KeyBinding("end", KeyStroke.getKeyStroke(KeyEvent.VK_END, 0)));
		l.add(new KeyBinding("left", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0)));
		l.add(new KeyBinding("right", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0)));
		l.add(new KeyBinding("up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0)));
		l.add(new KeyBinding("down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0)));
		l.add(new KeyBinding("enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));
		l.add(new KeyBinding("escape", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)));

		l.add(new KeyBinding("cut", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, java.awt.event.InputEvent.SHIFT_DOWN_MASK)));
		l.add(new KeyBinding("cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK)));
		l.add(new KeyBinding("copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_DOWN_MASK)));
		l.add(new KeyBinding("paste", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, java.awt.event.InputEvent.SHIFT_DOWN_MASK)));
		l.add(new KeyBinding("paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK)));

		l.add(new KeyBinding("select all", KeyStroke.getKeyStroke(KeyEvent.VK_A, java.awt.event.InputEvent.CTRL_DOWN_MASK)));
		
		l.add(new KeyBinding("undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK)));
		l.add(new KeyBinding("redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_DOWN_MASK)));

		l.add(new KeyBinding("selectionToLeft", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, java.awt.event.InputEvent.SHIFT_DOWN_MASK)));
		l.add(new KeyBinding("selectionToRight", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, java.awt.event.InputEvent.SHIFT_DOWN_MASK)));
		l.add(new KeyBinding("selectionToBegin", KeyStroke.getKeyStroke(KeyEvent.VK_HOME, java.awt.event.InputEvent.SHIFT_DOWN_MASK)));
		l.add(new KeyBinding("selectionToEnd", KeyStroke.getKeyStroke(KeyEvent.VK_END, java.awt.event.InputEvent.SHIFT_DOWN_MASK)));

		// defaultBindings keeps the built-in list l, while bindings is a separate list filled from
		// it, so the bind calls below and any later bind or unbind edit only bindings.
		defaultBindings = l.getView();
		
		bindings = new ObjectList();
		bindings.addAll(defaultBindings);
		
		// Alt and Ctrl shortcuts for math structures
		bindKeyStroke(KeyEvent.VK_P, java.awt.event.InputEvent.ALT_DOWN_MASK, MathSymbol.PROD.getKeyword());
		// Each call goes through bindAction, so binding a stroke that already has an entry
		// replaces that entry rather than adding a second one.
		bindKeyStroke(KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_DOWN_MASK, MathSymbol.PROD.getKeyword());
		bindKeyStroke(KeyEvent.VK_S, java.awt.event.InputEvent.ALT_DOWN_MASK, MathSymbol.SUM.getKeyword());
		bindKeyStroke(KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK, MathSymbol.SUM.getKeyword());
		bindKeyStroke(KeyEvent.VK_F, java.awt.event.InputEvent.ALT_DOWN_MASK, MathSymbol.FRACTION.getKeyword());
		bindKeyStroke(KeyEvent.VK_F, java.awt.event.InputEvent.CTRL_DOWN_MASK, MathSymbol.FRACTION.getKeyword());
		bindKeyStroke(KeyEvent.VK_R, java.awt.event.InputEvent.ALT_DOWN_MASK, MathSymbol.SQRT.getKeyword());
		bindKeyStroke(KeyEvent.VK_R, java.awt.event.InputEvent.CTRL_DOWN_MASK, MathSymbol.SQRT.getKeyword());
		bindKeyStroke(KeyEvent.VK_L, java.awt.event.InputEvent.ALT_DOWN_MASK, MathSymbol.INDEX.getKeyword());
		bindKeyStroke(KeyEvent.VK_L, java.awt.event.InputEvent.CTRL_DOWN_MASK, MathSymbol.INDEX.getKeyword());
		bindKeyStroke(KeyEvent.VK_H, java.awt.event.InputEvent.ALT_DOWN_MASK, MathSymbol.POWER.getKeyword());
		bindKeyStroke(KeyEvent.VK_H, java.awt.event.InputEvent.CTRL_DOWN_MASK, MathSymbol.POWER.getKeyword());
		
	}
	
	/**
	 * The forwarder is registered on target at once, so events flow from construction on; a
	 * handler added later sees only events dispatched after its addListener call.
	 */
	public KeyboardManager(JComponent target){
		this.target = target;
		listeners = new ObjectList(1);
		keyForwarder = new KeyEventForwarder(this);
		target.addKeyListener(keyForwarder);
	}
	
	@Override
	public void release() {
		// This guard makes a second release a no-op. The forwarder is removed before the listener
		// list is released so no key event reaches released handlers, and target is cleared only
		// after removeKeyListener has used it.
		if(isReleased2())
			return;
		
		target.removeKeyListener(keyForwarder);
		listeners.release();
		target = null;
		super.release();
	}
	
	public void addListener(KeyHandler listener){
		listeners.add(listener);
	}

	/**
	 * Calls handlers in list order; an Exception from one handler is reported through the error
	 * reporter and the loop carries on, so the handlers after it still see the event.
	 */
	final void dispatchKeyReleased(KeyEvent e){
		for(KeyHandler handler : (Iterable<KeyHandler>) listeners){
			try {
				handler.keyReleased(e);
			} catch (Exception ex) {
				AppContext.ErrorReporter.report(ex, getClass(), "Modules/Charts/IndicatorBuilder/MathEditor/CVSKeyboardManager - keyReleased");
			}
		}
	}
	
	final void dispatchKeyPressed(KeyEvent e){
		for(KeyHandler handler : (Iterable<KeyHandler>) listeners){
			try {
				handler.keyPressed(e);
			} catch (Exception ex) {
				AppContext.ErrorReporter.report(ex, getClass(), "Modules/Charts/IndicatorBuilder/CVSKeyboardManager - keyPressed");
			}
		}
	}
	
	/**
	 * Builds the KeyStroke from a virtual key code and a modifier mask, for example VK_S with
	 * ALT_DOWN_MASK, then hands it to bindAction, which replaces any existing binding for that
	 * stroke.
	 */
	public static void bindKeyStroke(int vk, int modifiers, String action){
		KeyStroke stroke = KeyStroke.getKeyStroke(vk, modifiers);
		
		bindAction(stroke, action);
	}
	
	/**
	 * Unbinding first keeps the stroke tied to one action; the new entry is appended, so
	 * keyToSymbol's scan reaches it after all older entries.
	 */
	public static void bindAction(KeyStroke stroke, String action){
		unbind(stroke);
		
		bindings.add(new KeyBinding(action, stroke));
	}
	
	public static void unbind(KeyStroke stroke){
		// Matches by KeyStroke.equals, which compares key code, modifiers and pressed/released
		// kind, and drops a matching entry from the shared table.
		for(int i=0; i<bindings.size(); i++){
			KeyBinding b = (KeyBinding) bindings.get(i);
			
			if(b.getKeyStroke().equals(stroke)){
				bindings.removeRange(i, 1);
			}
		}
	}
	
	/**
	 * Returns true if the given KeyEvent should result in a character being inserted.
	 */
	public static boolean isInsertable(KeyEvent e){
		char ch = e.getKeyChar();
		
		// Closing brackets are not inserted as text, because the opening '(' and '[' map to whole
		// bracket symbols in keyToSymbol.
		if(ch == ']') return false;
		if(ch == ')') return false;
		if(ch == '\n') return false;
		if(ch == (char) KeyEvent.VK_ESCAPE) return false;
		if(ch == '\b') return false;
		// 127 is the ASCII delete character.
		if(ch == (char)127) return false;
		if(e.getKeyCode() == KeyEvent.VK_INSERT) return false;

		// Passing true means Shift plus an arrow, Home or End also counts as navigation, so such
		// selection moves are not insertable.
		if(isNavigationKey(e, true)) return false;
		
		if(e.getKeyCode() == KeyEvent.VK_SHIFT) return false;
		if(e.getKeyCode() == KeyEvent.VK_ALT) return false;
		if(e.getKeyCode() == KeyEvent.VK_CONTROL) return false;
		// A held Ctrl or Alt makes the event a shortcut rather than text, leaving it to the
		// key-stroke bindings; getModifiers returns the older mask style, hence CTRL_MASK and
		// ALT_MASK here.
		if((e.getModifiers() & java.awt.event.InputEvent.CTRL_MASK) != 0) return false;
		if((e.getModifiers() & java.awt.event.InputEvent.ALT_MASK) != 0) return false;

		return true;
	}
	
	public static String keyToSymbol(KeyEvent e){
		// Checks run top to bottom and the first match wins, so a typed '+' always yields the PLUS
		// keyword even if some binding used its stroke; only events that pass every character
		// check reach the binding table.
		String key = e.getKeyChar() + "";
		
		// operators
		if(key.equals("+")) return MathSymbol.PLUS.getKeyword();
		if(key.equals("-")) return MathSymbol.MINUS.getKeyword();
		if(key.equals("*")) return MathSymbol.MULT.getKeyword();
		if(key.equals("/")) return MathSymbol.DIV.getKeyword();
		if(key.equals("<")) return MathSymbol.LESS.getKeyword();
		if(key.equals(">")) return MathSymbol.MORE.getKeyword();
		if(key.equals("%")) return MathSymbol.MOD.getKeyword();
		if(key.equals("!")) return MathSymbol.NOT.getKeyword();
		
		// symbols
		if(key.equals("(")) return MathSymbol.ROUND_BRACKETS.getKeyword();
		if(key.equals("[")) return MathSymbol.SQUARE_BRACKETS.getKeyword();
		if(key.equals("|")) return MathSymbol.ABSOLUTE.getKeyword();
		if(key.equals("{")) return MathSymbol.BRANCHES.getKeyword();
		if(key.equals("=")) return MathSymbol.ASSERT.getKeyword();

		// separators are returned as typed
		if(key.equals(".")) return key;
		if(key.equals(",")) return key;
		if(key.equals("_")) return key;
		
		// letters, digits and whitespace are returned as typed
		if(key.length() == 1){
			char ch = key.charAt(0);
			
			if(Character.isLetterOrDigit(ch)) return key;
			if(Character.isWhitespace(ch)) return key;
		}
		
		// key stroke bindings
		for(KeyBinding b : (Iterable<KeyBinding>) bindings){
			// The stroke is rebuilt from the event's key code and modifiers on each pass, and the
			// first equal entry decides: when it equals the default Shift+Home entry,
			// selectionToBegin is returned.
			KeyStroke stroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());
			
			if(b.getKeyStroke().equals(stroke)){
				return b.getName();
			}
		}
		
		// null means no character rule and no binding matched, so callers must check for it before
		// using the result.
		return null;
	}
	
	/**
	 * With allowShift false any modifier at all rejects the key; with allowShift true the
	 * modifiers are not checked, so Ctrl+Left also counts as navigation.
	 */
	public static boolean isNavigationKey(KeyEvent e, boolean allowShift){
		// don't process key if modifiers are pressed
		if(!allowShift)
			if(e.getModifiers() != 0 ) return false;
		
		if(e.getKeyCode() == KeyEvent.VK_LEFT 
				|| e.getKeyCode() == KeyEvent.VK_RIGHT 
				|| e.getKeyCode() == KeyEvent.VK_UP 
				|| e.getKeyCode() == KeyEvent.VK_DOWN 
				|| e.getKeyCode() == KeyEvent.VK_HOME 
				|| e.getKeyCode() == KeyEvent.VK_END){
			return true;
		}
		
		return false;
	}
}

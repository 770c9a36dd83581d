/*
 * Represents a key code with Ctrl, Shift and Alt modifiers plus a focus flag, and converts it to
 * and from a text form. Equality and hashing use only the key code and those three modifier bits.
 * The hash is the toString text, computed once in the constructor; that text omits the focus
 * marker, so equal bindings hash alike.
 */
package CVS.q.c.hotkeys;

import java.awt.event.KeyEvent;

public class KeyBinding {
	private boolean focus; // not part of equals/hashCode
	private int keyCode;
	private int modifiers;
	private int hash;
	
	public KeyBinding(int keyCode) {
		this(keyCode, false);
	}
	
	public KeyBinding(int keyCode, int modifiers) {
		this(keyCode, modifiers, false);
	}
	
	public KeyBinding(int keyCode, boolean focus) {
		this(keyCode, 0, focus);
	}
	
	public KeyBinding(int keyCode, int modifiers, boolean focus) {
		this.focus = focus;
		this.keyCode = keyCode;
		this.modifiers = modifiers;
		this.hash = toString().hashCode();
	}
	
	public int getKeyCode() {
		return keyCode;
	}
	
	public int getModifiers() {
		return modifiers;
	}
	
	public boolean isFocus() {
		return focus;
	}
	
	public boolean equals(Object obj) {
		try {
			KeyBinding hi = (KeyBinding)obj;
			return hi.keyCode == this.keyCode
				&& normalizeModifiers(hi.modifiers) == normalizeModifiers(this.modifiers);
		}
		catch(Throwable t) {
			return false;
		}
	}
	
	/**
	 * Keeps only the Ctrl, Shift and Alt bits, so other mask bits do not affect equality.
	 */
	private int normalizeModifiers(int modifiers) {
		int result = 0;
		
		if((modifiers | KeyEvent.CTRL_MASK) == modifiers)
			result |= KeyEvent.CTRL_MASK;
		
		if((modifiers | KeyEvent.SHIFT_MASK) == modifiers)
			result |= KeyEvent.SHIFT_MASK;
			
		if((modifiers | KeyEvent.ALT_MASK) == modifiers)
			result |= KeyEvent.ALT_MASK;
			
		return result;
	}
	
	public String toString() {
		return describe(this, true);
	}
	
	public int hashCode() {
		return hash;
	}
	
	public static String describe(KeyBinding binding, boolean addMarkers) {
		String s = String.valueOf(binding.keyCode);
		
		if((binding.modifiers | KeyEvent.CTRL_MASK) == binding.modifiers)
			s += "_ctrl";
		
		if((binding.modifiers | KeyEvent.SHIFT_MASK) == binding.modifiers)
			s += "_shift";
			
		if((binding.modifiers | KeyEvent.ALT_MASK) == binding.modifiers)
			s += "_alt";
	
		// The focus suffix is added only when markers are off: toString passes true and leaves it
		// out, while describe(binding) passes false and adds it.
		if(!addMarkers && binding.focus)
			s += "_focus";
			
		return s;
	}
	
	public static String describe(KeyBinding binding) {
		return describe(binding, false);
	}
	
	/**
	 * Example: "65_ctrl_focus" has the prefix "65" before the first underscore and gives key code
	 * 65, Ctrl set, focus true. Suffix order is not checked; a null string or a non-numeric prefix
	 * returns null.
	 */
	public static KeyBinding parse(String str) {
		try {
			boolean ctrl = str.indexOf("_ctrl") >= 0;
			boolean shift = str.indexOf("_shift") >= 0;
			boolean alt = str.indexOf("_alt") >= 0;
			boolean focus = str.indexOf("_focus") >= 0;
			int pos = str.indexOf("_");
			String keyCodeStr = str;
			
			if(pos >= 0)
				keyCodeStr = str.substring(0, pos);
				
			int keyCode = Integer.parseInt(keyCodeStr);
			
			byte modifiers = 0;
			
			if(ctrl)
				modifiers |= KeyEvent.CTRL_MASK;
				
			if(shift)
				modifiers |= KeyEvent.SHIFT_MASK;
				
			if(alt)
				modifiers |= KeyEvent.ALT_MASK;

			return new KeyBinding(keyCode, modifiers, focus);
		}
		catch(Throwable t) {
		}
		
		return null;
	}
}

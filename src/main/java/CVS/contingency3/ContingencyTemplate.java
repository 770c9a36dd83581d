/*
 * Holds one contingency template choice: either one of nine built-in templates picked by index, or
 * a custom one whose text is handed to IconLoader.loadFileIcon. A static table of nine built-in
 * instances, indices 0 to 8, is filled once when the class loads and is served by get. setIndex
 * and setText switch the custom flag and clear the cached icon, so the next getIcon call loads the
 * icon again for the new choice.
 */
package CVS.contingency3;

import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.util.SwingUtils2;

import javax.swing.ImageIcon;

class ContingencyTemplate {
	private boolean custom;
	private int index;
	private String text;

	private ImageIcon icon = null;
	/**
	 * get hands out these same shared objects, so calling a setter on one of them changes it for
	 * every caller.
	 */
	private static ObjectList templates = new ObjectList(9);

	static {
		for (int i = 0; i < 9; i++) {
			ContingencyTemplate t = new ContingencyTemplate(i);
			templates.add(t);
		}
	}

	public static ContingencyTemplate get(int i) {
		return (ContingencyTemplate) templates.get(i);
	}

	public ContingencyTemplate() {
		this(0);
	}

	public ContingencyTemplate(int index) {
		setCustom(false);
		this.index = index;
	}

	/**
	 * A null result is not kept, so a custom template whose icon fails to load tries again on
	 * every call.
	 */
	public ImageIcon getIcon() {
		if (icon != null) {
			return icon;
		}
		icon = loadIcon();
		return icon;
	}

	private ImageIcon loadIcon() {
		if (isCustom()) {
			if (text != null) {
				ImageIcon icon = IconLoader.loadFileIcon(text);
				if (icon != null) {
					return icon;
				}
			}
		} else {
			if (!isCustom()) {
				return templateIcon(index);
			}
		}
		return null;
	}

	private void clearCache() {
		icon = null;
	}

	/**
	 * Maps index 0 to template 1 up through index 8 to template 9; any other index gives null.
	 */
	public ImageIcon templateIcon(int i) {
		if (i == 0) {
			return IconLoader.loadIcon("contingency template 1");
		} else if (i == 1) {
			return IconLoader.loadIcon("contingency template 2");
		} else if (i == 2) {
			return IconLoader.loadIcon("contingency template 3");
		} else if (i == 3) {
			return IconLoader.loadIcon("contingency template 4");
		} else if (i == 4) {
			return IconLoader.loadIcon("contingency template 5");
		} else if (i == 5) {
			return IconLoader.loadIcon("contingency template 6");
		} else if (i == 6) {
			return IconLoader.loadIcon("contingency template 7");
		} else if (i == 7) {
			return IconLoader.loadIcon("contingency template 8");
		} else if (i == 8) {
			return IconLoader.loadIcon("contingency template 9");
		} else {
			return null;
		}
	}

	/**
	 * Custom templates compare by text and built-in ones by index. A null or foreign object throws
	 * inside the try and yields false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		try {
			ContingencyTemplate other = (ContingencyTemplate) o;
			if (isCustom() != other.isCustom()) {
				return false;
			}

			if (isCustom()) {
				return SwingUtils2.equalsNullSafe(text, other.text);
			} else {
				return getIndex() == other.getIndex();
			}

		} catch (Throwable t) {
			return false;
		}
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public void setIndex(int index) {
		setCustom(false);
		this.index = index;
		clearCache();
	}

	public int getIndex() {
		return index;
	}

	public void setText(String text) {
		setCustom(true);
		this.text = text;
		clearCache();
	}

	public String getText() {
		return text;
	}

	/**
	 * Assigns the fields directly rather than through setIndex or setText, so both index and text
	 * are carried over whichever mode other is in.
	 */
	public void copyFrom(ContingencyTemplate other) {
		if (other == null) {
			return;
		}

		setCustom(other.isCustom());
		this.index = other.index;
		this.text = other.text;
		clearCache();
	}

	@Override
	public String toString() {
		try {
			StringBuffer out = new StringBuffer();
			out.append("custom=");
			out.append(isCustom());
			out.append(", " + index);
			out.append(", " + text);
			return out.toString();
		} catch (Throwable t) {
			return super.toString();
		}
	}

}

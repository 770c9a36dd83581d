/*
 * Holds a text and a detail, both starting empty, and joins them into one display string.
 */
package CVS.orderentry5;

import CVS.LifecycleObject;

/**
 * A text with an optional detail shown in parentheses
 */
class LabelledText extends LifecycleObject {

	private String text = "";
	private String detail = "";

	public LabelledText() {
	}

	@Override
	public void release() {
		if (isReleased2()) return;
		super.release();
	}

	public void setText(String text) { this.text = text; }

	public String getText() { return this.text; }

	public void setDetail(String detail) { this.detail = detail; }

	public String getDetail() { return this.detail; }

	@Override
	public String toString() {
		if (detail == null)
			return text;
		if (detail.trim().length() == 0)
			return text;
		return text + " (" + detail + ")";
	}
}

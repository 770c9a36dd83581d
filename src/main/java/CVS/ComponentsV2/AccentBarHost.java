/*
 * An item that owns an accent bar painted in the colour of the given style.
 */
package CVS.ComponentsV2;

import java.util.Objects;

public class AccentBarHost extends ItemBase {
	/**
	 * Created before the constructor assigns style; this works because the bar reads style only
	 * when it paints.
	 */
	ComponentPanel bar = new AccentBar(this);
	final StyledTextPanel style;

	public AccentBarHost(StyledTextPanel style) {
		super(Objects.requireNonNull(style));
		this.style = style;
	}

	public ComponentPanel getBar() {
		return bar;
	}
}

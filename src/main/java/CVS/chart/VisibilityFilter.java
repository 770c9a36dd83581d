/*
 * Decides which hit testers take part and in which interaction modes, DEFAULT and PRINT only. A
 * tester counts when it is interactive; the order module's area layer also needs the layout
 * expanded, unless it is the current drag target.
 */
package CVS.chart;

import app.chart.pad2.PadHitTester;
import app.chart.pad2.PadPaintFilter;

import java.util.Objects;

final class VisibilityFilter implements PadHitTester, PadPaintFilter {
	final ChartArea panel;

	VisibilityFilter(ChartArea panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public boolean test(HitTester hit) {
		if(hit == panel.dragTarget) {
			return hit.isInteractive();
		} else if(panel.orderModule != null) {
			if(hit == panel.orderModule.getAreaLayer()) {
				return hit.isInteractive() && panel.layoutRects.isExpanded();
			} else {
				return hit.isInteractive();
			}
		}
		return hit.isInteractive();
	}

	@Override
	public boolean accepts(InteractionMode mode) {
		return mode == InteractionMode.DEFAULT || mode == InteractionMode.PRINT;
	}
}

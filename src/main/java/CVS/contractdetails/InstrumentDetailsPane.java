/*
 * Text pane that turns model items into Swing components. Word entries become labels kept by key
 * so setLabelText can change them later. Pair entries become two-label rows whose widths are
 * aligned after each build. Message entries become formula panels with a hover tooltip. Formula
 * panels and their listeners are kept in a map so dispose can detach and dispose them, and the
 * tooltip controller is created on first use and shared by all of them.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.ItemBase;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.contractdetails.dialog.TooltipController;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class InstrumentDetailsPane extends InfoPanel2 {

	private final List<LabelPairRow> labelRows = new ArrayList<>();
	private HashMap formulaPanels = new HashMap();
	private TooltipController tooltip;
	private final Map labelsByKey = new HashMap();

	public InstrumentDetailsPane(StyledTextPanel data) {
		super(data);
	}

	@Override
	public void dispose() {
		if (canClose())
			return;

		// Formula panels are torn down first, while the map still holds them; afterwards the map
		// is null.
		scheduleRebuild();

		labelRows.clear();

		if (tooltip != null) {
			tooltip.release();
		}

		labelsByKey.clear();
		super.dispose();
	}

	/**
	 * Any error while tearing down is reported and not rethrown, so dispose continues.
	 */
	private void scheduleRebuild() {
		try {
			FormulaPanel fp;
			FormulaMouseListener fl;
			for (Iterator<Entry<FormulaPanel, FormulaMouseListener>> it = formulaPanels
					.entrySet().iterator(); it.hasNext();) {
				Entry<FormulaPanel, FormulaMouseListener> e = it.next();
				fp = e.getKey();
				fl = e.getValue();
				fp.removeMouseListener(fl);
				fl.release();
				fp.dispose();
			}
			formulaPanels.clear();
			formulaPanels = null;
		}
		catch (Throwable t) {
			ErrorReporter
					.report(t,
							getClass(),
							"InstrumentDetailsTextAndHyperlinkPane - release formula panels hash");
		}
	}

	/**
	 * build rows and adjust the left and right labels to the maximum width.
	 */
	@Override
	protected void buildRows() {
		// Rows from an earlier build are dropped first, so only current rows take part in width
		// alignment.
		if (labelRows != null)
			labelRows.clear();
		super.buildRows();

		updateLabelWidths();
	}

	private void updateLabelWidths() {
		if (labelRows == null)
			return;

		// determine max width
		int maxRightLabel = labelRows.stream()
				.map((LabelPairRow row) -> row.getRightLabel())
				.map((JLabel l) -> l.getFontMetrics(l.getFont())
						.stringWidth(l.getText())).max(Integer::compare)
				.orElse(0);
		int maxLeftLabel = labelRows.stream()
				.map((LabelPairRow row) -> row.getLeftLabel())
				.map((JLabel l) -> l.getFontMetrics(l.getFont())
						.stringWidth(l.getText())).max(Integer::compare)
				.orElse(0);

		if (maxRightLabel != 0) {
			// set preferred width to max width
			labelRows.forEach((LabelPairRow row) -> {
				JLabel right = row.getRightLabel();
				Dimension d = right.getPreferredSize();
				d.width = maxRightLabel;
				right.setPreferredSize(d);
			});
		}

		if (maxLeftLabel != 0) {
			// set preferred width to max width
			labelRows.forEach((LabelPairRow row) -> {
				JLabel left = row.getLeftLabel();
				Dimension d = left.getPreferredSize();
				d.width = maxLeftLabel;
				left.setPreferredSize(d);
			});
		}
	}

	@Override
	protected JComponent createComponent(ItemBase item) {
		JComponent comp;
		if (item instanceof WordEntry) {
			WordEntry temp = (WordEntry) item;
			JLabel r = createLabel(temp);
			labelsByKey.put(temp.getKey(), r);
			comp = r;
		}
		else if (item instanceof PairEntry) {
			LabelPairRow lp = new LabelPairRow((PairEntry) item);
			labelRows.add(lp);
			comp = lp;
		}
		else if (item instanceof MessageEntry) {
			MessageEntry me = (MessageEntry) item;
			FormulaPanel fp = new FormulaPanel(me);
			// One controller is created lazily and shared by every formula panel of this pane.
			if (tooltip == null) {
				tooltip = new TooltipController();
			}
			FormulaMouseListener fml = new FormulaMouseListener(this, tooltip,
					me.getDetail());
			fp.addMouseListener(fml);
			formulaPanels.put(fp, fml);
			comp = fp;
		}
		else {
			comp = super.createComponent(item);
		}
		return comp;
	}

	private JLabel createLabel(WordEntry word) {

		JLabel label = new JLabel(word.getValue());
		label.setForeground(word.getColor());
		label.setFont(word.getFont());

		// set minimum, maximum and preferred height
		int height = word.getFont().getSize() + 5;
		label.setMinimumSize(new Dimension(label.getMinimumSize().width, height));
		label.setMaximumSize(new Dimension(label.getMaximumSize().width, height));
		label.setPreferredSize(new Dimension(label.getPreferredSize().width, height));

		return label;
	}

	public void setLabelText(String key, String text) {
		JLabel label = (JLabel) labelsByKey.get(key);
		// Unknown keys are ignored.
		if (label == null) {
			return;
		}
		label.setText(text);
	}

	@Override
	public void setModel(StyledTextPanel data) {
		// Labels of the previous model are dropped so setLabelText cannot reach them.
		labelsByKey.clear();
		super.setModel(data);
	}

}

package CVS.offsettest;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.util.DateTime;

import java.util.Objects;

/**
 * The Class ReferenceLabels.
 */
class ReferenceLabels {
	
	/** The offset label. */
	public AutoSizeLabel offsetLabel;
	
	/** The bars label. */
	public AutoSizeLabel barsLabel;
	
	/** The ref time label. */
	public AutoSizeLabel refTimeLabel;
	
	/** The ref date label. */
	public AutoSizeLabel refDateLabel;
	
	/** The count label. */
	public AutoSizeLabel countLabel;

	/**
	 * Instantiates a new reference labels.
	 *
	 * @param panel the panel
	 */
	ReferenceLabels(OffsetTestPanel panel) {
		super();
		// The panel is only checked for null and is not kept.
		Objects.requireNonNull(panel);
		offsetLabel = new AutoSizeLabel("");
		barsLabel = new AutoSizeLabel("");
		refTimeLabel = new AutoSizeLabel("");
		refDateLabel = new AutoSizeLabel("");
		countLabel = new AutoSizeLabel("");
	}

	/**
	 * Copy from.
	 *
	 * @param labels the labels
	 */
	public void copyFrom(ReferenceLabels labels) {

		// A null source clears all labels instead of copying.
		if (labels == null) {
			clear();
		}
		else {
			offsetLabel.setText(labels.offsetLabel.getText());
			barsLabel.setText(labels.barsLabel.getText());
			refTimeLabel.setText(labels.refTimeLabel.getText());
			refDateLabel.setText(labels.refDateLabel.getText());
			countLabel.setText(labels.countLabel.getText());
		}
	}
	
	/**
	 * Sets the from.
	 *
	 * @param session the new from
	 */
	public void setFrom(TestSession session) {
		
		// A null session clears all five labels.
		if (session == null) {
			clear();
		} else {
			offsetLabel.setText(String.valueOf(session.getOffset()));
			// For example, end 120 and offset 20 show 100 under "Ref Index".
			barsLabel.setText(String.valueOf(session.getEnd() - session.getOffset()));
			refTimeLabel.setText(String.valueOf(session.getRefTime()));
			// The same timestamp is shown twice, as raw milliseconds and as a DateTime.
			refDateLabel.setText(String.valueOf(new DateTime(session.getRefTime())));
			countLabel.setText(String.valueOf(session.getBarCount()));
		}
	}
	
	/**
	 * Clear.
	 */
	public void clear() {
		
		offsetLabel.setText("");
		barsLabel.setText("");
		refTimeLabel.setText("");
		refDateLabel.setText("");
		countLabel.setText("");
	}

}

package CVS.chart;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Dialog for choosing chart's resolution.
 *
 */

class IntervalDialog extends PopupContent {
	/**
	 * Popup for choosing a resolution from 1 to 1500. After it closes, the caller reads
	 * getResolution and isConfirmed.
	 */
	private ResolutionButtonPanel buttonPanel;

	//It will contain the label indicating whether the scale is in seconds or ticks depending on the newModel
	IntegerEditor resolutionSlider;
	private JLabel valueLabel;
	JLabel titleLabel;

	private boolean confirmed = false;

	private ResolutionDialogListener buttonListener;
	private ResolutionFocusHelper focusHelper;

	/**
	 * Constructor.
	 *
	 * @param title
	 *            the title of the dialog.
	 * @param value
	 *            the initial value of the resolution.
	 */
	public IntervalDialog(String title, int value) {
		// This is a placeholder, and buildLayout replaces it with the real title.
		this.titleLabel = new JLabel("");

		// build the layout of the dialog
		this.setTitle(Messages.getMessage("Charts", "Choose Value"));
		
		this.focusHelper = new ResolutionFocusHelper(this);
		
		buttonPanel = new ResolutionButtonPanel(this);
		buttonPanel.addListener(this.getActionListener());
		this.buttonListener = new ResolutionDialogListener(this);
		resolutionSlider = new IntegerEditor("resolution range", value, 1, 1500);
		valueLabel = new JLabel();
		// Enter and Escape reach ResolutionDialogListener, which turns them into Ok or Cancel.
		resolutionSlider.addEnterEscapeListener(buttonListener);
		confirmed = false;

		buildLayout(title);
	}

	@Override
	public void dispose() {
		if(this.canClose())
			return;
		
		// The listeners are removed before the editor is disposed.
		this.resolutionSlider.removeEnterEscapeListener(this.buttonListener);
		this.resolutionSlider.dispose();
		
		// Command button panel
		this.buttonPanel.removeListener(this.getActionListener());
		this.buttonPanel.dispose();

		this.focusHelper.release();
		this.focusHelper = null;
		this.buttonListener = null;
		
		super.dispose();
	}
	
	/**
	 * Builds the layout of the dialog.
	 *
	 */
	private void buildLayout(String title) {

		// add the slider
		JPanel slidePanel = new JPanel();

		CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics metric = FallbackFont.getMetrics(plain);

		//Add tick or second label on the right side of the slider depending on the newModel
		JLabel keyLabel = new JLabel("");
		keyLabel.setFont(plain);
		// matches() treats title as a regular expression that must match the whole message. A
		// later match overwrites an earlier unit label, and no match leaves it empty.
		if (Messages.getMessage("Charts", "intraday_view").matches(title)) {
			keyLabel.setText(Messages.getMessage("Charts", "minutes"));
		}
		if (Messages.getMessage("Charts", "tick_view").matches(title)) {
			keyLabel.setText(Messages.getMessage("Charts", "ticks"));
		}
		if (Messages.getMessage("Charts", "Volume").matches(title)) {
			keyLabel.setText(Messages.getMessage("Charts", "volume"));
		}
		if (Messages.getMessage("Charts", "Price Change").matches(title)) {
			keyLabel.setText(Messages.getMessage("Charts", "changes"));
		}    
		if (Messages.getMessage("Charts", "id_price_range").matches(title)) {
			keyLabel.setText(Messages.getMessage("Charts", "ticks"));
		}

		//Sets The dimension of the slider
		int fieldSizex = Math.max(metric.stringWidth("W") * 5, 100);
		int fieldSizey = Math.max(metric.getHeight(), 20);
		resolutionSlider.setFieldSize(fieldSizex, fieldSizey);//Sets the size of the editable text
		resolutionSlider.setFont(plain);
		// The value label is pinned to 50×20 by setting its minimum, maximum and preferred sizes
		// alike.
		Dimension size = new Dimension(50, 20);

		valueLabel.setMinimumSize(size);
		valueLabel.setMaximumSize(size);
		valueLabel.setPreferredSize(size);
		valueLabel.setFont(plain);
		titleLabel = new JLabel(title);
		titleLabel.setFont(plain);

		slidePanel.setLayout(new BoxLayout(slidePanel, BoxLayout.X_AXIS));

		slidePanel.add(titleLabel);
		slidePanel.add(Box.createHorizontalStrut(5));
		slidePanel.add(Box.createHorizontalGlue());
		slidePanel.add(resolutionSlider);
		slidePanel.add(Box.createHorizontalGlue());

		slidePanel.add(Box.createHorizontalStrut(10));
		slidePanel.add(keyLabel);
		slidePanel.add(Box.createHorizontalStrut(5));

		slidePanel.add(valueLabel);
		slidePanel.setBorder(border);

		JPanel sliderPanel = new JPanel();
		sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.Y_AXIS));
		sliderPanel.add(Box.createVerticalStrut(10));
		sliderPanel.add(slidePanel);
		// finally add everything to this panel
		this.setLayout(new BorderLayout(10, 10));
		this.add(sliderPanel, BorderLayout.CENTER);
		this.add(new LabeledControlPanel(buttonPanel, "CVS.Modules.Charts.CustomChartDialog"), BorderLayout.SOUTH);
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	/**
	 * Returns the value of the resolution.
	 *
	 * @return the text field value.
	 */
	public int getResolution() {
		return resolutionSlider.getValue();
	}

	@Override
	protected void onCommand(String command){
		// The confirmed flag is set before closing, so isConfirmed is correct once the popup has
		// closed.
		if(command.equals("Ok")) {
			this.confirmed = true;
			this.requestClose();
		}
		else if(command.equals("Cancel")) {
			this.confirmed = false;
			this.requestClose();
		}
		else
			super.onCommand(command);
	}

	// Focus the value field once the dialog is shown
	@Override
	protected void onOpened() {
		// Enabling focus first lets the helper focus the editor before the base class handles
		// opening.
		this.focusHelper.markReady();
		super.onOpened();
	}

	public boolean isConfirmed() {
		return this.confirmed;
	}

}

/*
 * Row with a label and ON/OFF radio buttons for quantity scaling. The initial selection comes from
 * QuantityScaling, and clicking either button shows a restart warning through ScalingListener.
 * isScalingEnabled reports the current button state. Nothing here writes the setting back, so
 * callers read it and apply it themselves.
 */
package CVS.order.session;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.order.text.QuantityScaling;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * This panel holds the quantity scaling editor.
 * 
 */
public class QuantityScalingEditor extends ComponentPanel {
	private RadioButton onButton;
	private RadioButton offButton;
	Font font;
	private ScalingListener listener;
	
	public QuantityScalingEditor(){
		// The default plain font is shared by the label and both buttons.
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// One listener serves both buttons, so destroy can remove that same instance.
		listener = new ScalingListener(this);	
		onButton = new RadioButton("ON",Messages.getMessage("Properties","ON"));
		onButton.addActionListener(listener);
		onButton.setFont(font);
		offButton = new RadioButton("OFF",Messages.getMessage("Properties","OFF"));
		offButton.addActionListener(listener);
		offButton.setFont(font);		
		buildLayout();
	}

	@Override
	public void destroy() {
	
		// The cleanup runs at most once, for a panel that cannot yet close.
		if(canClose()) return;

		onButton.removeActionListener(listener);
		offButton.removeActionListener(listener);
		onButton.dispose();
		offButton.dispose();
		listener = null;
			
		super.destroy();
	}
	
	private void buildLayout(){
		JLabel quantityScalingLabel = new JLabel(Messages.getMessage("OrderEntry","Enable Quantities Scaling"));
		quantityScalingLabel.setFont(font);
		RadioGroup group = new RadioGroup();
		group.addRadio(onButton);
		group.addRadio(offButton);
			
		// The selection mirrors the scaling setting as it stands when the editor is built.
		if(QuantityScaling.getInstance().isEnabled()){
			onButton.setSelected(true);
			offButton.setSelected(false);
		} else {
			onButton.setSelected(false);
			offButton.setSelected(true);			
		}
		
		ComponentPanel scalingEditorContainer = new ComponentPanel();
		scalingEditorContainer.setLayout(new BoxLayout(scalingEditorContainer,BoxLayout.X_AXIS));
		scalingEditorContainer.add(onButton);
		scalingEditorContainer.add(offButton);		
		
		setLayout( new BoxLayout(this, BoxLayout.X_AXIS));
		// Layout: a 25 px indent, the label, the two buttons side by side, then glue absorbing
		// spare width.
		add(Box.createHorizontalStrut(25));
		add(quantityScalingLabel);
		add(scalingEditorContainer);
		add(Box.createHorizontalGlue());
	}

	
	/**
	 * Reflects the buttons, not QuantityScaling; after a click the two can differ.
	 */
	public boolean isScalingEnabled(){
		return onButton.isSelected(); 
	}

	/**
	 * Builds the localized warning and shows it over the application's active window. Any failure
	 * is reported instead of thrown.
	 */
	final void showRestartWarning() {
		
		String msg;
		MessageWindow mw = null;
		try {
			msg = Messages.getMessage("OrderEntry","You must restart the application to see the effect of this change.");			
			mw = new MessageWindow(msg, MessageWindow.warningLevel);
			CVSApplication app = CVSApplication.getInstance();

			mw.show(app.getActiveWindow2(),Messages.getMessage("OrderEntry","Warning - Quantity Scaling Changed"),true);
			
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

}

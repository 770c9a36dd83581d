/*
 * Panel with one centered OK button whose action also fires when Enter is pressed anywhere in the
 * focused window, through a KeyboardManager registered for the "Ok" action. A listener added here
 * is attached to both the button and the keyboard manager, so either route reaches it.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class TransparentOkPanel extends ListenableBase
{
	private ColoredButton okButton;
	private KeyboardManager buttonBar;
	private StringActionListener actionListener;
	
	public TransparentOkPanel()
	{
		super();
		
		// A failure while building the button is reported, and construction goes on to set up the
		// keyboard manager.
		try
		{
			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
			okButton = new ColoredButton("Ok");
			okButton.setCaption(Messages.getMessage("OrderEntry","Ok"));
			okButton.setFont(font);
			// Build layout
			setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		
			add(Box.createHorizontalGlue());
			add(okButton);
			add(Box.createHorizontalStrut(5));
			add(Box.createHorizontalGlue());
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t,getClass(),
				"TransparentOkCancelPanel.TransparentOkCancelPanel() - ");
		}
		
		buttonBar = new KeyboardManager(this);
		
		layoutButtons();
	}
	
	public void destroy()
	{
		removeListener(actionListener);
		buttonBar.release();
		okButton.destroy();
		super.destroy();
	}
	
	public void addListener(StringActionListener listener)
	{
		// Only the latest listener is remembered, and destroy detaches just that one.
		actionListener = listener;
		okButton.addActionListener(listener);
		buttonBar.addActionListener(listener);
	}
	
	private void layoutButtons()
	{
		buttonBar.registerAction( new KeyActionDescriptor ("Ok",KeyEvent.VK_ENTER) ,
			JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	public void setFont(Font font)
	{
		super.setFont(font);
		
		// Guarded because okButton stays null until the constructor's try block has created it.
		if(okButton != null)
			okButton.setFont(font);
	}
	
	public void removeListener(StringActionListener listener)
	{
		okButton.removeActionListener(listener);
		buttonBar.removeActionListener(listener);
	}
	
	public void setButtonSize(Dimension size)
	{
		okButton.setSize2(size);
	}
}

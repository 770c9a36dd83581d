/*
 * Implements a borderless orange window showing one localized label for a PopunderHoverTip. Its
 * size comes from the label text's font metrics plus padding rather than from the layout. setFont
 * re-measures and resizes, so a font change keeps the window fitted. The dismissed flag only
 * records that dismiss was called and does not hide the window.
 */
package CVS.M.pages;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

class CheckFillWindow extends JWindow
	{
	private boolean dismissed=false;
	private JLabel messageLabel;
	final PopunderHoverTip owner;

	public CheckFillWindow(final PopunderHoverTip owner)
		{
		super();
		this.owner=java.util.Objects.requireNonNull(owner);
		ComponentPanel content=new ComponentPanel();
		content.setBackground(Color.orange);
		content.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.BLACK),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		content.setOpaque(true);
		content.setLayout(new BorderLayout());
		final Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);	
		this.messageLabel=new JLabel(Messages.getMessage("OrderEntry", "id_check_fill_to_mark"));
		messageLabel.setFont(font);
		content.add(messageLabel,BorderLayout.CENTER);
		getContentPane().add(content);
		// This must come after messageLabel is assigned, because the override below dereferences
		// the label.
		setFont(font);
		// Makes pack() size the window to the measured text rather than to the layout's own
		// preference.
		setPreferredSize(measure(font));
		validate();
		pack();
		}

	public void dismiss()
		{
		if(isDismissed()) return;
		this.dismissed=true;
		}
	
	public boolean isDismissed()
		{
		return this.dismissed;		
		}
	
	@Override
	public Dimension getSize()
		{
		// Until the constructor assigns messageLabel, nothing can be measured, so the preferred
		// size is used.
		if (messageLabel!=null) return measure(getFont());
		else return getPreferredSize();
		}

	private Dimension measure(final Font font)
		{		
		FontMetrics fm=messageLabel.getFontMetrics(font);
		// A text 200 px wide with a 16 px line height gives a 215 by 26 window.
		return new Dimension(fm.stringWidth(messageLabel.getText())+15,fm.getHeight()+10);
		}
	
	@Override
	public void setFont(final Font font)
		{
		super.setFont(font);
		messageLabel.setFont(font);
		setSize(measure(font));
		}

	}

package CVS.alarms;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TextUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Pop-up content panel for displaying and configuring a volume alarm.
 */
public class VolumeAlarmPanel extends PopupContent
{
	/** Handler of checkbox item events; unregistered at disposal */
	private CheckBoxListener3 checkListener;
	/** Handler of close button actions */
	private CloseActionListener2 closeListener;
	/** The alarm shown in this panel */
	VolumeAlarm alarm;
	
	/** The value text shown in the panel */
	private String valueText;
	/** The label showing the formatted value text */
	private JLabel valueLabel;
	/**	The label showing the alarm status text */
	private JLabel descriptorLabel;
	
	/** Checkbox for enable/disable setting */ 
	JCheckBox disableBox;
	/** Checkbox for mute setting */ 
	JCheckBox muteBox;
	
	/** Flag signaling a rebuild is pending or no longer needed */
	private boolean rebuildPending;
	
	private  Font font;
	/** Font metrics for dynamic UI updates, sync with current font */
	private FontMetrics fontMetrics;
	
	/** The close button */
	private BevelButton closeButton;
	
	/** Last status text shown */
	private String lastText;
	
	/**
	 * Constructor method.
	 * @param descriptorText the value text shown in the panel
	 */
	public VolumeAlarmPanel(VolumeAlarm alarm, String descriptorText)
	{
		// alarm, valueText and both listeners must be set before createContent, which reads all of
		// them.
		this.alarm = alarm;
		this.valueText = descriptorText;
		checkListener = new CheckBoxListener3( this );
		closeListener = new CloseActionListener2( this );
		createContent();
		
		setResizable( true );
	}
	
	/**
	 * Automatically called when the object is being freed.
	 */
	@Override
	public void dispose()
	{
		// After this the alarm is null. update, formatValue and the item listener must not run on
		// this panel any more.
		super.dispose();
		disableBox.removeItemListener( checkListener );
		muteBox.removeItemListener( checkListener );
		alarm = null;
		valueText = null;
		checkListener = null;
	}
	
	/** Updates the panel state from the alarm */
	public void update()
	{
		try
		{
			// Rebuild only when a message has appeared and none is pending. createContent leaves
			// the flag true once the descriptor panel is shown, so later status changes take the
			// cheaper path below.
			if( ! rebuildPending && ! alarm.isMessageEmpty() )
			{
				rebuildPending = true;
				SwingUtils.invokeLater( new ContentRebuilder( this ) );
			}
			else
			{
				String text = alarm.getBody();
				// lastText holds the unfitted status text. Refitting happens only when it changes,
				// because updateFont refits lastText into the descriptor label.
				if( ! text.equals( lastText ) )
				{
					lastText = text;
					updateFont();
				}
			}

			// selection status update
			disableBox.setSelected( ! alarm.isSent() );
			muteBox.setSelected( alarm.isFailed() );
			// While the whole AlarmPanel is muted, the per-alarm mute box cannot be changed.
			muteBox.setEnabled( ! AlarmPanel.getInstance().isMuted() );
			
			// This is an identity check, so a replaced default font object triggers a full font
			// refresh.
			if( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) != font )
			{
				updateFont();
			}
		}
		catch( Throwable t )
		{
			ErrorReporter.report( t, getClass(), "At update" );
		}
	}
	
	/**
	 * Called from the constructor and by ContentRebuilder after removeAll. Every component is
	 * created anew, so listeners are added to the new checkboxes.
	 */
	final void createContent()
	{
		try
		{
			/* Content pane arrangement
			 * - centerPanel
			 * ---- descriptorPanel + descriptorLabel
			 * ---- valuePanel + valueLabel
			 * ---- checkboxPanel + disableBox + muteBox
			 * - buttonPanel + closeButton
			 */
			
			setLayout( new BorderLayout( 10, 10 ) );
			setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

			// value panel
			ComponentPanel valuePanel = new ComponentPanel();
			valueLabel = new JLabel();
			String text = formatValue( valueText );
			valueLabel.setText( text );
			valuePanel.setLayout( new BoxLayout( valuePanel, BoxLayout.X_AXIS ) );
			valuePanel.add( valueLabel );
			valuePanel.add( Box.createHorizontalGlue() );
			
			// center panel
			ComponentPanel centerPanel = new ComponentPanel();
			centerPanel.setLayout( new BoxLayout( centerPanel, BoxLayout.Y_AXIS ) );
			
			// descriptor panel
			String textDescriptor = alarm.getBody();
			
			// The label shows a width-fitted copy. lastText keeps the full text for later
			// comparison and refitting.
			descriptorLabel = new JLabel( TextUtils.fitToDefaultWidth( textDescriptor ) );
			lastText = textDescriptor;
			
			// checkbox panel
			disableBox = new JCheckBox( Messages.getMessage( "General", "Disable box" ) );
			disableBox.setSelected( false );		// cleared
			disableBox.addItemListener( checkListener );
			
			muteBox = new JCheckBox( Messages.getMessage( "General", "Mute" ) );
			muteBox.setSelected( alarm.isFailed() );
			muteBox.addItemListener( checkListener );
			
			muteBox.setEnabled( ! AlarmPanel.getInstance().isMuted() );
			
			ComponentPanel descriptorPanel = new ComponentPanel();
			descriptorPanel.setLayout( new BorderLayout() );
			descriptorPanel.add( descriptorLabel );
			
			// The descriptor panel is shown only for a non-empty message. The flag is then true,
			// so update does not schedule another rebuild. With an empty message it stays false,
			// and a later message triggers one rebuild.
			if( alarm.isMessageEmpty() )
			{
				rebuildPending = false;
			}
			else
			{
				rebuildPending = true;
				centerPanel.add( descriptorPanel );
			}
			
			centerPanel.add( valuePanel );
			
			ComponentPanel checkboxPanel = new ComponentPanel();
			checkboxPanel.setLayout( new BoxLayout( checkboxPanel, BoxLayout.X_AXIS ) );
			checkboxPanel.add( Box.createHorizontalGlue() );
			checkboxPanel.add( disableBox );
			checkboxPanel.add( Box.createHorizontalStrut( 10 ) );
			checkboxPanel.add( muteBox );
			checkboxPanel.add( Box.createHorizontalGlue() );
			centerPanel.add( checkboxPanel );

			ComponentPanel buttonPanel = new ComponentPanel();
			buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
			closeButton = new BevelButton( "Close" );
			closeButton.setUI( StyledButtonUI.createConfirmation() );
			closeButton.setText( Messages.getMessage( "General", "Close" ) );
			closeButton.addFireListener( closeListener );
			buttonPanel.add( Box.createHorizontalGlue() );
			buttonPanel.add( closeButton );
			buttonPanel.add( Box.createHorizontalGlue() );

			add( centerPanel, BorderLayout.CENTER );
			add( buttonPanel, BorderLayout.SOUTH );

			// Runs after every component exists, because updateFont dereferences the labels,
			// checkboxes and close button.
			updateFont();
			onAction();
		}
		catch( Throwable t )
		{
			ErrorReporter.report( t, getClass(), "Creating content pane" );
		}
	}
	
	/** Handles UI action */
	final void handleAction( String command )
	{
		if( command.equals( "Close" ) )
		{
			handleClose();
		}
	}
		
	/** Updates the font and the appearance, related to current font */
	public void updateFont()
	{
		try
		{
			font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
			fontMetrics = FallbackFont.getMetrics( font );

			// value panel
			valueLabel.setFont( font );
			
			// descriptor panel 
			descriptorLabel.setFont( font );

			// checkbox panel
			disableBox.setFont( font );
			muteBox.setFont( font );
	
			// close button
			String caption = Messages.getMessage( "General", "Close" );
			// For example, a caption 40 pixels wide gives a 90 pixel button. Its height is the
			// font height plus 10.
			int width = fontMetrics.stringWidth( caption ) + 50;		// margin
			closeButton.setFont( font );
			closeButton.setFixedSize( width, fontMetrics.getHeight() + 10 );
			 // set close icon at font height
			closeButton.setIcon( IconLoader.loadIconSized( "Close Modern Large", (float) fontMetrics.getHeight(), (float) fontMetrics.getHeight() ) );
			
			
			// Refit the full status text to the current font, not the previously fitted copy.
			descriptorLabel.setText( TextUtils.fitToFont( lastText, font ) );

			onAction();
		}
		catch( Throwable t )
		{
			ErrorReporter.report( t, getClass(), "updateFont" );
		}
	}

	/** Sets the value text and updates the label */
	public void setValueText( String str )
	{
		this.valueText = str;
		valueLabel.setText( formatValue( valueText ) );
	}
	
	/** Format the given text to be appropriate for the alarm
	 * 
	 */
	public String formatValue( String text )
	{
		// Minutely alarms use a separate message that also fills the minutes placeholder.
		if (!alarm.isMinutely())
		{
			HashMap entries = new HashMap(2);
			entries.put("descriptor", alarm.getRecipient());
			entries.put(  "value", text);
		    return Messages.getMessage( "General", "alarm_volume", entries);
		}
		else
		{
			HashMap entries = new HashMap(2);
			entries.put("descriptor", alarm.getRecipient());
			entries.put(  "value", text);
			entries.put(  "minutes", String.valueOf(alarm.getMinutesInterval()));
		    return Messages.getMessage( "General", "alarm_volume_time_monitored", entries);
		}

	}
}

/*
 * Shows a message in a popup with an Ok button, optionally with an icon and a sound chosen by
 * MessageType. Plain text is wrapped into lines by TextWrapper and laid out by buildContent, while
 * a StyledTextPanel is wrapped in an InfoPanel2 beside the icon. Each public constructor sets the
 * font and close behaviour, creates the button pane through the overridable createButtonPanel and
 * only then builds the layout, because the layout adds that pane. Subclasses such as ConfirmWindow
 * use the protected empty constructor and repeat these steps with their own pane. beforeShow plays
 * the type's sound, and dispose detaches and disposes the button pane.
 */
package CVS.ComponentsV2.dialogs;

import java.awt.Component;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.ListenableBase;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TextWrapper;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/** This MessageWindow is used for simple error messages
  * to the user.
  * Justification of the text lines can be set via param
  */
public class MessageWindow extends PopupContent{


	/*define warning levels for the type of message that will be displayed.
	 * this is used to determine the icon
	 */
	public static final MessageType warningLevel = MessageType.Warning;
	public static final MessageType errorLevel = MessageType.Error;
	public static final MessageType infoLevel = MessageType.Info;
	public static final MessageType notificationLevel = MessageType.Notification;
	/**
	 * Other names of the levels above (ERROR hides ImageObserver.ERROR).
	 */
	public static final MessageType ERROR = MessageType.Error;
	public static final MessageType TYPE_ERROR = MessageType.Error;
	public static final MessageType WARNING = MessageType.Warning;
	public static final MessageType WARNING_LEVEL = MessageType.Warning;

	/**
	 * Null means buildContent adds no icon; the untyped constructors leave it null.
	 */
	protected MessageType type = null;
	protected Font font;
	protected ListenableBase buttonPanel;
	
	/**
	 * Set only for Warning and Error, so Info, Notification and untyped windows show silently.
	 */
	private SoundEvent alertType = null;
	
	/**
	 * Leaves every field unset; a subclass must set font and buttonPanel and call buildContent
	 * itself.
	 */
	protected MessageWindow(){}
	
	/**
	 * Centered text with no icon and no sound.
	 */
	public MessageWindow(String message)
		{this(message,true);}
	
	/**
	 * Left-aligned text with the type's icon.
	 */
	public MessageWindow(String message, MessageType type)
		{this(message, false, type);}

	public MessageWindow(String message, boolean center)
		{this(message, center, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));}
	
	/**
	 * Untyped: type stays null, so buildContent adds no icon and beforeShow plays no sound.
	 */
	public MessageWindow(String message, boolean center, Font font){
		this.font = font;
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		buttonPanel = createButtonPanel();
		
		ObjectList lines = TextWrapper.splitLines(message,font);
		this.buildContent(lines,center);
		lines.release();
	}
	
	public MessageWindow(String message, boolean center, MessageType type)
		{this(message, center, type, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));}
	
	public MessageWindow(String message, boolean center, MessageType type, Font font){
		this.type = type;
		
		switch(this.type){
			case Warning:alertType = SoundEvent.Warning;
						break;
			case Error:alertType = SoundEvent.Error;
						break;
		}
		
		this.font = font;
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		buttonPanel = createButtonPanel();
		// Only this typed path goes through loadMessage, so overriding it changes how typed
		// messages are split.
		ObjectList lines = this.loadMessage(message);
		this.buildContent(lines,center);
		lines.release();
	}
	
	/**
	 * Builds its own layout instead of calling buildContent: the icon is always added, and the
	 * border goes on the whole window rather than on the message and button panes.
	 */
	public MessageWindow(StyledTextPanel text, MessageType type){
		this.type = type;
		switch(this.type){
			case Warning:alertType = SoundEvent.Warning;
						break;
			case Error:alertType = SoundEvent.Error;
						break;
		}
		
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		buttonPanel = createButtonPanel();
		
		this.setLayout(new BorderLayout(10,10));
		
		InfoPanel2 info = new InfoPanel2(text);
		ComponentPanel topPanel = new ComponentPanel();
		topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.X_AXIS));
		topPanel.add(Box.createHorizontalStrut(10));
		topPanel.add(createIconLabel(type));
		topPanel.add(Box.createHorizontalStrut(10));
		topPanel.add(info);
		this.add(topPanel,BorderLayout.CENTER);
		this.add(buttonPanel,BorderLayout.SOUTH);
		this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	}
	
	@Override
	public void dispose(){
		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
		super.dispose();
	}
	
	protected void buildContent(ObjectList lines, boolean center){
		// Any failure while building is reported through ErrorReporter and swallowed, so the
		// constructor still returns, possibly with a partly built layout.
		try{
			ComponentPanel messagePanel = new ComponentPanel();
			messagePanel.setLayout(new BoxLayout(messagePanel,BoxLayout.Y_AXIS));
			messagePanel.add(Box.createVerticalGlue());
			// One row per wrapped line; leading glue only when centering, so lines are
			// left-aligned otherwise.
			for (int i=0;i<lines.size();i++){
				ComponentPanel p = new ComponentPanel();
				JLabel label = new JLabel((String) lines.get(i));
				label.setFont(font);
				p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
				if (center) p.add(Box.createHorizontalGlue());
				p.add(label);
				p.add(Box.createHorizontalGlue());
				messagePanel.add(p);
				messagePanel.add(Box.createVerticalGlue());
			}
			
			//add border
			messagePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			// Top inset is 0 because the message panel's 10-pixel bottom inset and the layout's
			// 10-pixel gap already lie above the buttons.
			this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
			
			setLayout(new BorderLayout(10,10));	
			if(type!=null){//add icon
					ComponentPanel topPanel = new ComponentPanel();
					topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.X_AXIS));
					// The strut pads the left of the icon; the message panel's own 10-pixel left
					// inset spaces the text from it.
					topPanel.add(Box.createHorizontalStrut(10));
					topPanel.add(this.createIconLabel(type));
					topPanel.add(messagePanel);
					this.add(topPanel,BorderLayout.CENTER);
			}else{		
				this.add(messagePanel,BorderLayout.CENTER);
			}
			this.add(this.buttonPanel,BorderLayout.SOUTH);
		}catch(Throwable t){ErrorReporter.report(t,getClass(),"CVSMessageWindow - createContentPane");}
		
		
	}
	/**Creates the appropriate icon label for the message pane
	 * 
	 * @param messageType The type of message (error, warning, info, notification)
	 * @return The Icon label to use
	 */
	protected JLabel createIconLabel(MessageType messageType){
		JLabel label = new JLabel("");
		
		// Each type maps to a fixed icon name; Notification uses Notification Large.
		switch(messageType){
			case Warning:
				label.setIcon(IconLoader.loadIcon("Warning large"));
				break;
			case Error:
				label.setIcon(IconLoader.loadIcon("Error large"));
				break;
			case Info:
				label.setIcon(IconLoader.loadIcon("Info large"));
				break;
			case Notification:
				label.setIcon(IconLoader.loadIcon("Notification Large"));
				break;
		}
		
		return label;
		
	}
	
	/**
	 * Shows the window with the given title; the same as showPopupTitled.
	 */
	public void display(Component c, String windowTitle, boolean modal){
		showPopupTitled(c, windowTitle, modal);
	}

	/**
	 * Same as display(Component, String, boolean).
	 */
	public void open(Component c, String windowTitle, boolean modal){
		showPopupTitled(c, windowTitle, modal);
	}

	/**
	 * The names under which callers release the window once a modal show has returned; the same
	 * as release.
	 */
	public void display(){
		release();
	}

	/**
	 * Same as release, like display() and closeDialog().
	 */
	public void open(){
		release();
	}

	public void closeDialog(){
		release();
	}

	/**
	 * The window title; the same as setTitle.
	 */
	public void setCaption(String caption){
		setTitle(caption);
	}

	/**
	 * Like setCaption, only the window title changes; the message lines built in the constructor
	 * stay as they are.
	 */
	public void setMessage(String caption){
		setTitle(caption);
	}

	@Override
	protected void onCommand(String command){
		/*respond to Ok button*/
		if (command=="Ok") hidePopup();
		else super.onCommand(command);
	}
	
	/**
	 * The sound plays only when alertType is set and the call is on the Swing event thread; focus
	 * is requested after the base class's preparation.
	 */
	@Override
	protected void beforeShow(){
		//Trigger alarm
		if(this.alertType!=null && SwingUtils.isOnEventThread())
			SoundsManager.getInstance().playEventAt(alertType, this);
		super.beforeShow();
		requestFocusInWindow();
	}
	
	/**
	 * Overridable hook the typed text constructor uses to turn the message into lines with the
	 * current font.
	 */
	protected ObjectList loadMessage(String message){
		return TextWrapper.splitLines(message,font);
	}
	
	/**
	 * Called from the constructors before buildContent; ConfirmWindow overrides it with a Yes/No
	 * pane. The listener added here is the one dispose removes.
	 */
	protected ListenableBase createButtonPanel()
		{OkPane okPane = new OkPane(BoxLayout.X_AXIS,10);
		okPane.addListener(this.getActionListener());
		return okPane;}
}

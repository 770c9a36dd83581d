package CVS.ComponentsV2.dialogs;

import CVS.mapping.SoundEvent;

/**
 * Defines different icons to use with the <code>CheckedMessageWindow</code>
 * Also defines the alert to be run when the window is shown depending on
 * the icon type.
 */
public enum IconType {

	/**
	 * Each name is passed to IconLoader; each type also fixes the sound CheckedMessageWindow plays
	 * when shown.
	 */
	Warning("Warning large", SoundEvent.Warning),
	Error("Error large", SoundEvent.Error),
	Info("Info large", SoundEvent.Confirmation);
	
	private SoundEvent alertType;
	
	private String iconName;
	
	/**
	 * actionName is stored as the icon name.
	 */
	private IconType(String actionName, SoundEvent alertType){
		this.iconName = actionName;
		this.alertType = alertType;
	}

	/**
	 * @return the iconName
	 */
	public String getIconName() {
		return iconName;
	}
	
	/**
	 * @return the {@link SoundEvent} to trigger for this type of message
	 */
	public SoundEvent getAlertType(){
		return this.alertType;
	}
	
	
}

/*
 * Lists six control states as plain constants, with no data or behavior attached.
 */
package CVS.r.api;

public enum ControlState {
	
	HANDOVER     ,
	RETAKE       ,
	ACTIVE       ,
	IN_ACTIVE    ,
	TAKE_CONTROL ,
	LOSE_CONTROL ;
	
}

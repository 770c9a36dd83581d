/*
 * Alarm levels: NoLevel means no slot, Level1 to Level5 name the slots.
 */
package CVS.timesales;

/**
 * Alarm level
 * 
 *
 */
enum AlarmLevel {
	
NoLevel, 
Level1, 
Level2, 
Level3, 
Level4, 
Level5
}

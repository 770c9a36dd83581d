/*
 * States that MdpProcess stores or derives for its external process.
 */
package CVS.quotes;

enum MdpProcessState
{

	STARTING, RUNNING, INVALID_COMMAND, INVALID_PORT, CANNOT_START, STOPPED

}

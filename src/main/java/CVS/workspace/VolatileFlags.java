/*
 * Four volatile flags, so a write on one thread is seen by reads on other threads.
 */
package CVS.workspace;

class VolatileFlags {

	volatile boolean flagA=false;
	volatile boolean flagB=false;
	volatile boolean flagC=false;
	volatile boolean flagD=false;

	VolatileFlags(WorkspacesFrame frame) {
	}

}

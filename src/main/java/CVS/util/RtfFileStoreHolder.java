/*
 * Holds the single RtfFileStore, created when this holder class is first initialised.
 */
package CVS.util;

class RtfFileStoreHolder {
	/** Singleton pattern. */
	static final RtfFileStore instance = new RtfFileStore();
}

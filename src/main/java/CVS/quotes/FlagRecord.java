/*
 * Plain holder of one boolean flag; the session argument is unused.
 */
package CVS.quotes;

class FlagRecord {
    public boolean enabled;

    FlagRecord(SyncSession paramSyncSession) {
    }
}

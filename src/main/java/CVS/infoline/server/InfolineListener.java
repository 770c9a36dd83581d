/*
 * Empty marker interface, implemented by InfolineServerApi, that declares no methods at all.
 */
package CVS.infoline.server;

public interface InfolineListener {
	
}

/*
 * Empty marker interface implemented by InfolineServerApi; it declares no methods.
 */
package CVS.infoline.server;

public interface InfolineEventSink {

}

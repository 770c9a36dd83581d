/*
 * Single callback that receives each outgoing WSData message.
 */
package CVS.extensions;

import ws.bridge.WSData;

public interface WsDataSink {
    void onWsData(WSData data);
}

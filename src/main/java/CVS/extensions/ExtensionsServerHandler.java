/*
 * Acts as both the request responder and the lifecycle observer for one bridge server. Requests go
 * straight to a WsRequestHandler. Server start creates a WSChannelManager and acquires the shared
 * AccountsManager, and server stop or release tears both down. Channel open, close and data events
 * are forwarded to the channel manager only while it exists, so events before start or after stop
 * are dropped, as is data for an unknown channel id.
 */
package CVS.extensions;

import CVS.LifecycleObject;

import java.util.Objects;

import ws.bridge.IWSServer;
import ws.bridge.IWSServerInterogator;
import ws.bridge.IWSServerObserver;
import ws.bridge.WSData;

class ExtensionsServerHandler extends LifecycleObject implements IWSServerInterogator, IWSServerObserver
{
  private IWSServer server;
  
  private WSChannelManager channelManager;
  private AccountsManager accountsManager;
  
  private WsRequestHandler requestHandler;

  
  
  public ExtensionsServerHandler(ExtensionsServerHolder owner, IWSServer server)
  {
    super();
    
    Objects.requireNonNull(owner);
    this.server = server;
    this.requestHandler = new WsRequestHandler();
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    
    if (channelManager != null) {
      channelManager.release();
      channelManager = null;
    }
    if (accountsManager != null) {
      // The accounts manager is handed back through destroyInstance rather than released directly.
      AccountsManager.destroyInstance(accountsManager);
      accountsManager = null;
    }  

    requestHandler.release();

    server = null;

    super.release();
  }

  public WSData respond(WSData request) {
    return requestHandler.handle(request);
  }

  public void eventServerStarted() {
    // server is read here, so this event relies on release not having cleared it yet.
    WsLogger.log("Server Version: " + server.version());
    WsLogger.log("Server Port: " + server.descriptor().getPort());
    WsLogger.log("Server Started");

    channelManager = new WSChannelManager(server);
    accountsManager = AccountsManager.getInstance();
  }
  
  public void eventServerStopped() {
    if (channelManager != null) {
      channelManager.release();
      channelManager = null;
      WsLogger.log("Server Stopped");
    }
    if (accountsManager != null) {
      AccountsManager.destroyInstance(accountsManager);
      accountsManager = null;
    }  
  }

  public void eventChannelOpened(String channelID) {
    if (channelManager != null) {
      WsLogger.log("Channel Opened: " + channelID);
      channelManager.openChannel(channelID);
    }
  }
  
  public void eventChannelClosed(String channelID) {
    if (channelManager != null) {
      channelManager.closeChannel(channelID);
      WsLogger.log("Channel Closed: " + channelID);
    }
  }

  public void eventDataReceived(String channelID, WSData data) {
    if (channelManager != null) {
      WSChannelHandler channel = channelManager.getChannel(channelID);
      if (channel != null) {
        // The payload goes to that channel's own handler, not to requestHandler.
        channel.handleRequest(data);
      }
    }
  }
}

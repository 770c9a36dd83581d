package CVS.extensions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import ws.bridge.IWSServer;

/**
 * Controls update data channels.
 */
class WSChannelManager extends LifecycleObject {

	// the api used
	private IWSServer server;

	// a list of a channel descriptor and handlers
	private ObjectList channelKeys, channelHandlers;

	// Create the object instance.
	public WSChannelManager(final IWSServer initServer) {
		server = initServer;
		// The two lists run in parallel: the key at index i belongs to the handler at index i.
		// Both change together under this lock.
		channelKeys = new ObjectList(1);
		channelHandlers = new ObjectList(1);
	}

	// Release the object.
	@Override
	public void release() {
		// already released
		if (isReleased2()) {
			return;
		}

		// clone the list of connections
		ObjectList closeList = null;
		synchronized (this) {
			// Handlers are copied under the lock and released after it, so their teardown never
			// holds the manager lock.
			closeList = new ObjectList(channelHandlers.size());
			closeList.addAll(channelHandlers.getView());

			channelHandlers.release();
			channelKeys.release();
		}

		// close the channels
		for (int i = 0; i < closeList.size(); i++) {
			((WSChannelHandler) closeList.get(i)).release();
		}

		// cleanup the array
		closeList.release();
		server = null;
		super.release();
	}

	// Open a new channel with a given key and connection.
	public void openChannel(String key) {
		// create a new connection
		WSChannelHandler connection = new WSChannelHandler(key, server);

		// add the connection to the list
		synchronized (this) {
			// add a new handler
			channelHandlers.add(connection);
			channelKeys.add(key);
		}
	}

	// Close the channel with a given key.
	public void closeChannel(String key) {
		WSChannelHandler handler = null;

		synchronized (this) {
			// find the index of the key
			int index = channelKeys.indexOf(key);
			if (index >= 0) {
				// remove the handler
				channelKeys.removeRange(index, 1);
				handler = (WSChannelHandler) channelHandlers.get(index);
				channelHandlers.removeRange(index, 1);
			}
		}

		// release the handler
		if (handler != null) {
			// The handler is released outside the lock.
			handler.release();
		}
	}

	// Get a handler for the key.
	public WSChannelHandler getChannel(String key) {
		WSChannelHandler handler = null;

		synchronized (this) {
			// find the index of the key
			int index = channelKeys.indexOf(key);
			if (index >= 0) {
				// get the handler
				handler = (WSChannelHandler) channelHandlers.get(index);
			}
		}
		return handler;
	}
}

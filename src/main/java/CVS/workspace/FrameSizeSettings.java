/*
 * Keeps one lazily created, shared cache of the default frame sizes XML. The first getSettings
 * fetches it from the server's settings cache, and setSettings replaces it and writes it back.
 * clear() or application event 3 drops it, so the next read fetches again. A sentinel records a
 * fetch that came back empty or failed, so later reads return null without asking the server.
 */
package CVS.workspace;

import CVS.ByteEventListener;
import CVS.CVSApplication;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class FrameSizeSettings implements ByteEventListener
{
	/**
	 * Sentinel meaning "looked up, nothing found". getSettings turns it into null and never
	 * returns it.
	 */
	private static final XmlNode		NULL_SETTINGS	= new XmlNode("null");

	private static volatile FrameSizeSettings	instance	= null;

	public static FrameSizeSettings getInstance()
	{
		if (instance == null)
			synchronized(FrameSizeSettings.class)
			{
				if (instance == null)
					instance = new FrameSizeSettings();
			}
		return instance;
	}

	private XmlNode					settings		= null;

	private FrameSizeSettings()
	{
		super();
		CVSApplication.getInstance().addListener(this);
	}

	public synchronized XmlNode getSettings()
	{
		if (settings == NULL_SETTINGS)
			return null;

		if (settings != null)
			return settings;

		XmlNode res = null;

		try
		{
			res = ServerAPI.getInstance().getCachedSetting("default_frame_sizes.xml");
		} catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "TGC - load settings");
		}

		if (res == null)
			settings = NULL_SETTINGS;
		else
			settings = res;

		return res;
	}

	public synchronized void setSettings(XmlNode node)
	{
		try
		{
			// A null node is remembered as the sentinel and nothing is written to the server.
			if (node == null)
				settings = NULL_SETTINGS;
			else
			{
				settings = node;
				ServerAPI.getInstance().writeSettings("default_frame_sizes.xml", true, node);
			}
		} catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "TGC - save settings");
		}
	}

	/**
	 * Drops the cached sizes of the current instance, so the next getSettings fetches again.
	 */
	public static void clear()
	{
		FrameSizeSettings current = instance;
		if (current != null)
			synchronized(current)
			{
				current.settings = null;
			}
	}

	@Override
	public void onEvent(byte event)
	{
		switch (event)
		{
		case 3:
			synchronized(this)
			{
				settings = null;
			}
			break;
		}
	}

}

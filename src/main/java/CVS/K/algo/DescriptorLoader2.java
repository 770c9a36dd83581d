/*
 * Reads algorithm definitions from the XmlLookup resources. loadDescriptors turns the children of
 * "algo_algorithms.xml" into Endpoints, one per complete entry, and loadAlgorithm then builds an
 * Algorithm for an Endpoint from its own "algo_<name>.xml" file. Both catch and report any failure
 * instead of throwing.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

class DescriptorLoader2 extends LifecycleObject
{
	private XmlLookup resources;
	
	public DescriptorLoader2(XmlLookup resources)
	{
		this.resources = resources;
	}
	
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;
		this.resources = null;
		super.release();
	}

	@SuppressWarnings("unchecked")
	public ObjectList loadDescriptors()
	{
		/**
		 * try to parse the definition
		 * try to constructs the list
		 */
		ObjectList list = null;
		try
		{
			XmlLookup resources = this.resources;
			if (resources != null)
			{
				XmlNode root = resources.lookup("algo_algorithms.xml");
				if (root != null)
				{
					list = new ObjectList(root.getChildCount());
					Vector<XmlNode> children = root.getChildren();
					Iterator<XmlNode> node = children.iterator();
					while (node.hasNext())
					{
						XmlNode algorithm = node.next();
						String name = algorithm.getAttribute("algorithm");
						String label = algorithm.getAttribute("definition");
						String version = algorithm.getAttribute("version");
						String timestamp = algorithm.getAttribute("ts");
						// An entry missing any of the four attributes is skipped without a report.
						if (name != null && label != null 
							&& version != null && timestamp != null)
						{
							long ts = AlgoEnumCodes.parseTimestamp(timestamp);
							AlgoDescriptor descriptor = new AlgoDescriptor(label, 
								version, ts);
							Endpoint endpoint = new Endpoint(name, descriptor);
							list.add(endpoint);
						}
					}
				}
			}
		} catch (Throwable t)
		{
			// A failure part-way is reported and the entries read so far are still returned.
			ErrorReporter.report(t, getClass(), "ALGO - load algorithm descriptors");
		}
		// The result is never null: no resources, no root file or a failure before the list exists
		// all give an empty list.
		if (list == null)
			list = new ObjectList(0);
		return list;
	}
	
	/**
	 * Returns null when there are no resources, no endpoint, no definition file, or a failure
	 * while building or configuring.
	 */
	public Algorithm loadAlgorithm(Endpoint endpoint)
	{
		/**
		 * try to parse the definition
		 * try to constructs code
		 */
		Algorithm algorithm = null;
		try
		{
			XmlLookup resources = this.resources;
			if (resources != null && endpoint != null)
			{
				// The name "trend", for example, maps to "algo_trend.xml".
				XmlNode root = resources.lookup(
					this.descriptorFileName(endpoint.getName()));
				if (root != null)
				{
					algorithm = new Algorithm(endpoint.getName(), 
						endpoint.getBlock(), resources);
					algorithm.getModel().loadConfig(root);
				}
			}
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - load algorithm");
		}
		return algorithm;
	}
	
	private String descriptorFileName(String name)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			sb.append("algo_");
			sb.append(name);
			sb.append(".xml");
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - build file name for descriptor");
		}
		String retValue = sb.toString();
		StringBuilderPool.recycle(sb);
		return retValue;
	}
}

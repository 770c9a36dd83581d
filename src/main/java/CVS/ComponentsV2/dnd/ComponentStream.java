package CVS.ComponentsV2.dnd;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.Component;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Streams the name and label of a component, joined by a separator
 *
 */
public class ComponentStream extends InputStream
{
	/**
	 * Key
	 */
	private String name = null;
	/**
	 * Label
	 */
	private String label = null;
	/**
	 * Sep
	 */
	private String separator = "~";
	/**
	 * Source
	 */
	private Component component = null;
	/**
	 * Target
	 */
	private Object target = null;
	/**
	 * Reads out
	 */
	private String joined = "";
	/**
	 * Encoded form of joined
	 */
	private byte[] joinedBytes = new byte[0];
	/**
	 * Position
	 */
	private int position = -1;
	/**
	 * CTOR 
	 * @param from
	 * @param target
	 * @param name
	 * @param label
	 */
	public ComponentStream(Component from, Object target, String name, String label)
	{
		// joined is built once here, so name or label changes made later would never reach read().
		// A null name or label is concatenated as the text "null".
		this.component = from;
		this.target = target;
		this.name = name;
		this.label = label;
		this.joined = name + separator + label;
		this.joinedBytes = joined.getBytes(StandardCharsets.UTF_8);
	}
	/**
	 * CTOR 
	 * @param from
	 * @param name
	 * @param label
	 */
	public ComponentStream(Component from, String name, String label)
	{
		this(from, null, name, label);
	}

	@Override
	public int read()
	{
		// position starts at -1, so the first call reads index 0. With name "A" and label "B" the
		// reads give 'A', '~', 'B', then -1 on every later call.
		position++;
		if (position >= joinedBytes.length)
			return -1;
		return joinedBytes[position] & 0xFF;
	}

	@Override
	public String toString()
	{
		// Only the name, without the separator or label.
		return name;
	}

	public String getLabel()
	{
		return label;
	}

	public Contract lookupEntry()
	{
		// The lookup uses the name alone; the label plays no part.
		return ContractFactory.getInstance().findContract(name);
	}

	/**
	 * Source
	 */
	public Component getComponent()
	{
		return component;
	}

	/**
	 * Target
	 */
	public Object getTarget()
	{
		return target;
	}

}

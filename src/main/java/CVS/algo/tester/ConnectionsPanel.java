package CVS.algo.tester;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;
import CVS.K.algo.AlgoBlock;
import CVS.K.algo.Algorithm;
import CVS.K.algo.BlockRegistry;
import CVS.K.algo.Connection;
import CVS.K.algo.PortKind;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

/**
 * 
 * The panel that sowns a list of connections
 * 
 * 
 */
class ConnectionsPanel extends ComponentPanel
{
	//the panel where the connections are shown
	private ComponentPanel content = new ComponentPanel();

	/**
	 * 
	 * Create the panel with the specified title
	 * @param title The title of the panel
	 */
	public ConnectionsPanel(String title)
	{
		super();

		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(content), BorderLayout.CENTER);

		this.setBorder(BorderFactory.createTitledBorder(title));
		this.setHeight2(200);

	}

	@Override
	public void close()
	{
		if (this.canClose())
			return;

		super.close();
	}

	/**
	 * Updates the panel to show the connection
	 * 
	 * @param algo The algorithm that is loaded
	 * @param kind The kind of connections to show
	 */
	public void showConnections(Algorithm algo, PortKind kind)
	{
		try
		{
			// Earlier rows are removed before rebuilding, so repeated calls do not stack rows.
			content.removeAll();

			// The layout is reset on every call together with the content.
			content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

			BlockRegistry blocks = algo.getSignals();

			// set the model rows for each port
			ObjectListView sources = algo.getPort(kind).getValue();

			for (int i = 0; i < sources.size(); i++)
			{
				Connection source = (Connection) sources.get(i);

				ComponentPanel p = buildConnectionRow(source, blocks);

				content.add(p);

			}

			// Glue after the rows keeps them packed at the top.
			content.add(Box.createVerticalGlue());

			content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			// Needed so the new child components are laid out after they are added.
			content.revalidate();

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"ALGO - update tester connections pane");
		}
	}

	/**
	 * Create a panel that display the specified connection. The format should
	 * be block.port-> block.port
	 * 
	 * @param s The connection
	 * @param blocks The registry with blocks
	 * @return The panel created
	 */
	private ComponentPanel buildConnectionRow(Connection s,
			BlockRegistry blocks)
	{
		//search for both sides of the connection
		AlgoBlock fromBlock = blocks.findBlock(s.getFromBlockId());
		// Either side may be missing from the registry. That side is then shown by the raw id from
		// the connection and drawn in red.
		AlgoBlock toBlock = blocks.findBlock(s.getToBlockId());

		// put the names of the blocks from both sides (instead of id).. if it
		// exists
		String fv = s.getFromBlockId();

		// Uses the block's own id when the registry has the block and the id is not null.
		if (fromBlock != null && fromBlock.getBlockId() != null)
			fv = fromBlock.getBlockId();

		String tv = s.getToBlockId();

		if (toBlock != null && toBlock.getBlockId() != null)
			tv = toBlock.getBlockId();

		AutoSizeLabel nameF = new AutoSizeLabel(fv + "." + s.getFromPortId());
		AutoSizeLabel nameS = new AutoSizeLabel(tv + "." + s.getToPortId());

		AutoSizeLabel direction = new AutoSizeLabel("");
		direction.setIcon(IconLoader.loadIcon(">"));
		// A fixed width on the left label lines up the arrows across rows.
		nameF.setFixedWidth(120);

		if (fromBlock == null)
			nameF.setForeground(Color.RED);

		if (toBlock == null)
			nameS.setForeground(Color.RED);

		ComponentPanel p = new ComponentPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(nameF);
		p.add(Box.createHorizontalStrut(10));
		p.add(direction);
		p.add(Box.createHorizontalStrut(10));
		p.add(nameS);
		p.add(Box.createHorizontalGlue());

		p.setHeight2(20);

		return p;
	}

}

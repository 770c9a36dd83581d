/*
 * Vertical stack of EQVBoard components that receive contracts, theme, font, colour mode and XML
 * state by index. addBoards creates boards, each with its own QuoteModel, and rebuilds the layout.
 * refreshContracts hands a contract map to BoardsContractUpdateTask, which applies it to every
 * board and then assigns three fixed entries. Board order is the index for both loadFromXml and
 * saveToXml, so the i-th saved node restores the i-th board.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class EqvBoardsListPanel extends ComponentPanel
{
	private EqvSettings settings;
	ObjectList boards;
	private OrderedMap contracts;
	private RateMonitor dataSource;
	private boolean loaded;
	
	public EqvBoardsListPanel(EqvSettings s, RateMonitor sm)
	{
		this.setBackground(Color.WHITE);
		this.settings = s;
		this.dataSource = sm;
		boards = new ObjectList(0);
	}

	@Override
	public void destroy() {

		// loaded doubles as a destroyed flag: the first destroy sets it and releases the boards,
		// later calls return at once, and canClose is true only afterwards.
		if(canClose()) {
			return;
		}
		
		this.loaded = true;
		
		boards.release();
	}

	@Override
	public boolean canClose() {
		return this.loaded;
	}

	public void setBoardContracts(ObjectList entries)
	{	
		if(entries == null) {
			clearContracts();
			return;
		}
		
		// Entry i goes to board i, with its name as the label, its symbol as the unit and no
		// month, so a board is expected at each entry index.
		for(int i = 0; i < entries.size(); i++)
		{
			EQVBoard b = (EQVBoard)boards.get(i);
			
			String unit = ((ContractEntry)entries.get(i)).getSymbol();
			String lbl = ((ContractEntry)entries.get(i)).getName();

			b.updateContract(new ContractData(lbl, unit, null));
		}
	}
	
	public void addBoards(int count)
	{
		for(int i = 0; i < count; i++)
		{
			QuoteModel q = new QuoteModel();
			EQVBoard board = new EQVBoard(this.contracts, this.dataSource, q, this.settings);			
			this.boards.add(board);
		}
		
		this.rebuildLayout();
	}
	
	public EQVBoard getBoard(int i)
	{
		return (EQVBoard)this.boards.get(i);
	}
	
	public int getBoardCount()
	{
		return this.boards.size();
	}
	
	protected void rebuildLayout()
	{
		// removeAll first keeps repeated calls from duplicating boards; a 5-px strut is placed
		// before and after each board, and the bottom glue pushes the boards to the top.
		this.removeAll();

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		this.add(Box.createVerticalStrut(5));
		
		for(int i = 0; i < this.boards.size(); i++)
		{
			this.add((EQVBoard)this.boards.get(i));

			this.add(Box.createVerticalStrut(5));
		}
		
		this.add(Box.createVerticalGlue());
	}
	
	public void refreshContracts(OrderedMap contracts)
	{				
		SwingUtils.runLargeOperation(new BoardsContractUpdateTask(this, contracts));		
	}
	
	private void clearContracts() {
		for(int i = 0; i < boards.size(); i++) {
			EQVBoard b = (EQVBoard)this.boards.get(i);
			b.updateContract((ContractData) null);
		}
	}
	
	public void applySettings(EqvSettings s)
	{
		for(int i = 0; i < this.boards.size(); i++) {
			((EQVBoard)this.boards.get(i)).setTheme(s);
		}
	}
	
	public void loadFromXml(XmlNode n)
	{
		if(n == null)
		{
			return;
		}
		
		try
		{
			Vector nodes = n.getChildren();
			// Child node i feeds board i, and a board whose node has no "contract" child is left
			// unchanged. If there are fewer children than boards, elementAt throws, which is
			// reported, and the boards already updated keep their new contracts.
			for(int i = 0; i < this.boards.size(); i++)
			{
				XmlNode cn = ((XmlNode)nodes.elementAt(i)).getChild("contract");

				if(cn != null)
				{
					String label = cn.getAttribute("name");
					String unit = cn.getAttribute("symbol");
					String month = cn.getAttribute("month");
					
					ContractData contract = new ContractData(label, unit, month);
					((EQVBoard)this.boards.get(i)).updateContract(contract);
				}
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, this.getClass(), " exception when loading eqv board settings from XML");
		}
	}
	
	public XmlNode saveToXml()
	{
		XmlNode n = new XmlNode("boards");
		
		for(int i = 0; i < this.boards.size(); i++)
		{
			EQVBoard b = (EQVBoard)this.boards.get(i);
			n.addChild(createBoardNode(b));
		}
		
		return n;
	}

	private XmlNode createBoardNode(EQVBoard eqvBoard) {

		XmlNode n = new XmlNode("board");

		// A board with no contract value saves an empty board node; otherwise the value, unit and
		// label go to the name, symbol and month attributes.
		String c = eqvBoard.getContractValue();

		if(c != null) {
			XmlNode cn = new XmlNode("contract");
			cn.setAttribute("name", c);
			cn.setAttribute("symbol", eqvBoard.getContractUnit());
			cn.setAttribute("month", eqvBoard.getContractLabel());

			n.addChild(cn);
		}

		return n;
	}
	
	private RenderMode mode = RenderMode.FORE;
	
	public void setMode(RenderMode t) {
		// A null or unchanged mode is ignored; BACK maps to PriceDirection.BACK and any other mode
		// to FORE. The loop stops at the first null board.
		if (t == null || mode == t) {
			return;
		}
		
		mode = t;
		PriceDirection direction = (t == RenderMode.BACK)?PriceDirection.BACK: PriceDirection.FORE;
		EQVBoard b = null;
		for (int i = 0; i <= boards.size(); i++) {
			b = (EQVBoard)boards.get(i);
			if(b == null) {
				return;
			}
			b.setColorMode(direction);
		}
	}
	
	public void updateFont(Font f) {
		try {
			// A failure on one board stops the remaining boards and is reported.
			for (int i = 0; i < boards.size(); i++) {
				((EQVBoard) this.boards.get(i)).applyFont(f);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "EQV - EQVBoardsListPanel - update font");
		}
	}
}

/*
 * Workspace bound to one contract that decides what content its frames load. createFrameForName
 * maps a frame name (chart resolution, P&F, spread, monitor, options or other) to a load
 * descriptor for the contract. applyTemplate uses it, through FrameLoader, to fill frames built
 * from a trading template. Changing the contract starts a contract-change task for each frame and
 * retitles it, and saveSettings stores the contract with the workspace. Static helpers list the
 * frame names a user can pick and map display names to internal ones.
 */
package CVS.workspace;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contentpanes.CVSModulesFactory;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.LookbackLimit;
import CVS.chart.PFChartSpec;
import CVS.chart.SpreadDescriptor;
import CVS.positions.monitor.MonitorType;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.PairDescriptor;
import load.descriptors.TargetDescriptor;
import CVS.xml.XmlNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Workspace extends WorkspaceDesktop
{
	/**
	 * Shared intraday 1-minute lookback, used as the default limit by the plain chart and spread
	 * entries.
	 */
	private static final LookbackLimit			intradayPeriod	= ChartFactory
																		.buildPeriod("intraday",
																				1);

	/**
	 * Package visible so FrameLoader can build descriptors for it. setContract and saveSettings
	 * call methods on it, so it must be non-null there.
	 */
	Contract									contract;

	public Workspace(String caption, String logonId,
			SettingsStore settings,
			FrameNameRegistry frameNameRegistry, FrameCloseListener listener,
			FrameCollection frameCollection,
			FrameStateChangeListener frameStateChangeListener,
			WorkspaceView view, Contract newContract)
	{
		super(caption, logonId, settings, frameNameRegistry, listener,
				frameCollection, frameStateChangeListener, view);

		contract = newContract;
	}

	public void setContract(Contract contract)
	{
		// An equal contract changes nothing: no task starts and titles stay.
		if (this.contract.equals(contract))
		{
			return;
		}

		this.contract = contract;
		ContentFrame[] frames = getFramesArray();

		// Each frame gets its own ContractChangeTask, started at once, and a title of contract
		// name, " - ", frame type. For example, contract A with a Charts pane gives "A - Charts".
		for (int i = 0, c = frames.length; i < c; i++)
		{
			ContentFrame frame = frames[i];
			AbstractContentPane cp = frame.getContent();
			new ContractChangeTask(this, "Workspaces - change contract", cp)
					.start();
			frame.setTitle(this.contract.getName() + " - " + cp.getFrameType());
		}
	}

	/**
	 * Maps a name to a descriptor with fixed defaults and a non-null contract. P&F uses the
	 * instrument's rate value with period 3. Spread Charts builds a code from the instrument's
	 * short name, Charts gives intraday 1 minute, and any other name loads the contract itself.
	 */
	static Descriptor createFrame(String name, Contract contract)
	{
		String contractString = contract.getName();

		// special handling of P&F request
		if (name.equals("P&F Charts"))
		{
			double rateVal = contract.getInstrument().getRateValue();

			PFChartSpec target = new PFChartSpec(contractString, rateVal,
					3);
			return new TargetDescriptor(target);
		}

		// special handling of spread request
		if (name.equals("Spread Charts"))
		{
			Security security = contract.getInstrument();

			// For a short name A this gives "A1- - A2-".
			String lcCode = security.getShortName() + "1- - " + security.getShortName() + "2-";

			SpreadDescriptor spreadSpec = new SpreadDescriptor(lcCode,
					"intraday", 1, intradayPeriod);

			return new TargetDescriptor(spreadSpec);
		}

		// default chart to insert is intraday 1 min
		if (name.equals(("Charts")))
		{
			ChartDescriptor chartSpec = new ChartDescriptor(contractString,
					"intraday", 1, intradayPeriod);

			return new TargetDescriptor(chartSpec);
		} else
		{
			return new ContractLoadDescriptor(contract);
		}
	}

	/**
	 * A trading template replaces every frame with one per template entry, sizes the frames from
	 * percentages and loads their content. Any other template keeps the frames and records, for
	 * each cell, the name of the nearest frame. A rejected template shows an error popup, is
	 * marked dirty and is not applied.
	 */
	@Override
	public void applyTemplate(WorkspaceTemplate template)
	{
		ArrayList array = template.getFrames();

		boolean isFixedTemplate = template.isTrading();

		if (!isFixedTemplate)
		{
			// A non-trading template is refused unless its cell count equals the frame count, e.g.
			// 4 cells against 3 frames fails.
			if (array.size() != getFrameCount())
			{
				MessageWindow messageWindow = new MessageWindow(
						"The number of the frames is different than the cells in the template, so the tempalte cannot be applied.",
						MessageWindow.errorLevel);
				messageWindow.showPopupTitled(this, "Error", true);
				messageWindow.display();
				markTemplateDirty();
				return;
			}
		}

		// Counted before any frame is detached, so the later check sees the frames that existed on
		// entry.
		int persistentCount = getPersistentCount();

		if (isFixedTemplate)
		{
			ContentFrame[] previousFrames = getFramesArray();

			for (int i = 0, c = previousFrames.length; i < c; i++)
				detachFrame(previousFrames[i]);

			// Maps each new frame to the name FrameLoader resolves: the entry's to-be-loaded label
			// when set, else the frame type.
			Hashtable frameToTargetMap = new Hashtable(array.size());

			Iterator iterator = array.iterator();
			while (iterator.hasNext())
			{
				FrameTemplate frameTemplate = (FrameTemplate) iterator.next();
				String name = frameTemplate.getType();
				ContentFrame frame = addFrameById(name, (Descriptor) null, false);

				if (frame != null)
				{
					if (frameTemplate.getToBeLoaded() != null)
						frameToTargetMap.put(frame, frameTemplate
								.getToBeLoaded().label);
					else
						frameToTargetMap.put(frame, name);

					Rectangle bounds = new Rectangle();
					// Template geometry is in percent of the workspace. For example, x = 25 on a
					// 1200-pixel-wide workspace gives 300 px, truncated toward zero.
					bounds
							.setBounds(
									(int) (frameTemplate.getX() * getWidth() / 100.0),
									(int) (frameTemplate.getY() * getHeight() / 100.0),
									(int) (frameTemplate.getWidth() * getWidth() / 100.0),
									(int) (frameTemplate.getHeight() * getHeight() / 100.0));
					frame.setBounds(bounds);

					frameTemplate.setId(frame.getContentId());
				}
			}

			// Frames absent from the map look up a null name, for which createFrameForName gives
			// no descriptor, so they load nothing.
			FrameLoader frameLoader = new FrameLoader(this, getFramesArray(),
					frameToTargetMap);
			frameLoader.loadAll();

			try
			{
				// A failure to activate the first frame is reported and does not stop the template
				// from being applied.
				activateFrame(0);
			} catch (Throwable e)
			{
				ErrorReporter.report(e, getClass());
			}
		}

		// A trading template is refused when persistent frames existed on entry: a popup is shown,
		// the template is marked dirty and the layout is left unapplied.
		if (template.isTrading() && (persistentCount > 0))
		{
			MessageWindow messageWindow = new MessageWindow(
					"There are some persistent frames, so the Trading tempalte can not be applied.",
					MessageWindow.errorLevel);
			messageWindow.showPopupTitled(this, "Error", true);
			messageWindow.display();
			markTemplateDirty();
			return;
		}

		if (!isFixedTemplate)
		{
			ContentFrame[] frames = getFramesInOrder();

			// make array of relative points
			Point[] points = new Point[frames.length];
			for (int i = 0; i < points.length; i++)
				points[i] = new Point(frames[i].getX(), frames[i].getY());

			Iterator iterator = array.iterator();
			while (iterator.hasNext())
			{
				FrameTemplate frameTemplate = (FrameTemplate) iterator.next();
				Rectangle bounds = new Rectangle();
				bounds.setBounds((int) (frameTemplate.getX() * getWidth() / 100.0),
						(int) (frameTemplate.getY() * getHeight() / 100.0),
						(int) (frameTemplate.getWidth() * getWidth() / 100.0),
						(int) (frameTemplate.getHeight() * getHeight() / 100.0));

				// Each cell takes the name of the frame that nearestPointIndex picks from the
				// frames' top-left points.
				int index = nearestPointIndex(bounds, points);
				ContentFrame contentFrame = frames[index];
				frameTemplate.setId(contentFrame.getContent().getFrameName());
			}
		}

		// Reached only for an accepted template. It becomes current and its layout is applied
		// before the template listener attaches.
		currentTemplate = template;
		applyTemplateLayout(template);
		templateListener.attachWorkspace(this);
	}

	/**
	 * Maps a frame name to a load descriptor. Returns null for a null name, and also when a Charts
	 * or P&F source already names this contract or a Spread Charts source equals the rebuilt
	 * spread. Monitors pair the contract with their type, and named resolutions build chart or
	 * spread descriptors. Any other name loads the contract, or for Options its futures code.
	 */
	public static Descriptor createFrameForName(String name, Object src,
			Contract contract)
	{
		if (name == null)
			return null;

		ChartDescriptor target = null;
		PFChartSpec pnfTarget = null;
		SpreadDescriptor spread_target = null;

		if (name.equals(MonitorType.ORDERS_MONITOR.toString()))
		{
			return new PairDescriptor(contract, MonitorType.ORDERS_MONITOR);
		}

		if (name.equals(MonitorType.POSITIONS_MONITOR.toString()))
		{
			return new PairDescriptor(contract, MonitorType.POSITIONS_MONITOR);
		}

		Descriptor template = null;
		// The contract may be null. Chart and P&F names then carry a null contract string, but
		// plain Spread Charts needs a contract.
		String contractString = contract != null ? contract.toString() : null;
		// Each fixed-resolution name maps to one code and period. For example, "Charts [ Intraday
		// 15 min ]" gives intraday, 15 and a matching ChartFactory lookback.
		if (name.equals("Charts [ Tick ]"))
		{
			target = new ChartDescriptor(contractString, "tick", 1,
					ChartFactory.buildPeriod("tick", 1));
		} else if (name.equals("Charts [ Volume ]"))
		{
			target = new ChartDescriptor(contractString, "volume", 1,
					ChartFactory.buildPeriod("volume", 1));
		} else if (name.equals("Charts [ Price ]"))
		{
			target = new ChartDescriptor(contractString,
					"pchange", 1, ChartFactory.buildPeriod(
							"pchange", 1));
		} else if (name.equals("Charts [ Price Range ]"))
		{
			target = new ChartDescriptor(contractString,
					"prange", 1, ChartFactory.buildPeriod(
							"prange", 1));
		} else if (name.equals("Charts [ Intraday 1 min ]"))
		{
			target = new ChartDescriptor(contractString,
					"intraday", 1, ChartFactory.buildPeriod(
							"intraday", 1));
		} else if (name.equals("Charts [ Intraday 5 min ]"))
		{
			target = new ChartDescriptor(contractString,
					"intraday", 5, ChartFactory.buildPeriod(
							"intraday", 5));
		} else if (name.equals("Charts [ Intraday 15 min ]"))
		{
			target = new ChartDescriptor(contractString,
					"intraday", 15, ChartFactory.buildPeriod(
							"intraday", 15));
		} else if (name.equals("Charts [ Intraday 30 min ]"))
		{
			target = new ChartDescriptor(contractString,
					"intraday", 30, ChartFactory.buildPeriod(
							"intraday", 30));
		} else if (name.equals("Charts [ Intraday 60 min ]"))
		{
			target = new ChartDescriptor(contractString,
					"intraday", 60, ChartFactory.buildPeriod(
							"intraday", 60));
		} else if (name.equals("Charts [ Daily ]"))
		{
			target = new ChartDescriptor(contractString, "day", 1,
					ChartFactory.buildPeriod("day", 1));
		} else if (name.equals("Charts [ Weekly ]"))
		{
			target = new ChartDescriptor(contractString, "week", 1,
					ChartFactory.buildPeriod("week", 1));
		} else if (name.equals("Charts [ Monthly ]"))
		{
			target = new ChartDescriptor(contractString, "month",
					1, ChartFactory.buildPeriod("month", 1));
		} else if (name.equals("Charts [ Quarterly ]"))
		{
			target = new ChartDescriptor(contractString,
					"quarterly", 1, ChartFactory.buildPeriod(
							"quarterly", 1));
		} else if (name.equals("Charts"))
		{
			// Plain Charts takes its resolution from the source, which is either a ChartDescriptor
			// or a string split on '-' into contract name, code and range.
			ChartDescriptor tmp = null;

			if (src instanceof ChartDescriptor)
				tmp = (ChartDescriptor) src;
			else if (src instanceof String)
			{
				try
				{
					// "A-tick-5" gives A, tick and 5. A missing token or a non-numeric range is
					// reported, tmp stays null and the defaults below are kept.
					StringTokenizer ST = new StringTokenizer((String) src, "-",
							false);
					String contractName = ST.nextToken().trim();
					String code = ST.nextToken().trim();
					int range = Integer.parseInt(ST.nextToken().trim());
					tmp = new ChartDescriptor(contractName, code, range, null);
				} catch (Throwable e)
				{
					ErrorReporter.report(e, Workspace.class);
				}
			}

			String code = "intraday";
			int period = 1;
			LookbackLimit limit = intradayPeriod;

			if (tmp != null)
			{
				// A source on the same contract yields null. Otherwise its code, resolved period
				// and limit carry over to this contract.
				if (SwingUtils2.equalsNullSafe(tmp.getName(),
						contractString))
				{
					return null;
				} else
				{
					code = tmp.getCode();
					period = tmp.resolve();
					limit = tmp.getLimit();
				}
			}

			target = new ChartDescriptor(contractString, code, period, limit);
		}

		// Any chart name matched above returns here. The P&F, spread and contract-load branches
		// run only when no chart descriptor was built.
		if (target != null)
		{
			template = new TargetDescriptor(target);
			return template;
		} else
		{
			// -----------------------
			// P&F types
			// ------------------------
			if (name.equals("P&F Charts"))
			{
				PFChartSpec tmp = null;

				if (src instanceof PFChartSpec)
					tmp = (PFChartSpec) src;

				// Without a contract or instrument the rate value stays NaN. The period stays 3
				// unless a source from another contract resolves one.
				double rateValue = Double.NaN;
				if (contract != null && contract.getInstrument() != null)
				{
					rateValue = contract.getInstrument().getRateValue();
				}
				int period = 3;

				if (tmp != null)
				{
					if (SwingUtils2.equalsNullSafe(tmp.getName(),
							contractString))
					{
						return null;
					} else
					{
						period = tmp.resolve();
					}
				}
				pnfTarget = new PFChartSpec(contractString, rateValue, period);
			}

			if (pnfTarget != null)
			{
				return new TargetDescriptor(pnfTarget);
			}

			// -----------------------
			// Spread types
			// ------------------------
			if (name.equals("Spread Charts [ Tick ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"tick", 1, ChartFactory.buildPeriod(
								"tick", 1));
			} else if (name.equals("Spread Charts [ Volume ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"volume", 1, ChartFactory.buildPeriod(
								"volume", 1));
			} else if (name.equals("Spread Charts [ Price ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"pchange", 1, ChartFactory.buildPeriod(
								"pchange", 1));
			} else if (name.equals("Spread Charts [ Intraday 1 min ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"intraday", 1, ChartFactory.buildPeriod(
								"intraday", 1));
			} else if (name.equals("Spread Charts [ Intraday 5 min ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"intraday", 5, ChartFactory.buildPeriod(
								"intraday", 5));
			} else if (name.equals("Spread Charts [ Intraday 15 min ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"intraday", 15, ChartFactory.buildPeriod(
								"intraday", 15));
			} else if (name.equals("Spread Charts [ Intraday 30 min ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"intraday", 30, ChartFactory.buildPeriod(
								"intraday", 30));
			} else if (name.equals("Spread Charts [ Intraday 60 min ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"intraday", 60, ChartFactory.buildPeriod(
								"intraday", 60));
			} else if (name.equals("Spread Charts [ Daily ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"day", 1, ChartFactory.buildPeriod(
								"day", 1));
			} else if (name.equals("Spread Charts [ Weekly ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"week", 1, ChartFactory.buildPeriod(
								"week", 1));
			} else if (name.equals("Spread Charts [ Monthly ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"month", 1, ChartFactory.buildPeriod(
								"month", 1));
			} else if (name.equals("Spread Charts [ QUARTERLY ]"))
			{
				spread_target = new SpreadDescriptor(contractString,
						"quarterly", 1, ChartFactory.buildPeriod(
								"quarterly", 1));
			} else if (name.equals("Spread Charts"))
			{
				// Keeps the source's resolution type, range and limit but rebuilds the spread from
				// this contract's text. If the result equals the source, null is returned.
				SpreadDescriptor tmp = null;

				if (src instanceof SpreadDescriptor)
					tmp = (SpreadDescriptor) src;

				String code = "intraday";
				int resRange = 1;
				LookbackLimit limit = intradayPeriod;

				if (tmp != null)
				{
					code = tmp.getResType();
					resRange = tmp.getResRange();
					limit = tmp.getLimit();
				}
				String lcCode = contract.toString();
				spread_target = new SpreadDescriptor(lcCode, code, resRange,
						limit);
				if (SwingUtils2.equalsNullSafe(tmp, spread_target))
					return null;
			}

			if (spread_target != null)
			{
				return new TargetDescriptor(spread_target);
			}
			
			// Options swaps the contract string for a futures code built from the instrument short
			// name, pricing code and settings year. If that throws, it is reported and the
			// contract string is kept.
			if(name.equals("Options"))
			{
				try
				{		
					contractString = ContractFactory.getInstance().buildFuturesCode(contract.getInstrument().getShortName(),
							contract.getPricing().getCode(),contract.getSettings().getYear());
				} catch (Throwable e)
				{
					ErrorReporter.report(e, Workspace.class);
				}
			}
			// Every remaining name, unknown ones included, becomes a contract-load descriptor for
			// the contract string, which may be null.
			template = new ContractLoadDescriptor(contractString);
		}

		return template;
	}

	@Override
	public XmlNode saveSettings(XmlNode root)
	{
		XmlNode node = super.saveSettings(root);
		// Stores the contract as text beside the base settings, so the contract must be non-null.
		node.setAttribute("contract", contract.toString());
		return node;
	}

	public Contract getContract()
	{
		return contract;
	}

	/**
	 * Lists pickable frame names: every monitor type first, then each saveable settings value,
	 * minus the display name of the combined Orders & Positions Monitor. An error is reported and
	 * the names gathered so far are returned.
	 */
	public static Vector getAvailableFrameNames(SettingsStore settings)
	{
		Vector result = new Vector(47);
		try
		{
			// first add frames from MonitorType enum
			MonitorType[] types = MonitorType.values();
			for (int i = 0; i < types.length; i++)
			{
				result.add(types[i].toString());
			}

			Vector v = settings.getValues();

			for (int i = 0; i < v.size(); i++)
			{
				String s = (String) v.elementAt(i);

				if (settings.isSaveable(s))
				{
					result.addElement(s);
				}
			}

			// remove the combined Orders & Positions Monitor entry
			result.remove(CVSModulesFactory.toDisplayName("Orders & Positions Monitor"));

		} catch (Throwable e)
		{
			ErrorReporter.report(e, Workspace.class);
		}

		return result;
	}

	/**
	 * Returns the combined Orders & Positions Monitor entry for any name
	 * MonitorType.matchesDisplayName accepts. Any other display name maps to its internal name.
	 */
	public static String indexOfBounds(String name)
	{
		if (MonitorType.matchesDisplayName(name))
			return "Orders & Positions Monitor";
		return CVSModulesFactory.toInternalName(name);
	}
}

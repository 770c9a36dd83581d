/*
 * Times a sort of the user's input lines under a chosen string comparison. The user types one
 * string per line, picks the default lexical strategy or the contains-first strategy with its
 * filter text, and presses Sort. runSort then splits the input into a list with parseInput, takes
 * a comparator from selectStrategy, sorts the list with Sorter and writes the element count, start
 * time and duration into the result area.
 */
package CVS.test;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;
import CVS.util.StringSplitter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel that allows us to test different comparison algorithms for strings
 *
 */
public class SortingTestPanel extends PopupContent
{

    //components
    private JTextArea inputArea;
    /**
     * The result area is read-only and only ever receives lines written by runSort.
     */
    private JTextArea resultArea;
    private OkCancelPane sortButtons;

    //comparator selection buttons
    private RadioButton defaultStrategy;
    private RadioButton containsStrategy;
    private JTextField containsText;

    /**
     * The data area is given a height of 300 and the results area 100, so the input gets most of
     * the space.
     */
    public SortingTestPanel()
    {
        setTitle("Test Sorting Algo");

        //make components
        inputArea=new JTextArea();
        JScrollPane scrollInput=new JScrollPane(inputArea);
        ComponentPanel panelInput=new ComponentPanel();
        panelInput.setLayout(new BorderLayout());
        panelInput.add(scrollInput,BorderLayout.CENTER);
        panelInput.add(new AutoSizeLabel("Data"),BorderLayout.NORTH);
        panelInput.setHeight(300);

        resultArea=new JTextArea();
        resultArea.setEditable(false);
        JScrollPane scrollResult=new JScrollPane(resultArea);
        ComponentPanel panelResult=new ComponentPanel();
        panelResult.setLayout(new BorderLayout());
        panelResult.add(scrollResult,BorderLayout.CENTER);
        panelResult.add(new AutoSizeLabel("Results"),BorderLayout.NORTH);
        panelResult.setHeight(100);

        sortButtons=new OkCancelPane("Sort","Close");
        sortButtons.addListener(getActionListener());

        defaultStrategy=new RadioButton("def","default");
        defaultStrategy.setSelected(true);
        defaultStrategy.addCommandListener(getActionListener());

        containsStrategy=new RadioButton("cst","equals all containing");
        containsStrategy.addCommandListener(getActionListener());
        containsText=new JTextField();
        // The filter field keeps its natural height but is given a preferred width of 100.
        containsText.setPreferredSize(new Dimension(100,containsText.getPreferredSize().height));

        //make the radios into a group
        RadioGroup g=new RadioGroup();
        g.addRadio(defaultStrategy);
        g.addRadio(containsStrategy);

        //make panel for comparing
        ComponentPanel comparatorLabels=new ComponentPanel();
        comparatorLabels.setLayout(new GridLayout(2,1));
        comparatorLabels.add(new AutoSizeLabel("Strategy:"));
        ComponentPanel panelDef=new ComponentPanel();
        panelDef.setLayout(new BoxLayout(panelDef,BoxLayout.X_AXIS));
        panelDef.add(defaultStrategy);
        panelDef.add(Box.createHorizontalGlue());
        ComponentPanel panelContains=new ComponentPanel();
        panelContains.setLayout(new BoxLayout(panelContains,BoxLayout.X_AXIS));
        panelContains.add(containsStrategy);
        panelContains.add(containsText);
        panelContains.add(Box.createHorizontalGlue());
        ComponentPanel comparators=new ComponentPanel();
        comparators.setLayout(new GridLayout(2,1));
        comparators.add(panelDef);
        comparators.add(panelContains);
        ComponentPanel panelComparator=new ComponentPanel();
        panelComparator.setLayout(new BorderLayout());
        panelComparator.add(comparatorLabels,BorderLayout.WEST);
        panelComparator.add(comparators,BorderLayout.CENTER);

        //layout
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        add(panelInput);
        add(Box.createVerticalStrut(5));
        add(panelComparator);
        add(Box.createVerticalStrut(5));
        add(panelResult);
        add(Box.createVerticalStrut(5));
        // The vertical glue takes any extra height, which keeps the sort buttons at the bottom of
        // the panel.
        add(Box.createVerticalGlue());
        add(sortButtons);
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        //size
        setWidth(400);
    }

    /**
     * Each radio's listener is removed before it is disposed, the button pane is handled the same
     * way, and the superclass is destroyed last.
     */
    @Override
    public void destroy()
    {
        if (canClose())
            return;

        //remove em
        containsStrategy.removeCommandListener(getActionListener());
        containsStrategy.dispose();
        defaultStrategy.removeCommandListener(getActionListener());
        defaultStrategy.dispose();
        sortButtons.removeListener(getActionListener());
        sortButtons.destroy();

        //release super
        super.destroy();
    }

    @Override
    protected void onCommand(String command)
    {
        // Radio clicks also reach this method but match no branch, so nothing happens; the
        // strategy is only read when a sort is run.
        if (command.equals("Cancel"))
            requestClose();
        else if (command.equals("Ok"))
            runSort();
    }

    /**
     * Parses the input lines into a list
     */
    private ObjectList parseInput()
    {
        //make list
        ObjectList list=new ObjectList();

        //lets make a splitter over the text
        String text=inputArea.getText();
        // The text is split on newlines and each piece becomes one list element; for example
        // "b\na" gives the elements "b" and "a".
        StringSplitter splitter=new StringSplitter(text,'\n');

        //split till done
        while (splitter.hasMore())
        {
            String s=splitter.nextToken();
            list.add(s);
        }

        //release
        splitter.release();
        // The caller owns the returned list and must release it, as runSort does.
        return list;
    }

    /**
     * Selects the comparator strategy for the algorithm
     */
    private ObjectComparator selectStrategy()
    {
        //check if default
        if (defaultStrategy.isSelected())
            return new LexicalComparator(this);

        //check if we have an empty string
        String s=containsText.getText();
        // An empty filter falls back to the lexical order, since every string contains the empty
        // string and the contains-first order would then rank every pair as equal.
        if (s.isEmpty())
            return new LexicalComparator(this);

        //create the contains first comparator
        return new ContainsFirstComparator(this,s);
    }

    /**
     * Runs the algorithm
     */
    private void runSort()
    {
        //clear any results
        resultArea.setText("");

        //get data
        ObjectList data=parseInput();
        // The count is written before sorting, so it shows even if the sort itself fails.
        resultArea.append("Nr Elements: "+data.size()+"\n");

        //get comparator
        ObjectComparator comparator=selectStrategy();

        //run and time
        long start=System.currentTimeMillis();
        // The timing covers only Sorter.sort; parsing the input and choosing the comparator happen
        // before the start time is taken.
        resultArea.append("Started at: "+new DateTime(start)+"\n");
        Sorter.sort(data,comparator);
        long end=System.currentTimeMillis();
        // Under the contains-first strategy with filter x, the lines b, ax and a are ordered ax,
        // a, b: matching strings come first and compare equal to each other, and the rest use
        // String.compareTo.
        resultArea.append("Done in: "+(end-start)+"ms"+"\n");

        //release data
        data.release();
    }

}

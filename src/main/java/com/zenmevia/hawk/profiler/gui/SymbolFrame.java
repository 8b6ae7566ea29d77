package com.zenmevia.hawk.profiler.gui;

import com.zenmevia.hawk.profiler.FnData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The SymbolFrame shows the functions of one module with their percent of the
 * module's ticks and their ticks, in the way the main window shows the modules.
 *
 * @see ProfilerAction#displaySymbolData
 */
public class SymbolFrame extends JFrame
{
	final String[] _columnNames = {"Function", "Percent", "Ticks"};

	protected String _moduleName;
	protected ProfilerAction _action;
	private JTable jFunctionTable;

	public SymbolFrame(String moduleName, ProfilerAction action)
	{
		_moduleName = moduleName;
		_action = action;
		setTitle("Functions in Module '" + moduleName + "'");
		// The close box goes through ProfilerAction, which removes this window from its list,
		// disposes it and unchecks the module's f(x) button.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				_action.displaySymbolData(_moduleName, false);
			}
		});

		jFunctionTable = new JTable();
		// Column 1's class is TableProgressBar, so the renderer set below draws its cells; the
		// cells themselves hold JProgressBar objects.
		jFunctionTable.setModel(new ProgressTableModel(_columnNames,
				new Class[] {String.class, TableProgressBar.class, Integer.class}));
		jFunctionTable.setDefaultRenderer(TableProgressBar.class, new TableProgressBar());
		jFunctionTable.setRowHeight(20);
		jFunctionTable.setRowSelectionAllowed(false);
		// getColumn looks columns up by their header value, so these names must match the ones
		// passed to the model.
		jFunctionTable.getColumn(_columnNames[1]).setPreferredWidth(150);
		jFunctionTable.getColumn(_columnNames[2]).setPreferredWidth(50);

		JScrollPane jFunctionScrollPane = new JScrollPane(jFunctionTable);
		jFunctionScrollPane.setPreferredSize(new Dimension(374, 170));
		getContentPane().add(jFunctionScrollPane, BorderLayout.CENTER);
		pack();
	}

	public String getModuleName()
	{
		return _moduleName;
	}

	/**
	 * One row per FnData, in the order of fnData. A moduleTicks of -1 means the module has no
	 * function data, and the table is left empty.
	 */
	public void setFunctionData(Vector fnData, int moduleTicks)
	{
		DefaultTableModel dtm = (DefaultTableModel) jFunctionTable.getModel();
		// -1 gives an empty table. Any other moduleTicks gives one row per function and is the
		// divisor for every row's percent.
		int rowsNeeded = (moduleTicks == -1) ? 0 : fnData.size();

		// Rows are only added or cut when the count changes, so rows that stay keep their progress
		// bars for reuse below.
		if (dtm.getRowCount() != rowsNeeded)
		{
			dtm.setNumRows(rowsNeeded);
		}

		for (int row = 0; row < rowsNeeded; row++)
		{
			FnData fn = (FnData) fnData.elementAt(row);
			dtm.setValueAt(fn.getName(), row, 0);

			// A row just added by setNumRows holds null here; only such rows get a new bar from
			// the action.
			JProgressBar jpb = (JProgressBar) dtm.getValueAt(row, 1);
			if (jpb == null)
			{
				jpb = _action.createProgressBar();
			}
			// Multiplying before dividing keeps small shares: 3 of 8 ticks gives 300 / 8 = 37,
			// truncated, not 0.
			jpb.setValue((fn.getTicks() * 100) / moduleTicks);
			dtm.setValueAt(jpb, row, 1);
			dtm.setValueAt(new Integer(fn.getTicks()), row, 2);
		}
	}
}

/*
 * Turns a single click on a table heading into a sort: the click's x position picks the view
 * column, which is converted to its model column, handed to the action as the sort column, before
 * the UI is refreshed.
 */
package com.zenmevia.hawk.profiler.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * This class handles mouse clicks on the columns of the main data table.
 */

class TableHeadingMouseAdapter extends MouseAdapter
{
	ProfilerAction _action;
	JTable      _table;

	public TableHeadingMouseAdapter(ProfilerAction action, JTable table)
	{
		_action = action;
		_table = table;
	}

	public void mouseClicked(MouseEvent e)
	{
		TableColumnModel colModel = _table.getColumnModel();
		int columnNum = colModel.getColumnIndexAtX(e.getX());
		int modelIndex = _table.convertColumnIndexToModel(columnNum);

		// Only the first click of a sequence sorts, so a double click does not sort twice.
		if (e.getClickCount() == 1)
		{
			_action.setSortColumn(modelIndex);
			_action.updateUI();
		}
	}
}

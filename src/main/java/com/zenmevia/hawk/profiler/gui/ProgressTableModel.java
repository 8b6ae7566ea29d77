package com.zenmevia.hawk.profiler.gui;

import javax.swing.table.DefaultTableModel;

/**
 * This class handles the table model for the progress screen
 */

class ProgressTableModel extends DefaultTableModel
{
	protected Class _columnClass[];

	public ProgressTableModel(String columnNames[], Class columnClass[])
	{
		// The model starts with one empty row.
		super(columnNames, 1);
		_columnClass = columnClass;
	}

	public Class getColumnClass(int column)
	{
		// The caller's array must have an entry for every column index the table asks about.
		return _columnClass[column];
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}

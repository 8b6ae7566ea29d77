package com.zenmevia.hawk.profiler.gui;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * This is the TableProgressBar class used in the OS-9 profiler application. It is a
 * progressbar instance to serve as a TableCellRenderer in a JTable.
 */

public class TableProgressBar extends JProgressBar implements TableCellRenderer
{
	public TableProgressBar()
	{
		// The empty border lets the bar fill the whole cell.
		setBorder(new EmptyBorder(0,0,0,0));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A non-null cell value must itself be a Component, which is then returned as the
		// renderer. Any other type throws ClassCastException. A null value renders with this bar.
		return value != null ? (Component)value : this;
	}
}

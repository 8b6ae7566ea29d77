package com.zenmevia.hawk.profiler.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellRenderer;

/**
 * This is the TableToggleButton extension for the OS-9 profiler application, and will work with JTable to implement a toggle
 * button as a TableCellRenderer
 */

public class TableToggleButton extends JToggleButton implements TableCellRenderer
{
	public TableToggleButton(String label)
	{
		super(label);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A non-null cell value must itself be a Component, which is then returned as the
		// renderer. Any other type throws ClassCastException. A null value renders with this
		// button.
		return value != null ? (Component)value : this;
	}
}

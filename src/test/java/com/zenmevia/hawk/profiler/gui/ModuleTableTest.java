/*
 * Fills a frame's Module Data table from data set straight into it and checks its row order, the
 * heading clicks that re-sort it, the Show All Modules toggle and Clear Data, each through the
 * events a user would cause.
 */
package com.zenmevia.hawk.profiler.gui;

import static com.zenmevia.hawk.profiler.Fixtures.IDLE;
import static org.junit.Assert.assertEquals;

import com.zenmevia.hawk.profiler.Fixtures;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;

/**
 * The Module Data table: its rows, the heading sort, Show All Modules and Clear Data.
 */
public class ModuleTableTest
{
	ProfilerFrame _frame = new ProfilerFrame(null);
	ProfilerAction _action = _frame._action;

	@After
	public void tearDown()
	{
		_frame.dispose();
	}

	void profile()
	{
		((JTabbedPane) GuiDriver.find(_frame.getContentPane(), JTabbedPane.class, null)).setSelectedIndex(1);
		_action._profData.setModules(Fixtures.modules(new Object[][] {
			{"kernel", 0x1000, 0x2000}, {"shell", 0x3000, 0x3800}, {"sysgo", 0x4000, 0x4100}}));
		// kernel gets 0x1004 and 0x1ffc, shell 0x3004, 0x37ff, 0x3000 and 0x3010, while 0x3800 and
		// 0x9000 count as unknown: 2, 4 and 2, with 2 idle, of 10.
		_action._profData.setPCData(Fixtures.pcData(new int[] {
			0x1004, 0x3004, 0x37ff, 0x3000, 0x1ffc, 0x3800, 0x9000, IDLE, IDLE, 0x3010}));   // 0x3800 ends shell
		_action.updateUI();
	}

	void clickHeading(int col)
	{
		JTableHeader header = _frame.getModuleDataTable().getTableHeader();
		Rectangle r = header.getHeaderRect(col);
		// A single click five pixels inside the heading's rectangle, sent straight to the header.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
	}

	void menu(String name, String item)
	{
		for (int m = 0; m < _frame.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = _frame.getJMenuBar().getMenu(m);
			// getItem gives null for entries that are not menu items, such as separators, hence
			// the null check below.
			for (int i = 0; name.equals(menu.getText()) && i < menu.getItemCount(); i++)
			{
				JMenuItem mi = menu.getItem(i);
				if (mi != null && item.equals(mi.getText()))
				{
					mi.doClick();
				}
			}
		}
	}

	@Test
	public void rowsSortByTheClickedHeading()
	{
		profile();
		// Rows start sorted by ticks, most first; Unknown, Idle and Total stay last in both orders
		// checked here.
		assertEquals("shell 40 4, kernel 20 2, Unknown 20 2, Idle 20 2, Total - 10",
				GuiDriver.rows(_frame.getModuleDataTable()));

		// Column 0 sorts by name; clicking column 2 brings back the order by ticks.
		clickHeading(0);
		assertEquals("kernel 20 2, shell 40 4, Unknown 20 2, Idle 20 2, Total - 10",
				GuiDriver.rows(_frame.getModuleDataTable()));

		clickHeading(2);
		assertEquals("shell 40 4, kernel 20 2, Unknown 20 2, Idle 20 2, Total - 10",
				GuiDriver.rows(_frame.getModuleDataTable()));
	}

	@Test
	public void showAllModulesShowsOrHidesModulesWithoutTicks()
	{
		profile();
		// The item toggles: the first click adds sysgo with 0 ticks, the second takes it away.
		menu("Options", "Show All Modules");
		assertEquals("shell 40 4, kernel 20 2, sysgo 0 0, Unknown 20 2, Idle 20 2, Total - 10",
				GuiDriver.rows(_frame.getModuleDataTable()));

		menu("Options", "Show All Modules");
		assertEquals("shell 40 4, kernel 20 2, Unknown 20 2, Idle 20 2, Total - 10",
				GuiDriver.rows(_frame.getModuleDataTable()));
	}

	@Test
	public void clearDataZeroesTheCountsAndKeepsTheFunctionTables()
	{
		profile();
		Vector fns = new Vector();
		fns.addElement(new com.zenmevia.hawk.profiler.FnData("k", 0x0, 0x1000, 0));
		// Symbols are set for kernel so that Clear Data can be seen to keep its function table.
		_action._profData.setFunctionSymbols(fns, "kernel");
		_action.setShowModules(true);

		menu("Action", "Clear Data");

		// With every count zero the Unknown and Idle rows are gone, while Show All Modules keeps
		// all three modules.
		assertEquals("kernel 0 0, shell 0 0, sysgo 0 0, Total - 0", GuiDriver.rows(_frame.getModuleDataTable()));
		assertEquals(0, _action._profData.getFnData(new Vector(), "kernel", 1));
		// shell never had symbols, so -1 still tells it apart from kernel's cleared 0.
		assertEquals(-1, _action._profData.getFnData(new Vector(), "shell", 1));
	}
}

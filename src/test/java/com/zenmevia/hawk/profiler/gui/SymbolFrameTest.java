/*
 * Checks that the f(x) cell of a module row opens a frame listing that module's functions with
 * percent and sample count. The function data comes from a .stb file found on the action's symbol
 * path, plus modules and pc samples set directly into the profile data. Each test reads the
 * frame's table back as text.
 */
package com.zenmevia.hawk.profiler.gui;

import static com.zenmevia.hawk.profiler.Fixtures.IDLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenmevia.hawk.profiler.Fixtures;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A module's f(x) button opens its functions from the module's symbol file.
 */
public class SymbolFrameTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	ProfilerFrame _frame = new ProfilerFrame(null);
	ProfilerAction _action = _frame._action;

	/**
	 * Symbol frames are closed before the main frame is disposed, so no window from one test stays
	 * open into the next.
	 */
	@After
	public void tearDown()
	{
		_action.removeAllSymbolFrames();
		_frame.dispose();
	}

	/** Clicks the cell as the user does. */
	static void click(ProfilerFrame frame, int row, int col)
	{
		JTable table = frame.getModuleDataTable();
		// The event is aimed at the centre of the cell, as a real click would be, so the table
		// resolves it to this row and column.
		Rectangle r = table.getCellRect(row, col, true);
		frame.jModuleDataTableMouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0,
				r.x + r.width / 2, r.y + r.height / 2, 1, false));
	}

	@Test
	public void fxButtonOpensTheFunctionsOfTheModuleAndClosingUnchecksIt() throws Exception
	{
		Fixtures.stb(new File(_tmp.getRoot(), "kernel.stb"), false, 0, new Object[][] {
			{"main", 0x0, 4}, {"init", 0x200, 4}, {"data", 0x300, 1}, {"loop", 0x800, 4}, {"etext", 0x1000, 0}});
		_action._stbPaths.addElement(_tmp.getRoot().getPath());
		_action._profData.setModules(Fixtures.modules(new Object[][] {
			{"kernel", 0x1000, 0x2000}, {"shell", 0x3000, 0x3800}}));
		// Six samples fall in kernel: offsets 0x0, 0x10 and 0x10 in main, 0x800 and 0xf00 in loop,
		// and 0x234 in init; the shell sample and IDLE are not counted for kernel.
		_action._profData.setPCData(Fixtures.pcData(new int[] {
			0x1000, 0x1010, 0x1f00, 0x1800, 0x1234, 0x1010, 0x3004, IDLE}));
		_action.updateTable();

		click(_frame, 0, 3);

		assertEquals(1, _action._symbolFrameList.size());
		SymbolFrame sf = (SymbolFrame) _action._symbolFrameList.elementAt(0);
		assertTrue(sf.isShowing());
		assertTrue(sf.getTitle().indexOf("kernel") != -1);
		// Percents are of the module's six samples, truncated: 3/6 gives 50, 2/6 gives 33, 1/6
		// gives 16, and data has no samples so it shows no row.
		assertEquals("main 50 3, loop 33 2, init 16 1", GuiDriver.rows(GuiDriver.table(sf.getContentPane())));
		TableToggleButton button = (TableToggleButton) _frame.getModuleDataTable().getValueAt(0, 3);
		assertTrue(button.isSelected());

		// while profiling, every update brings the new counts
		_action._profData.setPCData(Fixtures.pcData(new int[] {0x1234, 0x1234, 0x1234}));
		_action.updateUI();
		// Counts add to the earlier ones: init has 1+3 = 4, so of 9 samples init is 44, main 33
		// and loop 22.
		assertEquals("init 44 4, main 33 3, loop 22 2", GuiDriver.rows(GuiDriver.table(sf.getContentPane())));

		sf.dispatchEvent(new WindowEvent(sf, WindowEvent.WINDOW_CLOSING));

		assertEquals(0, _action._symbolFrameList.size());
		assertFalse(sf.isDisplayable());
		assertFalse(button.isSelected());
	}

	@Test
	public void aModuleWithoutFunctionDataShowsNoRows() throws Exception
	{
		Fixtures.stb(new File(_tmp.getRoot(), "shell.stb"), false, 0, new Object[][] {{"sh", 0x0, 4}, {"end", 0x800, 0}});
		_action._stbPaths.addElement(_tmp.getRoot().getPath());
		_action._profData.setModules(Fixtures.modules(new Object[][] {{"shell", 0x3000, 0x3800}}));
		_action._profData.setPCData(Fixtures.pcData(new int[] {0x3004}));
		assertTrue(_action.displaySymbolData("shell", true));
		SymbolFrame sf = (SymbolFrame) _action._symbolFrameList.elementAt(0);
		assertEquals("sh 100 1", GuiDriver.rows(GuiDriver.table(sf.getContentPane())));

		// modules replaced by ones without symbols, as a restore does
		_action._profData.setModules(Fixtures.modules(new Object[][] {{"shell", 0x3000, 0x3800}}));
		_action.updateUI();
		// The new module objects carry no function data, so the frame, which is still open, shows
		// no rows after the update.
		assertEquals("", GuiDriver.rows(GuiDriver.table(sf.getContentPane())));
	}
}

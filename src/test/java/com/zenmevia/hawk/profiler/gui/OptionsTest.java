/*
 * Checks the port dialog under Options, whose entry may be hex or decimal and whose bad entry
 * keeps the old port, and that doProperties(true) writes the settings to a file which
 * doProperties(false) reads into a second frame.
 */
package com.zenmevia.hawk.profiler.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Options > Port Number, and the settings kept in prof.properties.
 */
public class OptionsTest
{
	static final String PORT_DIALOG = "Select The OS-9 Profiler Port Number";

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	ProfilerFrame _frame = new ProfilerFrame(null);
	ProfilerAction _action = _frame._action;

	@After
	public void tearDown()
	{
		_frame.dispose();
	}

	@Test
	public void portTakesHexOrDecimalAndABadEntryKeepsTheOldPort() throws Exception
	{
		// Enter in the field takes the entry as OK does
		GuiDriver.answer(PORT_DIALOG, " 0X3501 ", "Enter");
		_action.selectPort();
		assertEquals(0x3501, _action._portNum);
		assertEquals("0x3501", _action._portStr);

		GuiDriver.answer(PORT_DIALOG, "8000", "OK");
		_action.selectPort();
		assertEquals(8000, _action._portNum);

		GuiDriver.answer(PORT_DIALOG, "80OO", "OK");
		// Both drivers are started before selectPort, since each waits for its own dialog title
		// while the call blocks.
		GuiDriver error = GuiDriver.answer("Error Message:", null, "OK");
		_action.selectPort();
		// message() joins the driver first, so the error text is read only once it was answered.
		assertTrue(error.message().indexOf("Can not convert the input into port number") != -1);
		assertEquals(8000, _action._portNum);
		assertEquals("8000", _action._portStr);

		// the error closed by its close box keeps the old port too
		GuiDriver.answer(PORT_DIALOG, "0x", "OK");
		error = GuiDriver.answer("Error Message:", null, null);
		_action.selectPort();
		// Joined so that the error dialog is gone before the port is checked.
		error.join();
		assertEquals(8000, _action._portNum);
		assertEquals("8000", _action._portStr);
	}

	@Test
	public void settingsSavedAreLoadedBack()
	{
		String file = new File(_tmp.getRoot(), "prof.properties").getPath();
		Vector paths = new Vector();
		paths.addElement("/syms/one");
		paths.addElement("/syms/two");
		_action._stbPaths = paths;
		_action._lastDirectory = "/syms/two";
		_action._sampleRate = 3000;
		_action._portNum = 0x3501;
		_action._portStr = "0x3501";
		_action.setShowModules(true);
		_action._targetName = "target1";
		// without its window the place is not answered back by the window system
		_frame.dispose();
		_frame.setLocation(30, 40);
		// The size the frame saves comes back at load as the tabbed pane's preferred size, checked
		// at the end.
		Dimension size = new Dimension(_frame.getSaveWidth(), _frame.getSaveHeight());
		_action._propertiesFile = file;
		// true writes the settings to _propertiesFile; the second frame reads them back with
		// false.
		_action.doProperties(true);

		ProfilerFrame other = new ProfilerFrame(null);
		try
		{
			// Disposed for the same reason as the first frame, so its loaded place reads back
			// through getX and getY.
			other.dispose();
			other._action._propertiesFile = file;
			other._action.doProperties(false);

			assertEquals(paths, other._action._stbPaths);
			assertEquals("/syms/two", other._action._lastDirectory);
			assertEquals(3000, other._action.getSampleRate());
			assertEquals(0x3501, other._action._portNum);
			assertTrue(other._action.showAllModules());
			assertEquals("target1", other._action._targetName);
			assertEquals(30, other.getX());
			assertEquals(40, other.getY());
			assertEquals(size, GuiDriver.find(other.getContentPane(), JTabbedPane.class, null).getPreferredSize());
		}
		finally
		{
			// Disposed again in finally so that a failed assertion leaves no window open.
			other.dispose();
		}
	}
}

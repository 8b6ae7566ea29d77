/*
 * Builds a frame holding a small profile set straight into its data and checks the File menu on
 * it: a file written by Save... and read by Restore... into a second frame must give the same
 * module rows and function ticks, and Save as Text... must write the expected report. Each file
 * dialog is answered by a GuiDriver thread started before the call that shows it.
 */
package com.zenmevia.hawk.profiler.gui;

import static com.zenmevia.hawk.profiler.Fixtures.IDLE;
import static org.junit.Assert.assertEquals;

import com.zenmevia.hawk.profiler.FnData;
import com.zenmevia.hawk.profiler.Fixtures;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File menu: Save..., Restore... and Save as Text... of a profile.
 */
public class FileMenuTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	ProfilerFrame _frame = profiled();
	ProfilerFrame _other;

	/** kernel with two functions, shell, sysgo without ticks, and idle and unknown ticks. */
	static ProfilerFrame profiled()
	{
		ProfilerFrame frame = new ProfilerFrame(null);
		((JTabbedPane) GuiDriver.find(frame.getContentPane(), JTabbedPane.class, null)).setSelectedIndex(1);
		frame._action._profData.setModules(Fixtures.modules(new Object[][] {
			{"kernel", 0x1000, 0x2000}, {"shell", 0x3000, 0x3800}, {"sysgo", 0x4000, 0x4100}}));
		Vector fns = new Vector();
		// Function bounds are offsets from the module's begin: with kernel at 0x1000, a covers
		// 0x1000 up to 0x1010.
		fns.addElement(new FnData("a", 0x0, 0x10, 0));
		fns.addElement(new FnData("b", 0x10, 0x20, 0));
		frame._action._profData.setFunctionSymbols(fns, "kernel");
		// kernel gets 0x1004 twice, 0x1008 and 0x1014 (a=3, b=1), shell gets 0x3004 and 0x3000,
		// 0x9000 is unknown and three are idle: 10 ticks.
		frame._action._profData.setPCData(Fixtures.pcData(new int[] {
			0x1004, 0x3004, 0x1004, 0x1014, 0x3000, 0x1008, 0x9000, IDLE, IDLE, IDLE}));
		frame._action.updateUI();
		return frame;
	}

	@After
	public void tearDown()
	{
		_frame.dispose();
		if (_other != null)
		{
			_other.dispose();
		}
	}

	static String functions(ProfilerAction action, String module)
	{
		Vector v = new Vector();
		// The returned count leads the string; for kernel it is the module's 4 ticks.
		int ticks = action._profData.getFnData(v, module, 1);
		StringBuffer b = new StringBuffer(module + " " + ticks + ":");
		for (int i = 0; i < v.size(); i++)
		{
			b.append(' ').append(((FnData) v.elementAt(i)).getName()).append('=')
				.append(((FnData) v.elementAt(i)).getTicks());
		}
		return b.toString();
	}

	@Test
	public void restoreGivesBackWhatSaveWrote() throws Exception
	{
		String file = new File(_tmp.getRoot(), "profile.ini").getPath();
		// Makes sysgo, with no ticks, appear in the rows, so Restore must bring back an empty
		// module too.
		_frame._action.setShowModules(true);
		_frame._action.updateUI();
		String rows = GuiDriver.rows(_frame.getModuleDataTable());
		assertEquals("kernel 40 4, shell 20 2, sysgo 0 0, Unknown 10 1, Idle 30 3, Total - 10", rows);

		GuiDriver.answer("Save Profile Data", file, null);
		_frame._action.saveini();

		_other = new ProfilerFrame(null);
		_other._action.setShowModules(true);
		((JTabbedPane) GuiDriver.find(_other.getContentPane(), JTabbedPane.class, null)).setSelectedIndex(1);
		GuiDriver.answer("Restore Profile Data from File", file, null);
		// The second frame starts with no data, so its table and function data come from the file
		// alone.
		_other._action.restore();

		assertEquals(rows, GuiDriver.rows(_other.getModuleDataTable()));
		assertEquals("kernel 4: a=3 b=1", functions(_other._action, "kernel"));
		// shell has no symbols, so the two frames are compared with each other instead of with a
		// literal.
		assertEquals(functions(_frame._action, "shell"), functions(_other._action, "shell"));
	}

	@Test
	public void textReportHoldsSummaryDetailsAndModulesWithoutTicks() throws Exception
	{
		File file = new File(_tmp.getRoot(), "profile.txt");
		GuiDriver.answer("Save Profile Data to Text File", file.getPath(), null);
		_frame._action.save();

		// Read from the first "Module " on, so only the summary and what follows are compared.
		String report = new String(Files.readAllBytes(file.toPath()));
		String nl = System.getProperty("line.separator");
		// Percents are ticks over the total with one decimal: kernel's 4 of 10 is 40.0% and a's 3
		// of kernel's 4 is 75.0%; sysgo, with no ticks, is listed only at the end.
		assertEquals(String.join(nl,
			"Module                   Ticks  Percent",
			"------                   -----  -------",
			"kernel                       4    40.0%",
			"shell                        2    20.0%",
			"",
			"Idle                         3    30.0%",
			"Unknown                      1    10.0%",
			"Total                       10",
			"",
			"",
			"Detailed Information for Module 'kernel'",
			"",
			"Function                           Ticks  Percent",
			"--------                           -----  -------",
			"a                                      3    75.0%",
			"b                                      1    25.0%",
			"",
			"",
			"Detailed Information for Module 'shell'",
			"<No Symbol File>",
			"",
			"",
			"Modules with no ticks",
			"---------------------",
			"sysgo",
			""), report.substring(report.indexOf("Module ")));
	}
}

/*
 * Runs IniFile as its own program in a child JVM and compares what it prints: each section name
 * followed by its indented "key = value" pairs, or a usage line when no file is given.
 */
package com.zenmevia.hawk.profiler;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IniFile's command line, run as a user runs it.
 */
public class IniFileTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	static String run(String[] args) throws Exception
	{
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = new File(IniFile.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		cmd[3] = "com.zenmevia.hawk.profiler.IniFile";
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		// All output is read before waitFor, since a child blocked on a full pipe would never
		// exit; stderr is merged in so the usage message is captured wherever IniFile writes it.
		String out = new String(in.readAllBytes());
		p.waitFor();
		return out.replace(System.getProperty("line.separator"), "\n");
	}

	@Test
	public void printsEachSectionWithItsPairs() throws Exception
	{
		File ini = new File(_tmp.getRoot(), "profile.ini");
		FileWriter w = new FileWriter(ini);
		// The expected output drops the pair before any section, the ';' lines and the empty
		// value, and splits "function0=a=b" at its first '='.
		w.write("lost=before any section\n;INI File\n[kernel]\n  ticks=4\n;note=not a value\n"
				+ "functions=1\nfunction0=a=b\nempty=\n[Idle]\nticks=3\n");
		w.close();

		assertEquals("kernel\n  ticks = 4\n  functions = 1\n  function0 = a=b\nIdle\n  ticks = 3\n",
				run(new String[] {ini.getPath()}));
	}

	@Test
	public void withoutAFileItPrintsItsUsage() throws Exception
	{
		assertEquals("IniFile <filename>\n", run(new String[0]));
	}
}

/*
 * Writes symbol modules with Fixtures.stb into a temporary folder and reads them back through
 * SymbolParser.getFunctionInfo, rendering each function as "name begin-end" in hex. Both byte
 * layouts are checked, and each broken file must raise an IOException with its own message.
 */
package com.zenmevia.hawk.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The symbol files that the f(x) button reads.
 */
public class SymbolParserTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Only the type 4 entries come back as functions, and each ends where the next symbol begins,
	 * whatever that symbol's type: init runs from 0x200 to 0x300, where table starts, and loop
	 * ends at etext's 0x1000.
	 */
	static final Object[][] SYMBOLS = {
		{"main", 0x0, 4}, {"init", 0x200, 4}, {"table", 0x300, 1}, {"loop", 0x800, 4}, {"etext", 0x1000, 0}};

	static String parse(File file) throws IOException
	{
		Vector fns = new SymbolParser().getFunctionInfo(file.getPath(), 0);
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < fns.size(); i++)
		{
			FnData fn = (FnData) fns.elementAt(i);
			b.append(fn.getName()).append(' ').append(Integer.toHexString(fn.getBeginAddr()))
				.append('-').append(Integer.toHexString(fn.getEndAddr())).append(i + 1 < fns.size() ? ", " : "");
		}
		return b.toString();
	}

	@Test
	public void readsThe68kLayout() throws IOException
	{
		File f = Fixtures.stb(new File(_tmp.getRoot(), "kernel.stb"), false, 0, SYMBOLS);
		assertEquals("main 0-200, init 200-300, loop 800-1000", parse(f));
	}

	@Test
	public void readsAByteSwappedLayoutWithItsCodeBias() throws IOException
	{
		File f = Fixtures.stb(new File(_tmp.getRoot(), "kernel.stb"), true, 0x40, SYMBOLS);
		// The bias 0x40 is added to both ends of every function: main becomes 0x40 to 0x200 + 0x40
		// = 0x240.
		assertEquals("main 40-240, init 240-340, loop 840-1040", parse(f));
	}

	static void assertRefused(File file, String message)
	{
		try
		{
			parse(file);
			// Reached only when parsing succeeded, which for these files is itself the failure.
			fail("parsed " + file);
		}
		catch (IOException e)
		{
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void eachBadFileHasItsOwnMessage() throws IOException
	{
		File missing = new File(_tmp.getRoot(), "missing.stb");
		assertRefused(missing, missing.getPath() + " not found");

		File shortFile = new File(_tmp.getRoot(), "short.stb");
		FileOutputStream out = new FileOutputStream(shortFile);
		// Only the 68K sync bytes and two zeros, too short to hold the symbol start at 0x1c.
		out.write(new byte[] {0x4a, (byte) 0xfc, 0, 0});
		out.close();
		assertRefused(shortFile, "Not an OS-9 Module");

		byte[] data = java.nio.file.Files.readAllBytes(
				Fixtures.stb(new File(_tmp.getRoot(), "sync.stb"), false, 0, SYMBOLS).toPath());
		// Breaks the sync word while the rest of a valid 68K module stays intact.
		data[0] = 0x12;
		out = new FileOutputStream(new File(_tmp.getRoot(), "sync.stb"));
		out.write(data);
		out.close();
		assertRefused(new File(_tmp.getRoot(), "sync.stb"), "Not an OS-9 Symbol Module");

		Object[][] one = {{"main", 0x0, 4}};
		data = java.nio.file.Files.readAllBytes(
				Fixtures.stb(new File(_tmp.getRoot(), "corrupt.stb"), false, 0, one).toPath());
		// The count is a big-endian int at symStart + 10, so its low byte sits at 0x30 + 0xd.
		data[0x30 + 0xd] = 100;   // 100 entries where the file holds one
		out = new FileOutputStream(new File(_tmp.getRoot(), "corrupt.stb"));
		out.write(data);
		out.close();
		assertRefused(new File(_tmp.getRoot(), "corrupt.stb"), "Corrupt Symbol File");
	}
}

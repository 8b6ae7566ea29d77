package com.zenmevia.hawk.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules that function ticks rest on.
 */
public class ModuleTest
{
	/**
	 * Offsets from the module's begin, half-open, with a gap from 0x10 past b's end to c's start.
	 */
	static Vector functions()
	{
		Vector fns = new Vector();
		fns.addElement(new FnData("a", 0x0, 0x10, 0));
		fns.addElement(new FnData("b", 0x10, 0x20, 0));
		fns.addElement(new FnData("c", 0x30, 0x40, 0));
		return fns;
	}

	static String ticks(Module m)
	{
		Vector out = new Vector();
		// true only when the module holds function data.
		assertTrue(m.getFnData(out, ProfileData.SORT_BY_NAME));
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < out.size(); i++)
		{
			FnData fn = (FnData) out.elementAt(i);
			b.append(fn.getName()).append('=').append(fn.getTicks()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void addressesBufferedBeforeTheSymbolsLoadAreCountedOnceThen()
	{
		Module m = new Module("kernel", 0x1000, 0x2000, 0);
		// Before setFnData these count in the module's ticks and are kept back, then given to
		// functions once symbols arrive.
		m.updateData(0x1004);
		m.updateData(0x1004);
		m.updateData(0x1031);
		assertEquals(3, m.getTicks());

		// The three kept addresses go to a (0x1004 twice) and c (0x1031).
		m.setFnData(functions());
		m.updateData(0x1014);

		assertEquals(4, m.getTicks());
		assertEquals("a=2 b=1 c=1", ticks(m));
	}

	@Test
	public void functionRangesAreHalfOpen()
	{
		Module m = new Module("kernel", 0x1000, 0x2000, 0);
		m.setFnData(functions());
		m.updateData(0x100f);   // last address of a
		m.updateData(0x1010);   // end of a is the start of b
		m.updateData(0x1020);   // end of b, in the gap before c
		m.updateData(0x1040);   // end of c, the last function

		// All four count for the module, but 0x1020 and 0x1040 fall in no function.
		assertEquals(4, m.getTicks());
		assertEquals("a=1 b=1", ticks(m));
	}
}

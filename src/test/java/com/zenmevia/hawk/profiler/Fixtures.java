package com.zenmevia.hawk.profiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/**
 * Test data as the profiler gets it: modules, pc samples as the daemon's 'd' block holds them,
 * and OS-9 symbol modules as SymbolParser reads them.
 */
public class Fixtures
{
	/**
	 * Written as pc 0 with the idle flag set to 1.
	 */
	public static final int IDLE = -1;

	/** Modules from name, begin and end triples. */
	public static Vector modules(Object[][] m)
	{
		Vector v = new Vector();
		for (int i = 0; i < m.length; i++)
		{
			v.addElement(new Module((String) m[i][0], ((Integer) m[i][1]).intValue(),
					((Integer) m[i][2]).intValue(), 0));
		}
		return v;
	}

	/** A 'd' block's samples: each pc with its idle flag, IDLE standing for an idle tick. */
	public static PCDataBuffer pcData(int[] pcs)
	{
		PCDataBuffer b = new PCDataBuffer();
		// Each sample is 8 bytes: the pc, then the idle flag, both as big-endian ints
		// (ByteBuffer's default order).
		ByteBuffer bb = ByteBuffer.allocate(8 * pcs.length);
		for (int i = 0; i < pcs.length; i++)
		{
			bb.putInt(pcs[i] == IDLE ? 0 : pcs[i]).putInt(pcs[i] == IDLE ? 1 : 0);
		}
		b.data = bb.array();
		// n counts bytes, not samples: 10 samples give 80.
		b.n = b.data.length;
		return b;
	}

	/**
	 * Writes a symbol module: the 68K layout (sync 0x4afc, symbol start at 0x1c, big-endian), or
	 * the byte-swapped x86 one (sync 0xfc4a, symbol start at 0x20 and code bias at 0x48). The
	 * symbols are name, address and type triples; type 4 is code.
	 */
	public static File stb(File file, boolean swapped, int bias, Object[][] symbols) throws IOException
	{
		// Layout past the header: 14 bytes from symStart to the table, 10-byte entries, then the
		// nul-terminated names.
		int symStart = swapped ? 0x4c : 0x30;
		int table = symStart + 14;
		int names = table + 10 * symbols.length;
		// 32 bytes are allowed for each name, so a name may be at most 31 bytes long with its nul.
		ByteBuffer bb = ByteBuffer.allocate(names + 32 * symbols.length);
		bb.order(swapped ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		// Sync bytes are put one at a time, so the byte order set above does not change them.
		bb.put(0, (byte) (swapped ? 0xfc : 0x4a)).put(1, (byte) (swapped ? 0x4a : 0xfc));
		bb.putInt(swapped ? 0x20 : 0x1c, symStart);
		if (swapped)
		{
			bb.putInt(0x48, bias);
		}
		// The table offset and the entry count are ints at symStart + 6 and symStart + 10.
		bb.putInt(symStart + 6, table).putInt(symStart + 10, symbols.length);
		bb.position(names);
		for (int i = 0; i < symbols.length; i++)
		{
			int entry = table + 10 * i;
			bb.putInt(entry, ((Integer) symbols[i][1]).intValue());
			bb.putShort(entry + 4, ((Integer) symbols[i][2]).shortValue());
			// An entry's name offset counts from the start of the file.
			bb.putInt(entry + 6, bb.position());
			bb.put(((String) symbols[i][0]).getBytes()).put((byte) 0);
		}
		FileOutputStream out = new FileOutputStream(file);
		// Only up to the end of the last name is written, so the unused name space is not part of
		// the file.
		out.write(bb.array(), 0, bb.position());
		out.close();
		return file;
	}
}

package com.zenmevia.hawk.profiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * This class uses a file parser to get the function information from the
 * symbol file. The function information includes function name, start and
 * end address for every function in the file.
 * Supported formats are OS-9 for 68K, PPC, x86, ARM, SH, SH4, SPARC and MIPS.
 */

public class SymbolParser
{
	protected int		_bias = 0;
	/**
	 * Holds the 48-byte module header, then is reused for the second header read in findDataStart.
	 */
	protected byte[]	_buff = new byte[MIN_MODULE_SIZE];
	protected boolean	_byteSwap;
	protected int		_symStart;

	protected static final int	MIN_MODULE_SIZE = 48;
	protected static final int	SYNC_68K	= 0x4afc;
	protected static final int	SYNC_PPC	= 0xf00d;
	protected static final int	SYNC_386	= 0xfc4a;
	protected static final int	SYNC_ARM	= 0x6aff;
	protected static final int	SYNC_SH		= 0x09a9;
	protected static final int	SYNC_SH4	= 0x0591;
	protected static final int	SYNC_SPARC	= 0x812a;
	protected static final int	SYNC_MIPS	= 0x4dad;

	protected static int	_68K_SYM_OFFSET = 0x1c;
	protected static int	OS9_SYM_OFFSET = 0x20;
	protected static int	OS9_CBIAS_OFFSET = 0x48;
	protected static int	SYM_TABLE_ENTRY_SIZE = 10;
	protected static int	SYM_TYPE_CODE = 0x4;



	/**
	 * Read in the specified OS-9 file and get the address of the
	 * program symbols.
	 * @param filename file to read in
	 * @return byte array containing the program symbols
	 */

	protected byte[] readInFile(String filename)
		throws FileNotFoundException, IOException
	{
		byte[] syms;
		File modFile = new File(filename);
		long module_size = modFile.length();
		FileInputStream file;

		// A missing file has length 0, so it is only told apart from a too-short file inside this
		// branch.
		if (module_size < MIN_MODULE_SIZE)
		{
			if (modFile.exists() == false)
			{
				throw new FileNotFoundException(filename + " not found");
			}

			throw new IOException("Not an OS-9 Module");
		}

		file = new FileInputStream(modFile);
		try
		{
			_symStart = findDataStart(file);

			// findDataStart leaves the stream at _symStart, so syms runs from there to end of
			// file, and a file offset minus _symStart gives an index into syms.
			module_size -= _symStart;
			syms = new byte[(int)module_size];
			// A single read that returns fewer bytes than the rest of the file counts as
			// truncation.
			if (file.read(syms) != syms.length)
			{
				throw new IOException("Unexpected EOF");
			}
		}
		finally
		{
			file.close();
		}

		return syms;
	}



	/**
	 * Find the address of the program symbols. The value is read from the
	 * module header; its location depends on the sync code.
	 * @param file input file stream
	 * @return address of the program symbols in the file.
	 */

	protected int findDataStart(FileInputStream file)
		throws IOException
	{
		int sym_start = 0;
		int bytes_read = 0;

		_byteSwap = false;
		if (file.read(_buff, 0, MIN_MODULE_SIZE) != MIN_MODULE_SIZE)
		{
			throw new IOException("File Read Error");
		}

		// The first two header bytes are taken as the sync code. For the 386 and ARM codes, later
		// multi-byte fields are read with swapped byte order.
		switch (ProfUtil.getShort(_buff, 0) & 0xffff)
		{
		case SYNC_68K:
			// 68K keeps the symbol start at a different header offset and has no code bias.
			sym_start = ProfUtil.getInt(_buff, _68K_SYM_OFFSET);
			_bias = 0;
			break;



		case SYNC_386:
		case SYNC_ARM:
			_byteSwap = true;
			// fall through

		case SYNC_SH:
		case SYNC_MIPS:
		case SYNC_PPC:
		case SYNC_SPARC:
		case SYNC_SH4:
			// the symbol start and the code bias both come from the
			// module header
			sym_start = ProfUtil.getInt(_buff, OS9_SYM_OFFSET, _byteSwap);

			// now read in to get the cbias offset
			bytes_read = OS9_CBIAS_OFFSET + 0x4 - MIN_MODULE_SIZE;
			// The reader is 48 bytes in, so this reads 0x48 + 4 - 48 = 28 more bytes and stops at
			// 76. The bias is the last 4 of them, at _buff index 24. This overwrites the header,
			// so sym_start must be read first.
			if (file.read(_buff, 0, bytes_read) != bytes_read)
			{
				throw new IOException("File Read Error");
			}
			_bias = ProfUtil.getInt(_buff, bytes_read - 0x4, _byteSwap);
			break;

		// An unknown sync code leaves sym_start at 0 and is rejected just below.
		default:
			break;
		}

		if (sym_start == 0)
		{
			throw new IOException("Not an OS-9 Symbol Module");
		}

		// make sure we are at SymStart
		bytes_read += MIN_MODULE_SIZE;
		// Skips from the bytes already consumed (48 for 68K, 76 otherwise) to sym_start. A short
		// skip is an error.
		if ((int)file.skip(sym_start - bytes_read) != sym_start - bytes_read)
		{
			throw new IOException("Unable to seek to module data start");
		}

		return sym_start;
	}


	/** @param Functions vector where parsed function infomation goes
	* @param syms array of bytes with symbol data
	* @param start index of first entry in table
	* @param end index after last entry in table
	*/

	protected void parseSymbols(Vector Functions, byte[] syms, int start, int end)
	{
		int i, type, offset;
		int fn_start;
		FnData fd = null;

		for (i = start; i < end; i += SYM_TABLE_ENTRY_SIZE)
		{
			// Each 10-byte entry holds a 4-byte address (bias added), a 2-byte type and a 4-byte
			// name offset. The name offset is a file offset, so it is rebased into syms.
			fn_start = ProfUtil.getInt(syms, i, _byteSwap) + _bias;
			type = ProfUtil.getShort(syms, i+4, _byteSwap);
			offset = ProfUtil.getInt(syms, i+6, _byteSwap) - _symStart;

			// the previous function ends where this symbol starts
			if (fd != null)
			{
				// Any entry, code or not, ends the most recent code function, and only if it is
				// still open (-1).
				if (fd.getEndAddr() == -1)
				{
					fd.setEndAddr(fn_start);
				}
			}

			if (type == SYM_TYPE_CODE)
			{
				// The name is read from at most 128 bytes at the rebased offset.
				fd = new FnData(ProfUtil.getString(syms, offset, 128), fn_start);
				Functions.addElement(fd);
			}
		}

		// set address for last function in file
		if (fd != null)
		{
			if (fd.getEndAddr() == -1)
			{
				fd.setEndAddr(end + _symStart);
			}
		}

	}



	/**
	 * Gets the function information from the specified symbol file.
	 * @param filename the name of the file to get the function information
	 *        from.
	 * @return vector containing the function info.
	 * @throws {@link IOException} when the specified file could not be read.
	 * @throws {@link FileNotFoundException} when the specified file could not
	 *                   be found.
	 */

	public Vector getFunctionInfo(String filename, int processor)
		throws FileNotFoundException, IOException
	{
		byte[] syms;
		Vector Functions = new Vector(100);

		syms = readInFile(filename);
		try
		{
			// The symbol data header gives the table start as a file offset at 0x6 and the entry
			// count at 0xa.
			int sym_start = ProfUtil.getInt(syms, 0x6, _byteSwap);
			int num_syms = ProfUtil.getInt(syms, 0xa, _byteSwap);

			// start of symbol table in symbol file
			int sym_tbl_offset = sym_start - _symStart;

			// The range is 10 bytes per entry, e.g. a count of 3 covers 30 bytes from the table
			// start.
			parseSymbols(Functions, syms,
				sym_tbl_offset,
				sym_tbl_offset + SYM_TABLE_ENTRY_SIZE * num_syms);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// Offsets or counts that point outside syms in a malformed file surface here as an
			// IOException.
			throw new IOException("Corrupt Symbol File");
		}

		return Functions;
	}
}

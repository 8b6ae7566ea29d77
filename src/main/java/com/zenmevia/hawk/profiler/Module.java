/*
 * Tracks sampled program-counter ticks for one module's address range. Addresses arrive through
 * updateData. Until a function table is installed, they are buffered in a chain of RawData blocks,
 * and setFnData later replays them into that table. getFnData returns sorted copies of the
 * functions that have ticks, and save writes either a per-function report or one summary row. The
 * methods that share the table, the buffers and the tick total are synchronized.
 */
package com.zenmevia.hawk.profiler;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

public class Module {
	
	String _name;
	int _beginAddr, _endAddr, _ticks, _crc;
	RawData _rawData;
	Vector _fnData;
	boolean _showingFnData;
	
	public Module(String name, int beginAddr, int endAddr, int crc) {
		_name = name; _beginAddr = beginAddr; _endAddr = endAddr;
		_ticks = 0; _crc = crc; 
		_rawData = null; _fnData = null; 
		_showingFnData = false;
	}
	
	public void setTicks(int ticks) { _ticks = ticks; }
     /**
      * Stores the given Vector itself, whereas setFnData stores a clone.
      */
     public void setDetailedFunctions(Vector vecLst) { _fnData = vecLst; }
	
	public String getName() { return _name; }
	public int getTicks() { return _ticks; } 
	public int getBeginAddr() { return _beginAddr; } 
	public int getEndAddr() { return _endAddr; } 
	
	/**
	 * Zeroes the module ticks and every function's ticks, and frees every buffered RawData block.
	 */
	public synchronized void clear() {
		int length = 0;
		_ticks = 0;
		if (_fnData != null)
			length = _fnData.size();
		for (int i = 0; i < length; i++) {
			FnData fdata = (FnData) _fnData.elementAt(i);
			fdata.setTicks(0);
		}

		while (_rawData != null) {
			RawData current = _rawData;
			_rawData = _rawData.getNext();
			current.freeRawData();
		}
	}

	/**
	 * The table must be sorted by begin address, as updateFnTick expects. Each replayed address
	 * goes through updateData, which adds one to _ticks, so _ticks-- keeps the total unchanged: 5
	 * buffered samples still leave 5 ticks.
	 */
	public synchronized void setFnData(Vector fnLst) {
		_fnData = (Vector) fnLst.clone();
		RawData currentData = _rawData;

		_rawData = null;
		if (_fnData == null)
			return;

		// replay the buffered raw addresses into the function table
		while (currentData != null) {
			int i = 0, size = currentData.getUsed();
			for (i = 0; i < size; i++) {
				updateData(currentData.getData(i));
				_ticks--;
			}
			RawData tmp = currentData;
			currentData = currentData.getNext();
			tmp.freeRawData();
		}
	}

	/**
	 * Leaves fnLst untouched and returns false when there is no table. Otherwise it fills fnLst
	 * with copies of the functions that have nonzero ticks, in the order given by mode.
	 */
	public synchronized boolean getFnData(Vector fnLst, int mode) {
		if (_fnData == null || fnLst == null)
			return false;
		fnLst.removeAllElements();
		for (int i = 0; i < _fnData.size(); i++) {
			FnData tmp = (FnData) _fnData.elementAt(i);
			if (tmp.getTicks() > 0) {
				FnData tmp1 = new FnData(tmp.getName(), tmp.getBeginAddr(),
						tmp.getEndAddr(), tmp.getTicks());
				fnLst.insertElementAt(tmp1, search(tmp1, fnLst, mode));
			}
		}
		return true;
	}

	/**
	 * When there is no function table, addresses are buffered as they arrive. Once
	 * RawData._numRawData reaches RAW_DATA_MAX, further addresses are counted in the module total but not
	 * kept.
	 */
	public synchronized void updateData(int addr) {
		// Function ranges are relative to the module start, so the table receives addr minus
		// _beginAddr. Buffered addresses stay absolute and are converted when they are replayed.
		_ticks++;
		if (_fnData != null)
			updateFnTick(addr - _beginAddr);
		else {
			if (_rawData == null || _rawData.full()) 
			{
				if(RawData._numRawData >= RawData.RAW_DATA_MAX)
				  return;
				else
				  _rawData = new RawData(_rawData);
			}
			_rawData.insertData(addr);
		}
	}

	/**
	 * Runs a binary search over [begin, end) ranges. With ranges [0,0x10) and [0x10,0x40), offset
	 * 0x20 first probes index 0, moves right, then hits index 1. An offset that falls in no range
	 * counts only toward the module total.
	 */
	protected void updateFnTick(int addr) {
		int start = 0, end = _fnData.size() - 1;
		int middle;

		while (start <= end) {
			middle = (start + end) >> 1;
			FnData tmp = (FnData) _fnData.elementAt(middle);

			if (addr < tmp.getBeginAddr())
				end = middle - 1;
			else if (addr < tmp.getEndAddr()) {
				tmp.incrementTicks();
				return;
			} else
				start = middle + 1;
		}
	}
	
	// SORT_BY_TICK sorts by descending ticks, anything else by name
	protected int search(FnData fnData, Vector fnLst, int mode) {
		int start = 0, end = 0, middle;
		int ticks = fnData.getTicks();
		String fname = fnData.getName();

		if (fnLst.size() == 0)
			return 0;
		else {
			end = fnLst.size() - 1;
			while (start <= end) {
				middle = (start + end) >> 1;
				FnData tmp = (FnData) fnLst.elementAt(middle);
				if (mode == ProfileData.SORT_BY_TICK) {
					int tmpt = tmp.getTicks();

					if (ticks > tmpt)
						end = middle - 1;
					else if (ticks < tmpt)
						start = middle + 1;
					else
						return middle;
				} else {
					int tmpt = fname.compareTo(tmp.getName());
					if (tmpt < 0)
						end = middle - 1;
					else if (tmpt > 0)
						start = middle + 1;
					else
						return middle;
				}
			}
		}
		return start;
	}
	
	public boolean showingFnData() { return _showingFnData; }

	public void setShowingFnData(boolean bSh) { _showingFnData = bSh; }
	
	/**
	 * Copies the scalar fields into md, leaving md with no function table and no buffered data.
	 */
	public void clone(Module md) {
		md._name = _name;
		md._beginAddr = _beginAddr; 
		md._endAddr = _endAddr;
		md._ticks = _ticks;
		md._crc = _crc;
		md._rawData = null;
		md._fnData = null;
		md._showingFnData = _showingFnData;
	}

	/**
	 * The name is padded to 20 columns and the ticks are right-aligned in 10. The percent is
	 * omitted when total is zero or less.
	 */
	public static void writeModuleInfo(BufferedWriter writer, String module, 
			                           int ticks, int total) throws IOException {
	  Double percent = null;
	  
	  if(total > 0) {
		  int per = (int)(100000.0 * ticks / total + 0.5);
		  percent = new Double(per / 1000.0);
	  }
	  
	  writer.write(module);
	  for(int j=module.length(); j<20; j++) writer.write(' ');
  	  
	  String num = Integer.toString(ticks);
	  for(int j=num.length(); j<10; j++) writer.write(' ');
	  writer.write(num);
	  
	  if(total > 0) {
	    writer.write(' '); writer.write(' ');
	  
	    String pct = percent.toString();
  	    for(int j=pct.length(); j<6; j++) writer.write(' ');
  	    writer.write(pct); writer.write('%');
	  } 
  	  writer.newLine();	  
  }
	
	/**
	 * Detailed output lists functions by descending ticks, each as a percent of this module's
	 * ticks. Summary output gives one row as a percent of total.
	 */
	public synchronized void save(BufferedWriter writer, boolean detailed, int total)
			                      throws IOException {
		Vector functions = new Vector();
		boolean hasSymbols = getFnData(functions, ProfileData.SORT_BY_TICK);

		if (detailed) {
			writer.write("Detailed Information for Module " + "'" + _name + "'");
			writer.newLine();

			if (hasSymbols) {
				writer.newLine();
				writer.write("Function                           Ticks  Percent");
				writer.newLine();
				writer.write("--------                           -----  -------");
				writer.newLine();
				for (int i = 0; i < functions.size(); i++)
					((FnData) functions.elementAt(i)).save(writer, _ticks);
			} else {
				writer.write("<No Symbol File>");
				writer.newLine();
			}
		} else
			Module.writeModuleInfo(writer, _name, _ticks, total);
	}

}

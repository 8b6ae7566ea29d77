/*
 * Holds one function's name, its address range from _beginAddr up to, but not including, _endAddr,
 * and the number of profiler ticks sampled inside that range. The end address is -1 until
 * setEndAddr is called. dump prints one record to the console, and save writes one report row
 * showing the function's share of a module's ticks.
 */
package com.zenmevia.hawk.profiler;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

public class FnData {
    protected String _name;
    protected int _beginAddr;
    protected int _ticks, _endAddr;
    protected FnData _next;
    
    public FnData(String name, int addr) {
    	_name = name; _beginAddr = addr; _ticks = 0;
    	_endAddr = -1;
    	_next = null;
    }
    
    public FnData(String name, int beginAddr, int endAddr, int ticks) {
    	_name = name; _beginAddr = beginAddr; _ticks = ticks;
       	_endAddr = endAddr; _next = null;
    }
    
    public String getName() { return _name; }
    public int getBeginAddr() { return _beginAddr; }
    public int getEndAddr() { return _endAddr; }
    public int getTicks() { return _ticks; }
    public void setTicks(int ticks) { _ticks = ticks; }
    
    public void incrementTicks() { _ticks++; }
    public void setEndAddr(int addr) { _endAddr = addr; }
    
    public void dump() { 
    	System.out.println(_name + ":" + "  0x" + 
                           Integer.toHexString(_beginAddr) + 
        				   " to 0x" + Integer.toHexString(_endAddr) + 
                           
        				   ",  ticks" + " = " + _ticks); 
    }
    
  public static void dumpList(Vector list) {
    int length = list.size();
    for(int i=0; i<length; i++)
    	((FnData)list.elementAt(i)).dump();
  }

  /**
   * Functions with no ticks write nothing. The share is rounded to thousandths of a percent: 1
   * tick of 3 gives (int)(33333.33 + 0.5) = 33333, printed as 33.333%. The name is padded to 30
   * columns and the tick count is right-aligned in 10.
   */
  public void save(BufferedWriter writer, int moduleTicks) throws IOException {
	  if(_ticks == 0) return;
	  int percent = (int)((100000.0 * _ticks) / moduleTicks + 0.5);
	  Double tmp = new Double(percent / 1000.0);
	  
	  writer.write(_name); 
	  for(int i=_name.length(); i<30; i++) writer.write(' ');
	  
  	  String num = Integer.toString(_ticks);
  	  for(int i=num.length(); i<10; i++) writer.write(' ');
  	  writer.write(num);
  	  writer.write(' '); writer.write(' ');
  	  
  	  String pct = tmp.toString();
  	  for(int i=pct.length(); i<6; i++) writer.write(' ');
  	  writer.write(pct); writer.write('%'); 
  	  
  	  writer.newLine();
  }

}

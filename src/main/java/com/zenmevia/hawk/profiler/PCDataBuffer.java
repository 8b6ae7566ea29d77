/*
 * Holds a byte array and a count, both public.
 */
package com.zenmevia.hawk.profiler;

public class PCDataBuffer  {
	
  public int n = 0;
  public byte[] data = null;

}

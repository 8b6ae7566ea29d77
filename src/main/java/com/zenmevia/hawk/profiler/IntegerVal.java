/*
 * Wraps a single public int so that a callee can update it.
 */
package com.zenmevia.hawk.profiler;

class IntegerVal {
  public int _value;
}

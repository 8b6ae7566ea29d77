/*
 * Runs one background job for ProfilerAction at slightly lowered priority. A connect job runs
 * once. A gather job repeats gatherPCData until it returns true or setDone is called. The volatile
 * flag lets connectToTarget see a cancellation made from the UI thread.
 */
package com.zenmevia.hawk.profiler.gui;

class ProfilerThread extends Thread 
{
	protected ProfilerAction _action;
	protected volatile boolean _done;
	protected int _threadType;

	static final int GATHER_PCDATA = 0; // read/write to socket..
	static final int CONNECT_TO_TARGET = 1; // connect to a server...

	public ProfilerThread(ProfilerAction action, int Type) 
	{
		_action = action;
		_done = false;
		_threadType = Type;
		setPriority(getPriority() - 1);
	}

	public void run() 
	{
		while (!_done) 
		{
			if (_threadType == GATHER_PCDATA) 
			{
				if (_action.gatherPCData()) 
				{
					_done = true;
				}
			}
			else if (_threadType == CONNECT_TO_TARGET) 
			{
				_action.connectToTarget(this);
				_done = true;
			}
		}
	}

	public void setDone() 
	{
		_done = true;
	}

	public boolean isDone() 
	{
		return _done;
	}
}

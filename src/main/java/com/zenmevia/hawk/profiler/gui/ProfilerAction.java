/*
 * Drives the profiler GUI. It opens a connection to a target over a PSocket, starts and stops
 * sampling, and feeds the resulting tick counts into the frame's module table, CPU and memory
 * graphs, and per-module symbol windows. Connecting and data gathering run on ProfilerThread
 * background threads, which call back into connectToTarget and gatherPCData, while the modal
 * dialog shown by connect blocks the caller until the connect thread disposes it or the user
 * presses its button. The socket, connection state and profiling flag are shared between those
 * threads and the UI methods, and changes to the symbol-window list happen under the lock on this
 * object. Settings such as symbol paths, sample rate, port, target and window geometry are loaded
 * from a properties file in the constructor and written back in exitApplication.
 */
package com.zenmevia.hawk.profiler.gui;

import com.zenmevia.hawk.profiler.IniFile;
import com.zenmevia.hawk.profiler.Module;
import com.zenmevia.hawk.profiler.PCDataBuffer;
import com.zenmevia.hawk.profiler.PSocket;
import com.zenmevia.hawk.profiler.ProfileData;
import com.zenmevia.hawk.profiler.SymbolParser;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

public class ProfilerAction 
{
	protected PSocket _psocket;

	protected ProfilerFrame _frame;

	/**
	 * Holds CONNECTED, NOT_CONNECTED or ESTABLISHING_CONNECTION, and is written both by the
	 * connect thread and by UI-thread methods such as connect and disconnect.
	 */
	protected int _connectionState;
	protected ProfilerThread _connectThread;
	/**
	 * Replaced on every startProfiling; gatherPCData sets it to null once no data arrives after
	 * profiling has been stopped.
	 */
	protected ProfilerThread _pcDataThread;
	/**
	 * One of ProfileData's sort constants, used both for the module table and for refreshing
	 * symbol windows.
	 */
	protected int _sortType;
	/**
	 * Passed to getModuleList as its filter flag; it is stored as the inverse of the
	 * ShowAllModules setting.
	 */
	protected boolean _noZeroModules;
	protected String _targetName;
	protected boolean _profilingStarted;
	protected ProfileData _profData;
	protected PCDataBuffer _pcData;
	protected Font _progressFont;
	/**
	 * Totals from the previous sample, so that gatherPCData can work out what changed since the
	 * last read.
	 */
	protected int _lastIdleTicks, _lastTotalTicks;
	/**
	 * Open SymbolFrame windows; they are read and changed only under the lock on this object.
	 */
	protected Vector 	_symbolFrameList;
	protected OneButtonDialog _connectModal;
	/**
	 * Directories searched for "<module>.stb" files; saved to the properties file joined by
	 * File.pathSeparator.
	 */
	protected Vector	_stbPaths;
	protected String	_lastDirectory;
	/**
	 * Kept in thousandths of the unit sent to the target: 3000 is sent as 3. selectSampleRate
	 * never stores less than 1000.
	 */
	protected int		_sampleRate;
	protected String _propertiesFile;
	/**
	 * Numeric port used when the socket is opened; the default 13568 is the same value as the hex
	 * text "0x3500" held in _portStr.
	 */
	protected int 		_portNum;
	/**
	 * Text form of the port as loaded or entered, which may carry a "0x" prefix for hex; this is
	 * what gets saved.
	 */
	protected String 	_portStr;
	protected OneButtonDialog _MsgBox;
	
	static final int  CONNECTED 						= 0;
	static final int  NOT_CONNECTED						= 1;
	static final int  ESTABLISHING_CONNECTION			= 2;
	/**
	 * Module table columns: name 0, percent bar 1, ticks 2, symbol toggle 3.
	 */
	static final int TABLE_NAME_INDEX 		= 0;
	static final int TABLE_TICKS_INDEX 		= 2;
	static final int TABLE_PERCENT_INDEX 	= 1;
	static final int TABLE_SYMBOL_INDEX 	= 3;
	
	
	/**
	 * Defaults are set first and doProperties(false) runs afterwards, so stored settings override
	 * them. A non-null targetName argument is applied last, so it wins over the stored target.
	 */
	public ProfilerAction(ProfilerFrame frame, String targetName)
	{
		_psocket = null;
		_connectThread = null;
		_pcDataThread = null;
		_noZeroModules = true;
		_targetName = "";
		_profilingStarted = false;
		_connectModal = null;
		_portNum = 13568;
		_portStr = "0x3500";
		_MsgBox = null;
		_profData = new ProfileData();
		
		_frame = frame;
		_connectionState = NOT_CONNECTED;
		_sortType = ProfileData.SORT_BY_TICK;
		_sampleRate = 1000;
		
		_pcData = new PCDataBuffer();
		_progressFont = new Font("Dialog", Font.PLAIN, 11);
	    _symbolFrameList = new Vector(10);
	    _stbPaths = new Vector(10);
	    _propertiesFile = "prof.properties";
	    // Must come after _frame is assigned, because loading reads the frame's position and size
	    // and sets them.
	    doProperties(false);
	    
		if (targetName != null)
		{
		 _targetName = targetName;
		}
	}
    public void setShowModules(boolean bShowModules)
    {
        _noZeroModules = !bShowModules;
    }

    public boolean showAllModules()
    {
        return !_noZeroModules;
    }
 		
    /**
     * Column 0 sorts by name, and columns 1 and 2 both sort by ticks; any other column leaves the
     * current sort unchanged.
     */
    public void setSortColumn(int col)
    {
    	if (col == TABLE_NAME_INDEX)
       {
    		_sortType = ProfileData.SORT_BY_NAME;
       }
       else if ((col == TABLE_PERCENT_INDEX) || 
       (col == TABLE_TICKS_INDEX))
       {
          _sortType = ProfileData.SORT_BY_TICK;
       }
    }
    
    
    
	/**
	 * If the target selector is cancelled, the frame is simply told it is disconnected. Otherwise
	 * the connect thread is started and the modal connect dialog blocks here. It returns when
	 * connectToTarget disposes the dialog on success, or when the user presses its button.
	 */
	public void connect()
	{
     TargetSelectorDialog tsd = new TargetSelectorDialog(_frame, true);
     tsd.setTargetName(_targetName);
     centerOntoFrame(tsd);
     tsd.show();

     if (!tsd.cancelled())
     {
    	 _targetName = tsd.getTargetName();
       
	     // Close any symbol windows left from a previous connection.
	     removeAllSymbolFrames();
	     
		  // --------------- Show modal dialog here and break out when done ------------
		  _connectModal = new OneButtonDialog(_frame, true);
		  _connectModal.setTitle("Connecting to " + _targetName);
		  _connectModal.setText("Establishing connection with " + _targetName);
		  _connectModal.setButtonText("Cancel");
		  centerOntoFrame(_connectModal);
	     
		  // -------------------------- Background Thread.... ------------------------
        ProfilerThread tempThread = new ProfilerThread(this, ProfilerThread.CONNECT_TO_TARGET);
        _connectThread = tempThread;
        // The thread has to start before the dialog is shown, because show() on the modal dialog
        // does not return until the dialog closes.
        _connectThread.start();
        _connectModal.show();
        // -------------------------- after dialog closes....------------------------

	     if (_connectModal.buttonSelected())
	     {
	     	 // connectToTarget checks isDone right after the socket opens, so marking the thread
	     	 // done makes it close the new socket instead of keeping it.
	     	 tempThread.setDone();
	     	 _connectionState = NOT_CONNECTED;
	     }
	     // connectToTarget captured its own reference to the dialog at the start, so clearing the
	     // field here does not take the dialog away from it.
	     _connectModal = null;
     }
     else
     {
       _frame.connectionState(false, true);
     }
	}

	/**
	 * Profiling is stopped first so the gathering thread ends its loop. Errors from telling the
	 * target to exit are ignored, and the socket is dropped either way.
	 */
	public void disconnect()
	{
		stopProfiling(); 
		if (_psocket != null)
		{
			try { _psocket.exitProfiler(); } catch (java.io.IOException e) { }
		}
		
		_psocket = null;
		_connectionState = NOT_CONNECTED;
		_frame.connectionState(false, true);
	      
	}
	
  	/**
  	 * Does nothing unless profiling is running. setDone ends the gathering loop once the current
  	 * gatherPCData call returns.
  	 */
  	public void stopProfiling()	
  	{
  		if (_profilingStarted)
  		{
    	  if (_psocket != null)
    	  {
    		  try { _psocket.stopProfiler(); } catch (IOException e) { }
    	  }
    	  
    	  _pcDataThread.setDone();
    	  _profilingStarted = false;
          _frame.profilerState(false);
  		}
  	}
  	
	/**
	 * With no socket this is a no-op. If the start request fails, profiling stays off and no
	 * gathering thread is started.
	 */
	public void startProfiling() 
	{
     if (_psocket == null)
     {
		return;
     }
		
      try 
      {
    	  // Sends the rate in whole units: the default _sampleRate of 1000 is sent as 1.
    	  _psocket.startProfiler(_sampleRate / 1000);
      } 
      catch (java.io.IOException e) 
      {
    	  e.printStackTrace();
    	  return;
      }
      
      _profilingStarted = true;
      _pcDataThread = new ProfilerThread(this, ProfilerThread.GATHER_PCDATA);
      _pcDataThread.start();
      _frame.profilerState(true);
	}	

	public int getConnectionState() 
	{
		return _connectionState;
	}
	
	public int getSampleRate()
	{
		return _sampleRate;
	}
	
   public boolean profilingStarted()
   {
      return _profilingStarted;
   }

	/**
	 * Called repeatedly by the gathering thread; returning true ends that thread's loop and false
	 * keeps it polling. When samples arrive it updates the profile data, the CPU and memory graphs
	 * and the visible tables. With no data, it keeps polling while profiling is on and stops once
	 * profiling is off. Any exception also ends the loop.
	 */
	public boolean gatherPCData()
	{
		try 
		{
			if (_psocket == null)
			{
				// no connection: stop the gathering thread
				return true;
			}

			_psocket.readPCDataFromSocket(_pcData);
			if (_pcData.n == 0)
			{
				// if we got no data the first time, try again.
				_psocket.readPCDataFromSocket(_pcData);
			}

			if (_pcData.n > 0)
			{
				_profData.setPCData(_pcData);
				
				// The number of ticks since the previous sample, and below it the busy part of
				// those ticks. For example, total 1000→1200 and idle 400→449 give 200 ticks, 151
				// busy, and a percentage of (15100+100)/200 = 76.
				int ticksToday = _profData.getTicksProfiled() - _lastTotalTicks;
				int ticksUsed = ticksToday - (_profData.getIdleTicks() - _lastIdleTicks);
				
				if (ticksToday > 0)
				{
					// Adding half the divisor rounds to the nearest percent instead of truncating.
					int percent = ((ticksUsed * 100) + (ticksToday / 2)) / ticksToday;
					_frame.setCPUDataPoint(percent);
				}
				
				// Stored only after a non-empty read, so the next delta spans back to the last
				// sample that actually arrived.
				_lastTotalTicks = _profData.getTicksProfiled();
				_lastIdleTicks = _profData.getIdleTicks();

			
				int memInfo = _psocket.getTotalMem();
				// The memory graph is updated only when the target reports a positive total.
				if (memInfo > 0)
				{
					_frame.setMemoryDataPoint(_psocket.getFreeMem(), memInfo);
				}
				
				
				
				updateUI();
			}
			else 
			{
			   if (!_profilingStarted)
            {
               _pcDataThread = null;
               return true;
            }
         }
		  }
		  catch(Exception e)
			{
			  e.printStackTrace();
			  return true;
			}
		  
		  return false;
	}


	public void clearAllData()
	{
		_profData.clearData();
		_frame.clearAllData();
		updateUI();
	}
	
	/**
	 * Runs on the connect thread. Success leaves the state CONNECTED, with modules loaded, data
	 * cleared and the dialog disposed, which lets connect() return. Failure leaves the dialog open
	 * with an error message and an OK button for the user to dismiss, and resets the socket and
	 * state.
	 */
	public void connectToTarget(ProfilerThread pt)
	{
		boolean bFailed = false;
		// Captured at entry, because connect() sets _connectModal to null as soon as the dialog
		// closes.
		OneButtonDialog currentDialog = _connectModal;
		
		try
		{
			_connectionState = ESTABLISHING_CONNECTION;
      
			PSocket tempSocket = new PSocket(_targetName, _portNum);
			// A cancelled connect closes the new socket and leaves it out of _psocket, and the
			// failure branch below then clears _psocket.
			if (pt.isDone() && currentDialog != null)
			{
               // The user cancelled while the socket was being opened.
				bFailed = true;
				tempSocket.exitProfiler();
			}
			else
			{
			  // -------------------------- Wait until connected -----------------------
			  _psocket = tempSocket;
			  _psocket.getMemoryInfo(true);

			  currentDialog.setText("Getting Module Information");

			  // Module information is loaded before clearAllData, so the table is rebuilt with all
			  // counts reset for the new target.
			  _profData.setModules(_psocket.getTargetModules());
			  clearAllData();
			  _connectThread = null;
			}
		}
		catch(java.net.UnknownHostException e1)
		{
			// The dialog stays open showing the error; its button becomes OK, so the user closes
			// it instead of cancelling.
			currentDialog.setButtonText("OK");
			currentDialog.setText("Unknown Host '" + _targetName + "'.\n" +
									"Please verify that this is a valid machine on your network.");
			bFailed = true;
		}			
		catch (IOException e2)
		{
			currentDialog.setButtonText("OK");
			currentDialog.setText(e2.getMessage() + ".\nPlease verify that the " + 
			"profiler daemons are loaded and running on your OS-9 target.");
			bFailed = true;
		}
		 
		if (!bFailed)
		{
			_frame.connectionState(true, true);
			_connectionState = CONNECTED;
		    // A new connection always starts with profiling off.
		    _frame.profilerState(false);

		     if (currentDialog.isVisible())
		     {
		     	currentDialog.dispose();
		     }
		}
		else
		{
		  if (_psocket != null)
		  {
		    try { _psocket.exitProfiler(); } catch (IOException e) { }
		  }
		  _psocket = null;
		  _connectionState = NOT_CONNECTED;
		}

	}

	/**
	 * The module table is rebuilt only while its tab is visible; otherwise the frame is just
	 * repainted. Open symbol windows are refreshed in both cases.
	 */
	protected void updateUI()
	{
		if (_frame.visiblePane() == ProfilerFrame.MODULE_TABLE_TAB)
		{
			updateTable();
		}
		else
		{
			_frame.repaint();
		}
		
		updateFunctionWindows();
	}

	/**
	 * Synchronized, so that displaySymbolData cannot add or remove a window while this loop walks
	 * the list.
	 */
	protected synchronized void updateFunctionWindows()
	{
		Vector fnData = new Vector(100);
		
		// The same vector is reused for the function data of every window
		for (int i = 0; i < _symbolFrameList.size(); i++)
		{
		  SymbolFrame currentFrame = (SymbolFrame) _symbolFrameList.elementAt(i);
		  String modName = currentFrame.getModuleName();
		  // The sort type orders by name or by ticks, as set by setSortColumn.
		  int numfns = _profData.getFnData(fnData, modName, _sortType);
		  currentFrame.setFunctionData(fnData, numfns);
		}
	}
	
	
	/**
	 * A total of -1 means no percent bar, and null is stored in that column. An existing progress
	 * bar or toggle button in the cell is reused rather than recreated. Rows with bShowSymbols
	 * false get their toggle cell cleared.
	 */
	protected void updateRow(DefaultTableModel dtm, String name, int ticks, int total, int row, boolean bShowSymbols, boolean bSymbolsAreShown)
	{
	    dtm.setValueAt(name, row, TABLE_NAME_INDEX);
	    dtm.setValueAt(new Integer(ticks), row, TABLE_TICKS_INDEX);
	    	    
	    JProgressBar jpb = null;
	    if (total != -1)
	    {
           jpb = (JProgressBar) dtm.getValueAt(row, TABLE_PERCENT_INDEX);
           if (jpb == null)
           {
           	jpb = createProgressBar();
           }
           // Integer division truncates: 250 of 1000 gives 25, and 999 of 1000 gives 99.
           jpb.setValue((ticks * 100) / total);
	    }
	    dtm.setValueAt(jpb, row, TABLE_PERCENT_INDEX);
	    
	    if (bShowSymbols)
	    {
			TableToggleButton tr = (TableToggleButton) dtm.getValueAt(row, TABLE_SYMBOL_INDEX);
			if (tr == null)
			{
				tr = new TableToggleButton("...");
				tr.setVisible(true);
					    
				dtm.setValueAt(tr, row, TABLE_SYMBOL_INDEX);
			}
			// The toggle mirrors whether the module's symbol window is currently shown.
			tr.setSelected(bSymbolsAreShown);
	    }
	    else
	    {
	       // symbols should never be shown for total/idle/unknown
	       dtm.setValueAt(null, row, TABLE_SYMBOL_INDEX);
	    }
	}

	/**
	 * Module rows fill the top of the table, and the summary rows are placed upward from the
	 * bottom. With 3 modules and non-zero idle and unknown ticks, 6 rows are needed: modules in
	 * rows 0–2, Unknown in 3, Idle in 4 and Total in 5. With idle at zero it becomes 5 rows, with
	 * Unknown in 3 and Total in 4.
	 */
	protected synchronized void updateTable()
	{
	  DefaultTableModel dtm = (DefaultTableModel) _frame.getModuleDataTable().getModel();
	  int totalTicks = _profData.getTicksProfiled();
	  int idleTicks = _profData.getIdleTicks();
	  int unknownTicks = _profData.getUnknownModuleTicks();
	  Vector moduleList = _profData.getModuleList(_sortType, _noZeroModules);
	  
	  int rowsNeeded = moduleList.size() + 1; // +1 for total ticks
	  
	  if (idleTicks != 0)
	  {
	    rowsNeeded++;
	  }

	  if (unknownTicks != 0)
	  {
		  rowsNeeded++;
	  }

	  // resize the model only when the row count changes
	  int curRows = dtm.getRowCount();
	  if (rowsNeeded != curRows)
	  {
	    dtm.setNumRows(rowsNeeded);
	  }
	  
	  if (totalTicks == 0)
	  {
	      // Only the percentage divisor is replaced; the Total row still shows the real count from
	      // getTicksProfiled and gets no bar.
	      totalTicks = 1; // will prevent bad percentages from being computed in updateRow
	  }
	  int row = 0;

	  for (row = 0; row < moduleList.size(); row++)
	  {
		   Module currentModule = (Module) moduleList.elementAt(row);
		   updateRow(dtm, currentModule.getName(), currentModule.getTicks(), totalTicks, row, true, currentModule.showingFnData());
	  }

	  row = rowsNeeded - 1;
	  updateRow(dtm, "Total", _profData.getTicksProfiled(), -1, row, false, false);
		  
	  row = row - 1;
		  
	  if (idleTicks != 0)
	  {
	    updateRow(dtm, "Idle", idleTicks, totalTicks, row, false, false);
	    row = row - 1;
	  }
	  
	  if (unknownTicks != 0)
	  {
		  updateRow(dtm, "Unknown", unknownTicks, totalTicks, row, false, false);
	  }

	}

	public JProgressBar createProgressBar()
	{
		TableProgressBar newBar = new TableProgressBar();
		newBar.setVisible(true);
		newBar.setStringPainted(true);
		newBar.setFont(_progressFont);
		return newBar;
	}

	/**
	 * Returns the index of the first window whose module name matches, or -1. Null entries are
	 * skipped.
	 */
	public synchronized int findSymbolFrame(String moduleName)
	{
	  int numElements = _symbolFrameList.size();
	  
	  for (int t = 0 ; t < numElements; t++)
	   {
		   SymbolFrame currentFrame = (SymbolFrame) _symbolFrameList.elementAt(t);
		   if ((currentFrame != null) && (moduleName.equals(currentFrame.getModuleName())))
		   {
		   	return t;
		   }
		}
	  
	  return -1;
	}
	
	/**
	 * Disposes every window first and then empties the list, all under the lock.
	 */
	public synchronized void removeAllSymbolFrames()
	{
	  for (int t = 0; t < _symbolFrameList.size(); t++)
	  {
	  	SymbolFrame currentFrame = (SymbolFrame) _symbolFrameList.elementAt(t);
	  	currentFrame.dispose();
	  }
	  
	  _symbolFrameList.removeAllElements();
	}
	
	/**
	 * Hiding closes the module's window if one is open and unticks the toggle in the first table
	 * row with that name. Showing loads symbols from a .stb file the first time, when getFnData
	 * returns -1, and then opens a new window. It returns false, without recording the show state,
	 * when no file is chosen or it cannot be read.
	 */
	public boolean displaySymbolData(String currentModuleName, boolean bShow)
	{
	   Vector functionList;
	   int idx;
	   
      if (!bShow)
      {
      	synchronized (this)
        {
      		idx = findSymbolFrame(currentModuleName);
      		
      		if (idx != -1)
      		{
      			SymbolFrame sf = (SymbolFrame) _symbolFrameList.elementAt(idx);
      			_symbolFrameList.removeElementAt(idx);
      			sf.hide();
      			sf.dispose();
      		}
        }
        
        DefaultTableModel dtm = (DefaultTableModel) _frame.getModuleDataTable().getModel();
        
        for (idx = 0; idx < dtm.getRowCount(); idx++)
        {
        	// Only the first matching row is updated; the search stops there.
        	if (currentModuleName.equals(dtm.getValueAt(idx, TABLE_NAME_INDEX)))
        	{
        	   TableToggleButton tr = (TableToggleButton) dtm.getValueAt(idx, TABLE_SYMBOL_INDEX);
        	   
        	   if (tr != null)
        	   {
        	   	  tr.setSelected(false);
        	   }
        	   _frame.repaint();
        	   break;
        	}
        		
        }
      }
      else
    	{
          functionList = new Vector(100);
          int numFunctions = _profData.getFnData(functionList, currentModuleName, ProfileData.SORT_BY_TICK);
          if (numFunctions == -1)
          {                
             // Vector wasn't set yet for this module..
             // ------------------  Load the 'symbol information' from file ------------------------------
             SymbolParser sp = new SymbolParser();
             String symbolFilename;
             // Find the symbol file--first in the user's list of paths and then if not found,
             // have the user locate the file via a JFileChooser.
               
             symbolFilename = findSymbolFile(currentModuleName);
             if (symbolFilename == null)
             {
               return false; // nothing to show.
             }
                             
             try
             {
               functionList = sp.getFunctionInfo(symbolFilename, 0);
               _profData.setFunctionSymbols(functionList, currentModuleName);
               // The query is repeated after the symbols are stored, so that functionList and
               // numFunctions hold the module's tick-sorted data instead of the raw parser output.
               numFunctions = _profData.getFnData(functionList, currentModuleName, ProfileData.SORT_BY_TICK);
             }
             catch(java.io.FileNotFoundException e1)
             {
               e1.printStackTrace();
               return false;
             }
             catch(java.io.IOException e2)
             {
               e2.printStackTrace();
               return false;
             }                
          }

          SymbolFrame sf = new SymbolFrame(currentModuleName, this);
          synchronized(this)
          {
          	// Added under the lock so that updateFunctionWindows refreshes the new window from the
          	// next sample onward.
          	_symbolFrameList.addElement(sf);
          }
          
          sf.setFunctionData(functionList, numFunctions);
          centerOntoFrame(sf);	
          sf.show();
    	}
       _profData.setShowingFnData(currentModuleName, bShow);
      return true;
	}

	/**
	 * Searches the saved paths in order and takes the first one containing "<module>.stb". Failing
	 * that, it asks the user with a file chooser. The chosen file's directory is added to
	 * _stbPaths if it is not there yet and becomes _lastDirectory. Returns null when the chooser
	 * is cancelled.
	 */
	protected String findSymbolFile(String module)
	{
	   String filename;
      String symbolFilename = null;
      
      //  try to find the symbol file simply using the search paths		
      for (int i = 0; i < _stbPaths.size(); i++)
      {
      	filename = (String) _stbPaths.elementAt(i);
      	File fn = new File(filename + File.separator + module + ".stb");
      	if (fn.exists())
      	{
      		symbolFilename = fn.getPath();
      		break;
      	}
      }
      
      // ------------------  Find the symbol file ---------------------------------------------
		if (symbolFilename == null)
		{
			JFileChooser fc = new JFileChooser(_lastDirectory);
			ExtensionFileFilter ef = new ExtensionFileFilter("stb");
			ef.setDescription("OS-9 Symbol File");
			fc.setFileFilter(ef);

			fc.setDialogTitle("Locate " + module + ".stb");
			centerOntoFrame(fc);
            if (fc.showOpenDialog(_frame) == JFileChooser.APPROVE_OPTION)
            {
            	int index;
            	symbolFilename = fc.getSelectedFile().getPath();
            	File parentDir = fc.getSelectedFile().getParentFile();
            	if (parentDir != null)
            	{
            	  filename = parentDir.getPath();
            	  for (index = 0; index < _stbPaths.size(); index++)
            	  {
            	  	if (filename.equals(_stbPaths.elementAt(index)))
            	  	{
            	  	  break;
            	  	}
					}
					
            	  // The loop runs to the end only when no existing entry matched, which is what
            	  // prevents duplicate paths.
            	  if (index == _stbPaths.size())
            	  {
            	    _stbPaths.addElement(filename);
            	  }
            	  _lastDirectory = filename;
            	}
            }
		}
		return symbolFilename;
	}
	
  	/**
  	 * For example, a 400x300 dialog over an 800x600 frame at (100,50) gets offsets (200,150) and
  	 * is placed at (300,200). A component larger than the frame gets negative offsets and extends
  	 * above and left of the frame.
  	 */
  	public void centerOntoFrame(Component comp)
	{
  	  int comp_width = comp.getWidth();
  	  int comp_height = comp.getHeight();
  	  int frame_width = _frame.getWidth();
  	  int frame_height = _frame.getHeight();
  	  
  	  int offset_x = (frame_width - comp_width) / 2;
  	  int offset_y = (frame_height - comp_height) / 2;
  	  comp.setLocation(offset_x + _frame.getX(), offset_y + _frame.getY());
	}
  	
  	public void selectPaths()
	{
		SelectPathsDialog spd = new SelectPathsDialog(_frame, true, _stbPaths, _lastDirectory);
		centerOntoFrame(spd);	
		spd.show();
		// The last directory is taken even when the dialog is cancelled, but the path list is
		// replaced only when the dialog is accepted.
		_lastDirectory = spd.getLastDirectory();
	    if (!spd.cancelled())
	    {
	    	_stbPaths = spd.getPathList();
	    }
	}
  	
  	public void about()
  	{
  		Dialog aboutDialog = new AboutBoxDialog(_frame, true);
  		centerOntoFrame(aboutDialog);
  		aboutDialog.show();
  	}

  // saves or loads properties
  	public void doProperties(boolean bSaving)
  	{
  		Properties p = new Properties();
  		FileOutputStream out;
  		
  		boolean showModules = !_noZeroModules;
  		try
  		{
  			if (bSaving == true)
  			{
  				StringBuffer value = new StringBuffer(200);
     			File file = new File(_propertiesFile);
     			
  				// Joins the paths with no trailing separator: "/a" and "/b" become "/a:/b" on
  				// systems where the separator is ':'.
  				for (int i = 0; i < _stbPaths.size(); i++)
  				{
  					value.append((String) _stbPaths.elementAt(i));
  					if (i+1 < _stbPaths.size())
  					{
  						value.append(File.pathSeparator);
  					}
  				}
  				p.setProperty("SymbolPaths", value.toString());
  				if (_lastDirectory != null)
  				{
  				  p.setProperty("LastDirectory", _lastDirectory);
  				}
  				p.setProperty("SampleRate", Integer.toString(_sampleRate));
  				p.setProperty("PortNumber", _portStr);
  				p.setProperty("ShowAllModules", new Boolean(showModules).toString() );
      		    p.setProperty("Target", _targetName);
      		    
      		    p.setProperty("MainX", Integer.toString(_frame.getX()));
      		    p.setProperty("MainY", Integer.toString(_frame.getY()));
      		    p.setProperty("MainW", Integer.toString(_frame.getSaveWidth()));
      		    p.setProperty("MainH", Integer.toString(_frame.getSaveHeight()));
      		    
				out = new FileOutputStream(file);
				p.store(out, "OS-9 Profiler Properties File");
				out.close();
    				
  			}
  			else
  			{
  				String value;
  				
  				File file = new File(_propertiesFile);
  				// Fixes the file to an absolute path on first load, so that the later save in
  				// exitApplication writes to that same location.
  				_propertiesFile = file.getAbsolutePath();
  				if (!file.exists())
  				{
  					return;
  				}
  				FileInputStream in = new FileInputStream(file);
  				p.load(in);
  				in.close();
  				value = p.getProperty("SymbolPaths", null);
  				
  				if (value != null)
  				{
  				  int fromIndex = 0, toIndex = 0;
  				  _stbPaths = new Vector(10);
  				
  				  // Splits on the path separator and drops empty pieces: "/a::/b:" gives "/a" and
  				  // "/b". At loop end toIndex equals the length, so the last piece is added only
  				  // when text follows the final separator.
  				  for (toIndex = 0; toIndex < value.length(); toIndex++)
  				  {
  					if (value.charAt(toIndex) == File.pathSeparatorChar)
  					{
  					  if (fromIndex < toIndex)
  					  {
  					  	_stbPaths.addElement(value.substring(fromIndex, toIndex));
  					  }
  					  fromIndex = toIndex + 1;
  					}
  				  }
  				  if (fromIndex < toIndex)
    			  {
    			  	_stbPaths.addElement(value.substring(fromIndex, toIndex));
    			  }
  				}
  					
  				_lastDirectory = p.getProperty("LastDirectory", _lastDirectory);
  				_sampleRate = Integer.valueOf(p.getProperty("SampleRate", Integer.toString(_sampleRate)), 10).intValue();
  				_portStr = p.getProperty("PortNumber", Integer.toString(_portNum));
                // A "0x" prefix is read as hex ("0x3500" gives 13568); anything else is read as
                // decimal. The default when the key is missing is the current _portNum in decimal.
                if(_portStr.startsWith("0x"))
                {
                	_portNum = Integer.parseInt(_portStr.substring(2),16);
                }
                else
                {
                	_portNum = Integer.valueOf(_portStr, 10).intValue();
                }  				
  				showModules = Boolean.valueOf(p.getProperty("ShowAllModules", new Boolean(showModules).toString())).booleanValue();
                _targetName= p.getProperty("Target", _targetName);
                _noZeroModules = !showModules;
                
                // Each geometry value falls back to the frame's current value when it is missing.
                int x = Integer.valueOf(p.getProperty("MainX", Integer.toString(_frame.getX())), 10).intValue();
                int y = Integer.valueOf(p.getProperty("MainY", Integer.toString(_frame.getY())), 10).intValue();
                int w = Integer.valueOf(p.getProperty("MainW", Integer.toString(_frame.getWidth())), 10).intValue();
                int h = Integer.valueOf(p.getProperty("MainH", Integer.toString(_frame.getHeight())), 10).intValue();
                _frame.setLocation(x, y);
                _frame.setSaveSize(w, h);
  			}
  		}
  		catch(java.io.IOException e1)
  		{
  			return;
  		}
  		
  	}
  	
  	/**
  	 * The chosen file is read as an IniFile and merged into the current profile data through
  	 * ProfileData.restore.
  	 */
  	public void restore()
  	{
  		  JFileChooser fc = new JFileChooser(_lastDirectory);

  		  try
  		  {
    		
	  		  fc.setDialogTitle("Restore Profile Data from File");
			  centerOntoFrame(fc);
	            if (fc.showOpenDialog(_frame) == JFileChooser.APPROVE_OPTION)
	            {
	            	String filename = fc.getSelectedFile().getPath();
	            	
	  				IniFile iniFile = new IniFile(filename);
	  	            _profData.restore(iniFile);
	            }
  		 }
  		 catch(java.io.IOException e)
  		 {
  		 }
  		 
          // do it even if it threw an exception...because part of it might have been loaded...
          updateUI();
  	}
  	
  	/**
  	 * Reads the chosen INI file's current contents before ProfileData writes into it. IOExceptions
  	 * are ignored, and the display is not refreshed because the data in memory does not change.
  	 */
  	public void saveini()
  	{
  		  JFileChooser fc = new JFileChooser(_lastDirectory);

  		  try
  		  {
        		
	  		  fc.setDialogTitle("Save Profile Data");
			  centerOntoFrame(fc);
	            if (fc.showOpenDialog(_frame) == JFileChooser.APPROVE_OPTION)
	            {
	            	String filename = fc.getSelectedFile().getPath();
	            	
	  				IniFile iniFile = new IniFile(filename);
	  				iniFile.loadFile();
	  	            _profData.saveini(iniFile);
	            }
  		 }
  		 catch(java.io.IOException e)
  		 {
  		 }
  	}
  	
  	/**
  	 * The report begins with a blank line, the target name, the current date and two blank lines,
  	 * followed by the profile data. The writer is flushed and closed in finally, even when writing
  	 * fails partway.
  	 */
  	public void save()
  	{
  		BufferedWriter bw = null;
      JFileChooser fc = new JFileChooser(_lastDirectory);

  		try
  		{
  		  fc.setDialogTitle("Save Profile Data to Text File");
		  centerOntoFrame(fc);
            if (fc.showOpenDialog(_frame) == JFileChooser.APPROVE_OPTION)
            {
            	String filename = fc.getSelectedFile().getPath();
            	bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)));
            	
            	bw.newLine();
            	bw.write("Profile information for OS-9 Target:  " + _targetName);
            	bw.newLine();
            	bw.write((new Date()).toString());
            	bw.newLine();
            	bw.newLine();
            	
            	_profData.save(bw);
            	bw.flush();
				bw.close();
            }
  		}
  		catch(IOException e)
  		{
  			e.printStackTrace();
  		}
  		finally
  		{
  			try
  			{
  				if (bw != null)
  				{
  				  bw.flush();
  				  bw.close();
  				}
  			}
  			catch(java.io.IOException e2)
  			{
  			}
  		}
  		
  	}
  	
  	public synchronized void selectSampleRate()
  	{
  		// change the sample rate...
  		SampleRateDialog srd = new SampleRateDialog(_frame, true, _sampleRate / 1000);
		centerOntoFrame(srd);	
		srd.show();

	    if (!srd.cancelled())
	    {
	        _sampleRate = 1000 * srd.getSampleRate();
	        if (_sampleRate < 1000)
	        {
	        	_sampleRate = 1000;
	        }
	  	   
	        // When connected, the new interval is pushed to the target straight away; errors are
	        // ignored.
	        if (_psocket != null)
	        {
	           try {_psocket.setUpdateInterval(_sampleRate / 1000);} 
	           catch(IOException e) {}
	        }
	    }
  	}

  	/**
  	 * When the entry cannot be converted, an error box is shown and both port fields keep their
  	 * old values. The new port takes effect at the next connect, since the socket is opened with
  	 * _portNum.
  	 */
  	public synchronized void selectPort()
  	{
  		
  		PortDialog pd = new PortDialog(_frame, true, _portStr);
		centerOntoFrame(pd);	
		pd.show();

	    if (!pd.cancelled())
	    {
	    	try 
	    	{
	    		_portNum = pd.getPortNum();
	    	}
	    	catch (Exception JE){
	    		_MsgBox = new OneButtonDialog(_frame, true);
	    		_MsgBox.setTitle("Error Message:");
	    		_MsgBox.setText("\n\n      Can not convert the input into port number\n" +
	    				"      Please input digital number and try again!");
	    		_MsgBox.setButtonText("OK");
	    		centerOntoFrame(_MsgBox);
	    		_MsgBox.show(); 

	    		return;
	    	}
	  	   _portStr = pd.getPortStr();
	    }
  	}  	

  	public void exitApplication()
	{
  	    try 
  	    { 
  	    	if (_psocket != null)
  	    	{
  	    		_psocket.stopProfiler();
  	    		_psocket.exitProfiler();
  	    	}
  	    } 
  	    catch (IOException e) {} // dont care for server error...
  	    // Properties are saved even when stopping the target profiler throws.
  	    doProperties(true); 
  	    	
		System.exit(0);
	}
  	
  	/**
  	 * Removes Enter from both the field's Keymap and its InputMap. Mapping it to "none", an action
  	 * name the field does not define, means the field no longer acts on Enter itself.
  	 */
  	public static void removeEnterKeyBinding(JTextField textfield)
  	{
  		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
  		textfield.getKeymap().removeKeyStrokeBinding(keyStroke);
  		textfield.getInputMap().put(keyStroke, "none");
  	}

}

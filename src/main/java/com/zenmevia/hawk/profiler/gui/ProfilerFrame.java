package com.zenmevia.hawk.profiler.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
* The ProfilerFrame class is a subclass of JFrame. It provides the main
* entry point for the OS-9 Profiler GUI.
* All objects in the GUI in contained within a JFrame
* object which is the main Profiler panel. The tabs are contained within a
* JTabbedPane object.

* @see TableProgressBar
* @see TableToggleButton
* @see ProgressHistoryPanel
* @see ProfilerAction
* @see ProgressTableModel
* @see TableHeadingMouseAdapter
*/
public class ProfilerFrame extends JFrame
{
	/**
	* A reference to the ProfilerAction object.
	* @see ProfilerAction
	*/
	protected ProfilerAction _action;

	/**
	* A reference to the ProgressHistoryPanel object used for
	* CPU utilization.
	* @see ProgressHistoryPanel
	*/
	protected ProgressHistoryPanel _cpuHistoryPanel;

	/**
	* A reference to the ProgressHistoryPanel object used for
	* Memory utilization.
	* @see ProgressHistoryPanel
	*/
	protected ProgressHistoryPanel _memoryHistoryPanel;

	/**
	* A reference to the JLabel object used to display CPU Usage information.
	*/
	protected JLabel _cpuUsageLabel;

	/**
	* A reference to the JLabel object used to display Memory Usage information.
	*/
	protected JLabel _memoryUsageLabel;

	/**
	* A reference to the JLabel object used to display Free Memory information.
	*/
	protected JLabel _freeMemoryLabel;

	/**
	* A reference to the JLabel object used to display Total Memory information.
	*/
	protected JLabel _totalMemoryLabel;

	/** 
	 *  A reference to a StringBuffer object. This object is retained here to
	 *  prevent the creation of a new one each time the CPU usage data is updated.
	 */
	protected StringBuffer _scratch;

	/**
	* Names of columns in the table. Used to create TableColumn objects.
	*/
	final String[] _columnNames = {"Module", "Percent", "Ticks", "f(x)"};

	/**
	* Used to identify module data tab during pane changes.
	* A convience variable.
	*/
	public static int MODULE_TABLE_TAB = 0;

	/**
	* Used to identifier performance panel tab during pane changes.
	* A convience variable.
	*/
	public static int SYSTEM_CHART_TAB = 1;

	/**
	* Used for CPU Usage string, invariant.
	*/
	final String _cpuUsage = "CPU Usage:";

	/**
	* Used for Memory Used string, invariant.
	*/
	final String _used = "Used:";

	/**
	* Used for Free Memory string, invariant.
	*/
	final String _free = "Free:";

	/**
	* Used for Total Memory string, invariant.
	*/
	final String _total = "Total:";

	
	
		private JTabbedPane jTabbedPane;
		private JPanel jButtonPanel;
		private JPanel jPerformancePanel;
		private JPanel jModuleDataPanel;
		private JPanel jCPUUsagePanel;
		private JPanel jMemoryUsagePanel;
		private JPanel jMemoryUsageTextPanel;
		private JScrollPane jModuleDataScrollPane;
		private JTable jModuleDataTable;
		private JButton jConnectButton;
		private JButton jStartButton;
		private JMenuBar jMenuBar;
		private JMenu jFileMenu;
		private JMenu jOptionsMenu;
		private JMenu jActionMenu;
		private JMenuItem jSaveMenuItem;
		private JMenuItem jSaveAsTextMenuItem;
		private JMenuItem jAboutMenuItem;
		private JMenuItem jExitMenuItem;
		private JMenuItem jPathMenuItem;
		private JMenuItem jSampleRateMenuItem;
		private JMenuItem jPortMenuItem;
		private JCheckBoxMenuItem jAllModulesMenuItem;
		private JMenuItem jStartMenuItem;
		private JMenuItem jStopMenuItem;
		private JMenuItem jConnectMenuItem;
		private JMenuItem jDisconnectMenuItem;
		private JMenuItem jClearMenuItem;
		private JMenuItem jRestoreMenuItem;

	/** Creates new form ProfilerFrame */
	public ProfilerFrame(String options)
	{
		initComponents ();
        // The order of these classes matches _columnNames one to one: String for Module,
        // TableProgressBar for Percent, Integer for Ticks, JToggleButton for f(x). Renderers below
        // are keyed on the same Class objects.
        Class[] columnClasses = new Class[]{
        String.class, 
        TableProgressBar.class, 
        Integer.class, 
        JToggleButton.class 
        };
		// This replaces the placeholder model built in initComponents. ProfilerAction is created
		// only afterwards, so it sees the real ProgressTableModel.
		jModuleDataTable.setModel(new ProgressTableModel(_columnNames, columnClasses));
		// _action is null until this line. Any listener that fires before it would fail, so
		// listeners that use _action must not be triggered earlier in the constructor.
		_action = new ProfilerAction(this, options);
		jModuleDataTable.setDefaultRenderer(TableProgressBar.class, new TableProgressBar());
		TableToggleButton toggle = new TableToggleButton("");
		toggle.setBorder(new EmptyBorder(0,0,0,0));
		jModuleDataTable.setDefaultRenderer(JToggleButton.class, toggle);
		jModuleDataTable.setFont(new Font("Dialog", Font.PLAIN, 14));
		// Columns are looked up by header name, so these names must stay equal to _columnNames.
		jModuleDataTable.getColumn(_columnNames[ProfilerAction.TABLE_PERCENT_INDEX]).setPreferredWidth(150);
		jModuleDataTable.getColumn(_columnNames[ProfilerAction.TABLE_TICKS_INDEX]).setPreferredWidth(50);
		jModuleDataTable.getColumn(_columnNames[ProfilerAction.TABLE_SYMBOL_INDEX]).setPreferredWidth(20);
		jModuleDataTable.getTableHeader().addMouseListener(new TableHeadingMouseAdapter(_action, jModuleDataTable));
		// Both history panels are built with the same arguments. The 0 and 100 match the 0–100
		// percent values passed to addDataPoint.
		_cpuHistoryPanel = new ProgressHistoryPanel(1000, 0, 100);
		// One Dimension object is shared as the preferred size of both history panels.
		Dimension dim = new Dimension(300, 100);
		_cpuHistoryPanel.setForeground(Color.blue);
		_cpuHistoryPanel.setPreferredSize(dim);
		jCPUUsagePanel.add(_cpuHistoryPanel);
		_cpuUsageLabel = new JLabel(_cpuUsage);
		jCPUUsagePanel.add(_cpuUsageLabel, BorderLayout.SOUTH);
		
		_memoryHistoryPanel = new ProgressHistoryPanel(1000, 0, 100);
		_memoryHistoryPanel.setForeground(Color.blue);
		_memoryHistoryPanel.setPreferredSize(dim);
		jMemoryUsagePanel.add(_memoryHistoryPanel);
		
		_memoryUsageLabel = new JLabel(_used);
		jMemoryUsageTextPanel.add(_memoryUsageLabel);
		
		_freeMemoryLabel = new JLabel(_free);
		jMemoryUsageTextPanel.add(_freeMemoryLabel);
		
		_totalMemoryLabel = new JLabel(_total);
		jMemoryUsageTextPanel.add(_totalMemoryLabel);
		
		// pack is called only after all panels and labels are added, so the computed window size
		// includes them.
		pack();
		// _scratch is created after pack. It must exist before the first setCPUDataPoint or
		// setMemoryDataPoint call.
		_scratch = new StringBuffer(100);
		// The check box is synchronised to ProfilerAction's setting at startup, and it is not
		// driven from the menu default.
		jAllModulesMenuItem.setSelected(_action.showAllModules());
	}
	
	/**
	* Initialize the GUI elements.
	*/
	private void initComponents ()
	{
		// Builds the menus, the tabs and the button bar. Start, Stop and Disconnect begin disabled
		// until connectionState and profilerState enable them.
		setTitle ("OS-9 System Profiler");
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing (java.awt.event.WindowEvent evt)
			{
				exitForm(evt);
			}
       }
        );
        getContentPane ().setLayout (new BorderLayout ());

	    jMenuBar = new JMenuBar();
		jFileMenu = new JMenu();
		jFileMenu.setText("File");
		jSaveMenuItem = new JMenuItem();
		jSaveMenuItem.setText("Save...");
		jSaveMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jSaveMenuItemActionPerformed(evt);
			}
		});

		jFileMenu.add(jSaveMenuItem);

		jSaveAsTextMenuItem = new JMenuItem();
		jSaveAsTextMenuItem.setText("Save as Text...");
		jSaveAsTextMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jSaveAsTextMenuItemActionPerformed(evt);
			}
		});

		jFileMenu.add(jSaveAsTextMenuItem);

		jRestoreMenuItem = new JMenuItem();
		jRestoreMenuItem.setText("Restore...");
		jRestoreMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jRestoreMenuItemActionPerformed(evt);
			}
		});

		jFileMenu.add(jRestoreMenuItem);

		jFileMenu.addSeparator();

		jExitMenuItem = new JMenuItem();
		jExitMenuItem.setText("Exit");
		jExitMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jExitMenuItemActionPerformed(evt);
			}
		});

		jFileMenu.add(jExitMenuItem);

		jMenuBar.add(jFileMenu);

		jOptionsMenu = new JMenu();
		jOptionsMenu.setText("Options");
		jPathMenuItem = new JMenuItem();
		jPathMenuItem.setText("Symbol Paths...");
		jPathMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jPathMenuItemActionPerformed(evt);
			}
		});

		jOptionsMenu.add(jPathMenuItem);

		jPortMenuItem = new JMenuItem();
		jPortMenuItem.setText("Port Number");
		jPortMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jPortMenuItemMenuItemActionPerformed(evt);
			}
		});

		jOptionsMenu.add(jPortMenuItem);

		jSampleRateMenuItem = new JMenuItem();
		jSampleRateMenuItem.setText("Sample Rate...");
		jSampleRateMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jSampleRateMenuItemActionPerformed(evt);
			}
		});

		jOptionsMenu.add(jSampleRateMenuItem);

		jAllModulesMenuItem = new JCheckBoxMenuItem();
		jAllModulesMenuItem.setText("Show All Modules");
		jAllModulesMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jAllModulesMenuItemActionPerformed(evt);
			}
		});

		jOptionsMenu.add(jAllModulesMenuItem);

		jMenuBar.add(jOptionsMenu);

		jActionMenu = new JMenu();
		jActionMenu.setText("Action");
		jStartMenuItem = new JMenuItem();
		jStartMenuItem.setEnabled(false);
		jStartMenuItem.setText("Start Profiler");
		jStartMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jStartMenuItemActionPerformed(evt);
			}
		});

		jActionMenu.add(jStartMenuItem);

		jStopMenuItem = new JMenuItem();
		jStopMenuItem.setEnabled(false);
		jStopMenuItem.setText("Stop Profiler");
		jStopMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jStopMenuItemActionPerformed(evt);
			}
		});

		jActionMenu.add(jStopMenuItem);

		jConnectMenuItem = new JMenuItem();
		jConnectMenuItem.setText("Connect...");
		jConnectMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jConnectMenuItemActionPerformed(evt);
			}
		});

		jActionMenu.add(jConnectMenuItem);

		jDisconnectMenuItem = new JMenuItem();
		jDisconnectMenuItem.setEnabled(false);
		jDisconnectMenuItem.setText("Disconnect");
		jDisconnectMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jDisconnectMenuItemActionPerformed(evt);
			}
		});

		jActionMenu.add(jDisconnectMenuItem);

		jActionMenu.addSeparator();

		jClearMenuItem = new JMenuItem();
		jClearMenuItem.setText("Clear Data");
		jClearMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jClearMenuItemActionPerformed(evt);
			}
		});

		jActionMenu.add(jClearMenuItem);

		jAboutMenuItem = new JMenuItem();
		jAboutMenuItem.setText("About...");
		jAboutMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jAboutMenuItemActionPerformed(evt);
			}
		});

		jActionMenu.add(jAboutMenuItem);

		jMenuBar.add(jActionMenu);

		setJMenuBar(jMenuBar);

		jTabbedPane = new JTabbedPane();
		// The tabs do not take focus when clicked.
		jTabbedPane.setRequestFocusEnabled(false);
		// Each tab switch triggers a UI refresh through ProfilerAction, but only while the pane is
		// on screen.
		jTabbedPane.addChangeListener(new ChangeListener()
		{

			public void stateChanged(ChangeEvent evt)
			{
				jTabbedPaneStateChanged(evt);
			}
		});

		jPerformancePanel = new JPanel();
		jPerformancePanel.setLayout(new GridLayout(2, 1));
		jCPUUsagePanel = new JPanel();
		jCPUUsagePanel.setBorder(new TitledBorder(new EtchedBorder(), "CPU Usage", TitledBorder.CENTER, TitledBorder.TOP));
		jCPUUsagePanel.setLayout(new BorderLayout());

		jPerformancePanel.add(jCPUUsagePanel);

		jMemoryUsagePanel = new JPanel();
		jMemoryUsagePanel.setBorder(new TitledBorder(new EtchedBorder(), "Memory Usage", TitledBorder.CENTER, TitledBorder.TOP));
		jMemoryUsagePanel.setLayout(new BorderLayout());
		jMemoryUsageTextPanel = new JPanel();
		jMemoryUsageTextPanel.setLayout(new GridLayout(1, 3));

		jMemoryUsagePanel.add(jMemoryUsageTextPanel, BorderLayout.SOUTH);

		jPerformancePanel.add(jMemoryUsagePanel);

		// Tab order must match MODULE_TABLE_TAB and SYSTEM_CHART_TAB. visiblePane compares
		// components and not indices, so it still works if the order changes.
		jTabbedPane.addTab("System Performance", jPerformancePanel);

		jModuleDataPanel = new JPanel();
		jModuleDataPanel.setPreferredSize(new Dimension(374, 100));
		jModuleDataPanel.setLayout(new BorderLayout());
		jModuleDataScrollPane = new JScrollPane();
		jModuleDataScrollPane.setPreferredSize(new Dimension(374, 170));
		jModuleDataTable = new JTable();
		// This is a one-row placeholder model with every cell read-only. The constructor replaces
		// it.
		jModuleDataTable.setModel(new DefaultTableModel(new Object[][] { { null, null, null, null } }, new String[] { "Module", "Percent", "Ticks", "f(x)" })
		{

			boolean[] canEdit = new boolean[] { false, false, false, false };

			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return canEdit[columnIndex];
			}
		});
		jModuleDataTable.setRowHeight(20);
		// A zero viewport size lets the scroll pane's own preferred size decide the table area.
		jModuleDataTable.setPreferredScrollableViewportSize(new Dimension(0, 0));
		jModuleDataTable.setRowSelectionAllowed(false);
		jModuleDataTable.addMouseListener(new MouseAdapter()
		{

			public void mouseClicked(MouseEvent evt)
			{
				jModuleDataTableMouseClicked(evt);
			}
		});

		jModuleDataScrollPane.setViewportView(jModuleDataTable);

		jModuleDataPanel.add(jModuleDataScrollPane, BorderLayout.CENTER);

		jTabbedPane.addTab("Module Data", jModuleDataPanel);

		getContentPane().add(jTabbedPane, BorderLayout.CENTER);

		jButtonPanel = new JPanel();
		jButtonPanel.setLayout(new GridBagLayout());
		jConnectButton = new JButton();
		jConnectButton.setAlignmentX(1.0F);
		jConnectButton.setText("Connect...");
		jConnectButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jConnectButtonActionPerformed(evt);
			}
		});

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		jButtonPanel.add(jConnectButton, gridBagConstraints1);

		jStartButton = new JButton();
		jStartButton.setEnabled(false);
		jStartButton.setText("Start");
		jStartButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				jStartButtonActionPerformed(evt);
			}
		});

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridwidth = 2;
		jButtonPanel.add(jStartButton, gridBagConstraints2);

		getContentPane().add(jButtonPanel, BorderLayout.SOUTH);
	}

	private void jSaveMenuItemActionPerformed(ActionEvent evt)
	{
		_action.saveini();
	}

	private void jSaveAsTextMenuItemActionPerformed(ActionEvent evt)
	{
		_action.save();
	}

	private void jAboutMenuItemActionPerformed(ActionEvent evt)
	{
		_action.about();
	}

	private void jRestoreMenuItemActionPerformed(ActionEvent evt)
	{
		_action.restore();
	}

	private void jAllModulesMenuItemActionPerformed(ActionEvent evt)
	{
		_action.setShowModules(jAllModulesMenuItem.isSelected());
		_action.updateUI();
	}

	private void jSampleRateMenuItemActionPerformed(ActionEvent evt)
	{
		_action.selectSampleRate();
	}

	private void jPortMenuItemMenuItemActionPerformed(ActionEvent evt)
	{
		_action.selectPort();
	}

	private void jPathMenuItemActionPerformed(ActionEvent evt)
	{
		_action.selectPaths();
	}

	final void jModuleDataTableMouseClicked(MouseEvent evt)
	{
		int col = jModuleDataTable.columnAtPoint(evt.getPoint());
		int row = jModuleDataTable.rowAtPoint(evt.getPoint());

		// We need to test against the symbols column index because TableToggleButton
		// operates differently than the TableProgressBar and uses a mouse click to
		// activate the button the first time. The following causes the state of the button to
		// correctly represent whether the button was "pressed".

		int symbolsIndex = jModuleDataTable.getColumnModel().getColumnIndex(_columnNames[ProfilerAction.TABLE_SYMBOL_INDEX]);
		DefaultTableModel model = (DefaultTableModel) jModuleDataTable.getModel();
		if ( col == symbolsIndex )
		{
			// The model's symbol column is read while symbolsIndex is a view index. This holds only
			// while the f(x) column stays fourth in the view.
			TableToggleButton button = (TableToggleButton) model.getValueAt(row, ProfilerAction.TABLE_SYMBOL_INDEX);

			if ( button != null )
				if ( button.getText().length() > 0 )
				{
					button.doClick();
					jModuleDataTable.repaint();
					// The name column holds the module name that identifies the row to ProfilerAction.
					if ( !_action.displaySymbolData((String) model.getValueAt(row, ProfilerAction.TABLE_NAME_INDEX), button.isSelected()) )
						button.setSelected(!button.isSelected());
				}
		}
	}

	private void jTabbedPaneStateChanged(ChangeEvent evt)
	{
		try
		{
			// While the frame is being built the pane is not showing yet, and _action may still be
			// null, so refreshes are skipped. Any exception thrown by the refresh is silently
			// dropped.
			if ( ((Component) evt.getSource()).isShowing() )
				_action.updateUI();
		} catch (Exception e)
		{
		}
	}

	private void jClearMenuItemActionPerformed(ActionEvent evt)
	{
		_action.clearAllData();
	}

	private void jDisconnectMenuItemActionPerformed(ActionEvent evt)
	{
		_action.disconnect();
	}

	private void jConnectMenuItemActionPerformed(ActionEvent evt)
	{
		// Old chart data is cleared before a new connection starts, in the same way as the Connect
		// button does.
		clearAllData();
		_action.connect();
	}

	private void jStopMenuItemActionPerformed(ActionEvent evt)
	{
		_action.stopProfiling();
	}

	private void jStartMenuItemActionPerformed(ActionEvent evt)
	{
		_action.startProfiling();
	}

	private void jStartButtonActionPerformed(ActionEvent evt)
	{
		// The single Start button works as a toggle: it stops profiling if it is running and
		// starts it if it is not.
		if ( _action.profilingStarted() )
			_action.stopProfiling();
		else
			_action.startProfiling();
	}

	private void jConnectButtonActionPerformed(ActionEvent evt)
	{
		if ( _action.getConnectionState() == ProfilerAction.NOT_CONNECTED )
		{
			clearAllData();
			_action.connect();
		} else if ( _action.getConnectionState() == ProfilerAction.CONNECTED )
			_action.disconnect();
	}

	/** Exit the Application */
	private void jExitMenuItemActionPerformed(ActionEvent evt)
	{
		_action.exitApplication();
	}

	/** Exits the application when the window is closed */
	final void exitForm(WindowEvent evt)
	{
		_action.exitApplication();
	}

	/**
	* Enable/Disable UI components based on the current
	* connection state. When disconnected, the Start button and
	* Start menu item are disabled.
	* @param connected Indicates that there is an open connection.
	* @param updating Enables the Connect/Disconnect button.
	*/
	public void connectionState(boolean connected, boolean updating)
	{
		if ( connected )
			jConnectButton.setText("Disconnect");
		else
			jConnectButton.setText("Connect...");
		jConnectButton.setEnabled(updating);
		jStartButton.setEnabled(connected);
		jStartMenuItem.setEnabled(connected);
		jConnectMenuItem.setEnabled(!connected);
		jDisconnectMenuItem.setEnabled(connected);
	}

	/**
	* Enable/Disable UI components based on the current sampling
	* state. The Start button toggles between Start and Stop, and
	* saving is disabled while sampling.
	* @param sampling Sampling is active.
	*/
	public void profilerState(boolean sampling)
	{
		if ( sampling )
		{
			jStartButton.setText("Stop");
			jStartButton.setEnabled(true);
			jStartMenuItem.setEnabled(false);
			jStopMenuItem.setEnabled(true);
		} else
		{
			jStartButton.setText("Start");
			jStartButton.setEnabled(true);
			jStartMenuItem.setEnabled(true);
			jStopMenuItem.setEnabled(false);
		}
		// Saving settings is disabled while sampling runs. Save as Text is not affected.
		jSaveMenuItem.setEnabled(!sampling);
	}

	/**
	* Return reference to the module data table.
	*/
	public JTable getModuleDataTable()
	{
		return jModuleDataTable;
	}

	/**
	* Reset all data displays.
	*/
	public void clearAllData()
	{
		_cpuHistoryPanel.clearAllData();
		_memoryHistoryPanel.clearAllData();
		_totalMemoryLabel.setText(_total);
		_freeMemoryLabel.setText(_free);
		_memoryUsageLabel.setText(_used);
		_cpuUsageLabel.setText(_cpuUsage);
	}

	/**
	* Indicates which pane is currently visible.
	*/
	public int visiblePane()
	{
		// Any tab other than the module table is reported as SYSTEM_CHART_TAB.
		if ( jTabbedPane.getSelectedComponent() == jModuleDataPanel )
			return MODULE_TABLE_TAB;
		else
			return SYSTEM_CHART_TAB;
	}

	/**
	*  Updates the CPU usage data.
	*  @param percent CPU Usage data in percentages.
	*/
	void setCPUDataPoint(int percent)
	{
		_cpuHistoryPanel.addDataPoint(percent);
		_scratch.setLength(0);
		_scratch.append("CPU Usage:  ");
		_scratch.append(percent);
		_scratch.append("%");
		_scratch.append("                Scale:  ");
		// The sample rate is divided by 1000 with integer division before the multiply by 40. A
		// 2500 rate gives (2)*40 = 80, and any rate below 1000 gives 0. The label prints this as
		// seconds per interval.
		int secs = (_action.getSampleRate()/1000)*40;
		_scratch.append(secs);
		_scratch.append(" secs per interval");
		_cpuUsageLabel.setText(_scratch.toString());
	}

	/**
	*  Updates the memory usage data.
	*  @param free Total free bytes.
	*  @param total Total memory available in bytes.
	*/
	void setMemoryDataPoint(int free, int total)
	{
		// The byte counts are turned into kilobytes with >> 10. For used, the subtraction happens
		// before the shift, so rounding is done once on the difference. Example: total 8388608 and
		// free 2097152 give used 6144K, total 8192K and free 2048K.
		int used = (total - free) >> 10;
		total = total >> 10;
		free = free >> 10;
		// This is the used percentage rounded to the nearest whole number, because total/2 is
		// added before dividing. With 8192K total and 2048K free: (100*6144 + 4096) / 8192 = 75. A
		// total below 1024 bytes shifts to 0 and the division throws ArithmeticException. 100 *
		// (total - free) overflows int once used memory passes about 21 million K.
		int percent = ((100 * (total - free)) + (total / 2)) / total;
		_memoryHistoryPanel.addDataPoint(percent);

		_scratch.setLength(0);
		_scratch.append(_used);
		_scratch.append("  ");
		formatNumbers(used, _scratch);
		_memoryUsageLabel.setText(_scratch.toString());

		_scratch.setLength(0);
		_scratch.append(_free);
		_scratch.append("  ");
		formatNumbers(free, _scratch);
		_freeMemoryLabel.setText(_scratch.toString());

		_scratch.setLength(0);
		_scratch.append(_total);
		_scratch.append("  ");
		formatNumbers(total, _scratch);
		_totalMemoryLabel.setText(_scratch.toString());
	}

	/**
	*  Helper function that formats memory usage numbers.
	*  @param number A Kilobyte number such a 1034 (1,034K), these are converted here.
	*  @param toBuffer The string buffer to use for the conversion.
	*/
	private void formatNumbers(int number, StringBuffer toBuffer)
	{
		int k = 1000;
		int hi = number / k;

		if ( hi > 0 )
		{
			toBuffer.append(hi);
			toBuffer.append(",");
			// The low group is padded to three digits so that 1005 prints as "1,005" and not
			// "1,5".
			int lo = number % k;
			if ( lo < 100 )
				toBuffer.append("0");
			if ( lo < 10 )
				toBuffer.append("0");
			toBuffer.append(lo);
			toBuffer.append("K");
		} else
		{
			toBuffer.append(number);
			toBuffer.append("K");
		}
	}

	/**
	*  Used to retrive settings for saving positions.
	*  @return The current width of the tabbed pane.
	*/
	public int getSaveWidth()
	{
		return jTabbedPane.getWidth();
	}

	/**
	*  Used to retrive settings for saving positions.
	*  @return The current height of the tabbed pane.
	*/
	public int getSaveHeight()
	{
		return jTabbedPane.getHeight();
	}

	/**
	* Sets the preferred size of the tabbed pane.
	* @param width tabbed pane width
	* @param height tabbed pane height
	*/
	public void setSaveSize(int width, int height)
	{
		jTabbedPane.setPreferredSize(new Dimension(width, height));
	}

	public static void main(String args[])
	{
		String options = null;

		// Only the first argument is passed on as options, and it is null when no argument is
		// given.
		if ( args.length >= 1 )
			options = args[0];
		try
		{
			// If the system look and feel cannot be set, Swing's default is kept.
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e)
		{
		}
		new ProfilerFrame(options).show();		
	}

}

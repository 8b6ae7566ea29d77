package com.zenmevia.hawk.profiler.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog for editing the list of symbol paths used by the OS-9 profiler application.
 */

public class SelectPathsDialog extends JDialog
{
	/**
	 * This starts true, so closing from the window frame counts as cancelled. Only OK clears it.
	 */
	protected boolean _cancel = true;
	/**
	 * A null value makes JFileChooser open in the user's default directory.
	 */
	String _lastDirectory = null;

	/**
	 * Constuctor for the path selection dialog
	 * 
	 * @param frame   The dialog's parent
	 * @param modal   If true dialog is modal
	 * @param paths   The paths initially in the dialog
	 * @param lastDir The last directory for a file chooser dialog
	 */
	
	public SelectPathsDialog(Frame frame, boolean modal, Vector paths, String lastDir)
	{
		super(frame, modal);

		initComponents();

		DefaultListModel model = new DefaultListModel();

		jPathList.setModel(model);

		// A null vector is accepted and gives an empty list.
		if (paths != null)
		{
			for (int i = 0; i < paths.size(); i ++)
				model.addElement(paths.elementAt(i));
		}

		// Delete starts disabled and is enabled here only if the initial list has entries.
		if (model.getSize() > 0)
		{
			jDeleteButton.setEnabled(true);
		}

		pack();

		// The remembered directory is where the chooser opens first, and getLastDirectory returns
		// it.
		_lastDirectory = lastDir;
	}
	
	/**
	 * Initialize the dialogs GUI components
	 */

	private void initComponents()
	{
		setResizable(false);
		setBackground(new Color(192, 192, 192));
		setTitle("Set Symbol Path");

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeDialog(e);
			}
		});

		getContentPane().setLayout(new BorderLayout());

		jPanel1 = new JPanel();
		jPanel1.setLayout(new FlowLayout());

		jPathTextField = new JTextField();
		jPathTextField.setPreferredSize(new java.awt.Dimension(200, 21));

		jPanel1.add(jPathTextField);

		jFileSelectButton = new JButton();
		jFileSelectButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
		jFileSelectButton.setText("...");
		jFileSelectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jFileSelectButtonActionPerformed(evt);
			}
		});

		jPanel1.add(jFileSelectButton);

		jAddButton = new JButton();
		jAddButton.setText("Add");
		jAddButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jAddButtonActionPerformed(evt);
			}
		});

		jPanel1.add(jAddButton);

		getContentPane().add(jPanel1, BorderLayout.NORTH);

		jPanel4 = new JPanel();
		jPanel4.setLayout(new FlowLayout());

		jDeleteButton = new JButton();
		jDeleteButton.setEnabled(false);
		jDeleteButton.setText("Delete");
		jDeleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jDeleteButtonActionPerformed(evt);
			}
		});

		jPanel4.add(jDeleteButton);

		jPanel5 = new JPanel();
		// This empty panel separates Delete from the OK and Cancel buttons.
		jPanel5.setPreferredSize(new java.awt.Dimension(150, 20));
		jPanel5.setLayout(new FlowLayout());

		jPanel4.add(jPanel5);

		jOKButton = new JButton();
		jOKButton.setText("OK");
		jOKButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jOKButtonActionPerformed(evt);
			}
		});

		jPanel4.add(jOKButton);

		jCancelButton = new JButton();
		jCancelButton.setText("Cancel");
		jCancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jCancelButtonActionPerformed(evt);
			}
		});

		jPanel4.add(jCancelButton);

		getContentPane().add(jPanel4, BorderLayout.SOUTH);

		jScrollPane1 = new JScrollPane();

		jPathList = new JList();
		jPathList.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyTyped(java.awt.event.KeyEvent evt)
			{
				jPathListKeyTyped(evt);
			}
		});

		jScrollPane1.setViewportView(jPathList);

		getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Delete a path from the list of selected paths.
	 * 
	 * @param evt   The event supplied by the windowing system
	 */

	private void jDeleteButtonActionPerformed(ActionEvent evt)
	{
		DefaultListModel model = (DefaultListModel)jPathList.getModel();
		// This is -1 when nothing is selected, and the range check below then returns without
		// removing anything.
		int index = jPathList.getSelectedIndex();
		int size = model.getSize();

		// Disable only when the last remaining entry is actually removed
		if (size == 1 && index == 0)
			jDeleteButton.setEnabled(false);

		if ((index >= size) || (index < 0))
			return;

		model.removeElementAt(index);

		// After a removal, the selection stays at the same index if an entry still exists there.
		// Deleting index 1 of 3 selects the former index 2, while deleting index 2 of 3 leaves
		// nothing selected.
		if (index < --size)
			jPathList.setSelectedIndex(index);
	}
	
	/**
	 * OK button was pressed, so accept list, and close dialog
	 * 
	 * @param evt   The event supplied by the windowing system
	 */

	private void jOKButtonActionPerformed(ActionEvent evt)
	{
		_cancel = false;
		closeDialog(null);
	}
	
	/**
	 * Cancel button was pressed, so close dialog
	 * 
	 * @param evt   The event supplied by the windowing system
	 */

	private void jCancelButtonActionPerformed(ActionEvent evt)
	{
		// This is set explicitly so that Cancel always reports cancelled.
		_cancel = true;
		closeDialog(null);
	}
	
	/**
	 * Add the path, in the path textbox to the list of paths
	 * 
	 * @param evt   The event supplied by the windowing system
	 */

	private void jAddButtonActionPerformed(ActionEvent evt)
	{
		((DefaultListModel)jPathList.getModel()).insertElementAt(jPathTextField.getText(), 0);
		// Any add makes Delete usable. The text is inserted at the top as typed, with no check for
		// empty or duplicate entries.
		jDeleteButton.setEnabled(true);
	}
	
	/**
	 * Open the file chooser dialog, and put the chosen directory in the path textbox.
	 * 
	 * @param evt   The event supplied by the windowing system
	 */

	private void jFileSelectButtonActionPerformed(ActionEvent evt)
	{
		JFileChooser chooser = new JFileChooser(_lastDirectory);

		// Only directories can be picked, since the list holds symbol paths.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		chooser.setDialogTitle("Select Symbol Directory");

		int ret = chooser.showOpenDialog(this);

		// If the chooser is cancelled, both the text field and _lastDirectory are left unchanged.
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			// The choice is remembered, so the next chooser opens here and the caller can read it
			// back.
			_lastDirectory = chooser.getSelectedFile().getPath();
			jPathTextField.setText(_lastDirectory);
		}
	}
	
	/**
	 * A key in the list has been typed
	 * 
	 * @param evt   The event supplied by the windowing system
	 */

	final void jPathListKeyTyped(KeyEvent evt)
	{
	}
	
	/**
	 * Close the dialog.
	 *   
	 * @param e The event supplied by the windowing system
	 */

	final void closeDialog(java.awt.event.WindowEvent e)
	{
		setVisible(false);
		dispose();
	}

	public boolean cancelled()
	{
		return _cancel;
	}

	/**
	 * This copies the entries in display order, top first.
	 */
	public Vector getPathList()
	{
		DefaultListModel model = (DefaultListModel)jPathList.getModel();

		int numEntries = model.getSize();

		Vector list = new Vector(numEntries);

		for (int i = 0; i < numEntries; i ++)
			list.addElement(model.getElementAt(i));

		// The list is emptied after copying, so a second call returns an empty vector.
		model.removeAllElements();

		return list;
	}

	public String getLastDirectory()
	{
		return _lastDirectory;
	}

	private JPanel jPanel1;
	private JPanel jPanel4;
	private JScrollPane jScrollPane1;
	private JTextField jPathTextField;
	private JButton jFileSelectButton;
	private JButton jAddButton;
	private JButton jDeleteButton;
	private JPanel jPanel5;
	private JButton jOKButton;
	private JButton jCancelButton;
	private JList jPathList;
}

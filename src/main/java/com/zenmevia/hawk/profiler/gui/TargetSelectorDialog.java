package com.zenmevia.hawk.profiler.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for entering the OS-9 target machine to connect to.
 */

public class TargetSelectorDialog extends JDialog
{
	/**
	 * This starts true, so closing from the window frame counts as cancelled. Only OK clears it.
	 */
	protected boolean _cancel = true;

	/**
	 * Constructor for the Connect dialog. This dialog is used so the user can enter the OS-9
	 * machine name to connect to.
	 * 
	 * @param parent The Frame parent
	 * @param modal  If true, dialog is modal
	 */

	public TargetSelectorDialog(Frame parent, boolean modal)
	{
		super(parent, modal);

		initComponents();

		pack();

		// The dialog is packed first, then sized to the resulting preferred size.
		setSize(getPreferredSize());

		// Set the OK button to be the default button

		getRootPane().setDefaultButton(jOKButton);

		// This is done after OK becomes the default button, so that Enter typed in the field is
		// left to the default button.
		ProfilerAction.removeEnterKeyBinding(jTargetTextField);
	}

	/**
	 * Initialize the graphical elements of the dialog
	 */

	private void initComponents()
	{
		setBackground(new java.awt.Color(192, 192, 192));
		setTitle("Connect To OS-9 Machine");

		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				closeDialog(e);
			}
		});

		getContentPane().setLayout(new java.awt.FlowLayout());

		jPanel2 = new JPanel();

		// The 300-pixel width makes the flow layout wrap the spacers and buttons onto rows below
		// the field.
		jPanel2.setPreferredSize(new Dimension(300, 100));
		jPanel2.setMaximumSize(new Dimension(400, 300));
		jPanel2.setMinimumSize(new Dimension(200, 100));
		jPanel2.setLayout(new java.awt.FlowLayout());

		jLabel2 = new JLabel();
		jLabel2.setText("Target:");

		jPanel2.add(jLabel2);

		jTargetTextField = new JTextField();
		jTargetTextField.setPreferredSize(new Dimension(180, 21));
		jTargetTextField.setMinimumSize(new Dimension(100, 21));

		jTargetTextField.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyTyped(java.awt.event.KeyEvent evt)
			{
				jTargetTextFieldKeyTyped(evt);
			}
		});

		jPanel2.add(jTargetTextField);

		// These two empty panels are spacers that push the buttons onto their own row.
		jPanel3 = new JPanel();
		jPanel3.setPreferredSize(new Dimension(280, 15));
		jPanel3.setMinimumSize(new Dimension(280, 20));
		jPanel3.setLayout(new java.awt.FlowLayout());

		jPanel2.add(jPanel3);

		jPanel8 = new JPanel();
		jPanel8.setPreferredSize(new Dimension(100, 20));
		jPanel8.setLayout(new java.awt.FlowLayout());

		jPanel2.add(jPanel8);

		jOKButton = new JButton();
		// OK stays disabled until there is target text. The key handler and setTargetName enable
		// it.
		jOKButton.setEnabled(false);
		jOKButton.setText("OK");
		jOKButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jOKButtonActionPerformed(evt);
			}
		});

		jPanel2.add(jOKButton);

		jCancelButton = new JButton();
		jCancelButton.setText("Cancel");
		jCancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jCancelButtonActionPerformed(evt);
			}
		});

		jPanel2.add(jCancelButton);

		getContentPane().add(jPanel2);
	}
	
	/**
	 * Handler for keypress events
	 * @param evt   The event supplied by the window system
	 */

	final void jTargetTextFieldKeyTyped(KeyEvent evt)
	{
		// Key listeners run before the field inserts the typed character, so getText() below still
		// holds the text from before this key.
		char ch = evt.getKeyChar();

		// When the field is empty, Backspace or Delete leaves it empty, so OK is switched off. Any
		// other typed character will make the text non-empty.
		if (jTargetTextField.getText().length() > 0)
			jOKButton.setEnabled(true);
		else if ((ch == KeyEvent.VK_BACK_SPACE) || (ch == KeyEvent.VK_DELETE))
			jOKButton.setEnabled(false);
		else
			jOKButton.setEnabled(true);
	}
	
	/**
	 * The Cancel button was selected by mouse click
	 * @param evt   The event supplied by the window system
	 */

	private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		_cancel = true;
		closeDialog(null);
	}
	
	/**
	 * THe OK button was selected
	 * @param evt   The event supplied by the window system
	 */

	private void jOKButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		_cancel = false;
		closeDialog(null);
	}

	/**
	 * The Dialog Window has closed
	 * @param e    The event supplied by the windowing environment
	 */

	final void closeDialog(java.awt.event.WindowEvent e)
	{
		setVisible(false);
		dispose();
	}
	
	/**
	 * Used by the calling program to retrieve the target name
	 * @return The target name
	 */

	String getTargetName()
	{
		// The text is returned exactly as typed, without trimming.
		return jTargetTextField.getText();
	}
	
	/**
	 * Used by the calling program to set the initial target name, which is displayed in
	 * the target text box.
	 * @param name   The initial target name
	 */

	void setTargetName(String name)
	{
		jTargetTextField.setText(name);
		
		// The name must not be null, because length() is called on it. An empty name disables OK.
		if (name.length() > 0)
			jOKButton.setEnabled(true);
		else
			jOKButton.setEnabled(false);
	}
	
	/**
	 * Used by the calling program to query if the dialog has been cancelled.
	 * @return If true, the Cancel button was selected.
	 */

	boolean cancelled()
	{
		return _cancel;
	}

	private JPanel jPanel2;
	private JLabel jLabel2;
	private JTextField jTargetTextField;
	private JPanel jPanel3;
	private JPanel jPanel8;
	private JButton jOKButton;
	private JButton jCancelButton;
}

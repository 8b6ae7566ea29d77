package com.zenmevia.hawk.profiler.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class implements the sample rate dialog.
 */

public class SampleRateDialog extends JDialog
{
	/**
	 * This starts true so that closing from the window frame or with Cancel reports cancelled.
	 * Only OK clears it.
	 */
	protected boolean _cancelled = true;

	/**
	 * Constructor for the sample rate dialog to set the initial sample rate
	 * 
	 * @param parent      The Frame parent
	 * @param modal       If true, dialog is modal
	 * @param sampleRate  Initial sample rate in seconds
	 */

	public SampleRateDialog(Frame parent, boolean modal, int sampleRate)
	{
		super(parent, modal);

		initComponents();

		setSize(getPreferredSize());

		jSampleRateTextField.setText(Integer.toString(sampleRate));

		// The layout is packed after the text is set, so the dialog's size reflects the filled-in
		// field.
		pack();

		// Set the OK button to be the default button

		getRootPane().setDefaultButton(jOKButton);

		// This is done after OK becomes the default button, so that Enter typed in the field is
		// left to the default button.
		ProfilerAction.removeEnterKeyBinding(jSampleRateTextField);
	}
	
	/**
	 * Initialize the dialog
	 */

	private void initComponents()
	{
		setResizable(false);
		setBackground(new java.awt.Color(192, 192, 192));
		setTitle("Select The OS-9 Profiler Data Sample Rate");

		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				closeDialog(e);
			}
		});

		getContentPane().setLayout(new java.awt.FlowLayout());

		jPanel3 = new JPanel();
		// The fixed 250-pixel width makes the flow layout wrap its children into rows.
		jPanel3.setPreferredSize(new Dimension(250, 130));
		jPanel3.setMaximumSize(new Dimension(300, 300));
		jPanel3.setLayout(new java.awt.FlowLayout());

		// This empty panel is a spacer above the label and field.
		jPanel1 = new JPanel();
		jPanel1.setPreferredSize(new Dimension(250, 30));
		jPanel1.setMaximumSize(new Dimension(300, 300));
		jPanel1.setLayout(new java.awt.FlowLayout());

		jPanel3.add(jPanel1);

		jLabel1 = new JLabel();
		jLabel1.setText("Seconds Per Sample");

		jPanel3.add(jLabel1);

		jSampleRateTextField = new JTextField();
		jSampleRateTextField.setPreferredSize(new Dimension(80, 21));
		jSampleRateTextField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jSampleRateTextFieldActionPerformed(evt);
			}
		});

		jPanel3.add(jSampleRateTextField);

		// This empty 10-pixel panel spaces the field from the buttons.
		jPanel2 = new JPanel();
		jPanel2.setPreferredSize(new Dimension(250, 10));
		jPanel2.setMaximumSize(new Dimension(250, 250));
		jPanel2.setLayout(new java.awt.FlowLayout());

		jPanel3.add(jPanel2);

		jOKButton = new JButton();
		jOKButton.setText("OK");
		jOKButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jOKButtonActionPerformed(evt);
			}
		});

		jPanel3.add(jOKButton);

		jCancelButton = new JButton();
		jCancelButton.setText("Cancel");
		jCancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jCancelButtonActionPerformed(evt);
			}
		});

		jPanel3.add(jCancelButton);

		getContentPane().add(jPanel3);
	}

	private void jSampleRateTextFieldActionPerformed(java.awt.event.ActionEvent evt)
	{
	}

	private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		closeDialog(null);
	}

	private void jOKButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		_cancelled = false;
		closeDialog(null);
	}

	/**
	 * The dialog window has been closed
	 * 
	 * @param e  The event supplied by the windowing system
	 */

	final void closeDialog(java.awt.event.WindowEvent e)
	{
		// Callers query cancelled() and getSampleRate() after this returns. The field keeps its
		// text after dispose.
		setVisible(false);
		dispose();
	}
	
	/**
	 * Query if the sample rate dialog has been cancelled
	 * 
	 * @return Returns true if Cancel button was pressed
	 */

	public boolean cancelled()
	{
		return _cancelled;
	}
	
	/**
	 * Return the defined sample rate
	 * 
	 * @return The sample rate in seconds
	 */

	public int getSampleRate()
	{
		// The text is parsed as a decimal integer. Empty or non-numeric text throws
		// NumberFormatException.
		return new Integer(jSampleRateTextField.getText()).intValue();
	}

	private JPanel jPanel3;
	private JPanel jPanel1;
	private JLabel jLabel1;
	private JTextField jSampleRateTextField;
	private JPanel jPanel2;
	private JButton jOKButton;
	private JButton jCancelButton;
}

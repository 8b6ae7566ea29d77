/*
 * Asks the user for a port number in a small Swing dialog and reports whether the entry was
 * confirmed. The OK button is also the root pane's default button, and it clears _cancelled before
 * closing. Cancel and the window's close box close the dialog without touching the flag, so it
 * stays true. After a modal dialog returns, the caller checks cancelled and then reads the entry
 * through getPortNum or getPortStr. Both methods apply the same trimming and lower-casing.
 */
package com.zenmevia.hawk.profiler.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PortDialog extends JDialog
{
	/**
	 * Starts true so that every way of closing except OK counts as a cancel.
	 */
	protected boolean _cancelled = true;
	private JPanel jPanel3;
	private JPanel jPanel1;
	private JLabel jLabel1;
	private JTextField jPortTextField;
	private JPanel jPanel2;
	private JButton jOKButton;
	private JButton jCancelButton;

	public PortDialog(Frame parent, boolean modal, String portText)
	{
		super(parent, modal);
		initComponents();
		this.setSize(this.getPreferredSize());
		jPortTextField.setText(portText);
		pack();
		getRootPane().setDefaultButton(jOKButton);
		ProfilerAction.removeEnterKeyBinding(jPortTextField);
	}



	/** This method is called from within the constructor to
	* initialize the form.
	*/
	private void initComponents()
	{
		setResizable(false);
		setBackground(new Color(192, 192, 192));
		setTitle("Select The OS-9 Profiler Port Number");
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		getContentPane().setLayout(new FlowLayout());

		jPanel3 = new JPanel();
		jPanel3.setPreferredSize(new Dimension(250, 130));
		jPanel3.setMaximumSize(new Dimension(300, 300));
		jPanel3.setLayout(new FlowLayout());

		// jPanel1 holds nothing. Its 250-pixel preferred width matches jPanel3's, so under
		// FlowLayout it fills a row by itself and pushes the label and the field onto the next
		// row.
		jPanel1 = new JPanel();
		jPanel1.setPreferredSize(new Dimension(250, 30));
		jPanel1.setMaximumSize(new Dimension(300, 300));
		jPanel1.setLayout(new FlowLayout());

		jPanel3.add(jPanel1);
		jLabel1 = new JLabel();
		jLabel1.setText("Port Number");
		jPanel3.add(jLabel1);

		jPortTextField = new JTextField();
		jPortTextField.setPreferredSize(new Dimension(80, 21));
		jPortTextField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jPortTextFieldActionPerformed(evt);
			}
		});
		jPanel3.add(jPortTextField);

		// Another empty spacer, 10 pixels high, which puts the OK and Cancel buttons on a row
		// below the field.
		jPanel2 = new JPanel();
		jPanel2.setPreferredSize(new Dimension(250, 10));
		jPanel2.setMaximumSize(new Dimension(250, 250));
		jPanel2.setLayout(new FlowLayout());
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



	private void jPortTextFieldActionPerformed(ActionEvent evt)//GEN-FIRST:event_jPortTextFieldActionPerformed
	{//GEN-HEADEREND:event_jPortTextFieldActionPerformed
	}//GEN-LAST:event_jPortTextFieldActionPerformed



	private void jCancelButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_jCancelButtonActionPerformed
	{//GEN-HEADEREND:event_jCancelButtonActionPerformed
		closeDialog(null);
	}//GEN-LAST:event_jCancelButtonActionPerformed

	/**
	 * Accepts the entered port number and closes the dialog.
	 * @param evt event
	 */

	private void jOKButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_jOKButtonActionPerformed
	{//GEN-HEADEREND:event_jOKButtonActionPerformed
		_cancelled = false;
		closeDialog(null);
	}//GEN-LAST:event_jOKButtonActionPerformed



	/** Closes the dialog */
	final void closeDialog(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}



	public boolean cancelled()
	{
		return _cancelled;
	}



	public int getPortNum()
	{
		// A "0x" prefix, checked after lower-casing, selects base 16. For example, " 0X1F " trims
		// to "0x1f" and parses as 31, while "31" parses as decimal 31. Empty or non-numeric text
		// makes Integer.parseInt throw NumberFormatException, which this method does not catch.
		String portString = jPortTextField.getText().trim().toLowerCase();
		if (portString.startsWith("0x"))
		{
			//allow hex port numbers
			return Integer.parseInt(portString.substring(2), 16);
		}
		else
		{
			return Integer.parseInt(portString);
		}
	}



	public String getPortStr()
	{
		// Returns the same normalised text that getPortNum parses, without converting it to a
		// number.
		return jPortTextField.getText().trim().toLowerCase();
	} 
}

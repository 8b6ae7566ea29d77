/*
 * Shows a read-only, word-wrapped message above a single button in a Swing dialog and records
 * whether the user pressed that button. The button handler sets _buttonSelected before it closes
 * the dialog, while the window's close box goes straight to closeDialog and leaves the flag false.
 * For a modal dialog, the caller sets the text and the button label, shows the dialog, and reads
 * buttonSelected after show returns.
 */
package com.zenmevia.hawk.profiler.gui;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class OneButtonDialog extends JDialog
{
	/**
	 * True only after the button has been pressed; the constructor resets it to false.
	 */
	protected boolean _buttonSelected;
	private JPanel jPanel2;
	private JButton jButton;
	private JTextArea jTextArea1;

	/** Creates new form OneButtonDialog */
	public OneButtonDialog(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		// Wrapping is set after initComponents because the text area does not exist until that
		// method creates it.
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		pack();
		_buttonSelected = false;
	}



	/** This method is called from within the constructor to
	* initialize the form.
	*/
	private void initComponents()//GEN-BEGIN:initComponents
	{
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		getContentPane().setLayout(new java.awt.BorderLayout());

		jPanel2 = new JPanel();
		jPanel2.setLayout(new java.awt.FlowLayout());

		jButton = new JButton();
		jButton.setText("OK");
		jButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonActionPerformed(evt);
			}
		});

		jPanel2.add(jButton);

		getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

		jTextArea1 = new JTextArea();
		jTextArea1.setPreferredSize(new java.awt.Dimension(350, 100));
		jTextArea1.setBackground(java.awt.Color.lightGray);
		jTextArea1.setBorder(new javax.swing.border.EmptyBorder(
										new java.awt.Insets(3, 3, 3, 3)) );
		jTextArea1.setEditable(false);
		jTextArea1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		getContentPane().add(jTextArea1, java.awt.BorderLayout.CENTER);
	}//GEN-END:initComponents





	private void jButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonActionPerformed
	{//GEN-HEADEREND:event_jButtonActionPerformed
		_buttonSelected = true;
		closeDialog(null);
	}//GEN-LAST:event_jButtonActionPerformed



	/** Closes the dialog */
	final void closeDialog(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}



	public void setText(String text)
	{
		jTextArea1.setText(text);
		// Repacks after the text changes so that the layout is recomputed.
		pack();
	}



	public void setButtonText(String text)
	{
		jButton.setText(text);
	}



	public boolean buttonSelected()
	{
		return _buttonSelected;
	}



	/**
	* @param args the command line arguments
	*/
	public static void main(String args[])
	{
		// The dialog is non-modal, so show returns at once rather than waiting for the button.
		new OneButtonDialog(new java.awt.Frame(), false).show();
	}

}

/*
 * Builds an AWT dialog with a heading label at the top, a notice label in the centre and an OK
 * button in a Swing panel at the bottom. The OK button and the window's close box both end in
 * closeDialog, which hides the dialog and then disposes it. The main method opens one on a new
 * hidden Frame so the dialog can be viewed on its own.
 */
package com.zenmevia.hawk.profiler.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class AboutBoxDialog extends Dialog
{
	private Label label1;
	private JPanel jPanel1;
	private JButton jButton2;
	private Label label2;
 public AboutBoxDialog(Frame parent, boolean modal) 
	{
		super(parent, modal);
		// Components must be added before pack so that the dialog is sized to fit them.
		initComponents();
		pack();
	} 	

	private void initComponents() 
	{ 
		label1 = new Label();
		jPanel1 = new JPanel();
		jButton2 = new JButton();
		label2 = new Label();

		setLayout(new BorderLayout());

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		label1.setFont(new Font("Dialog", Font.PLAIN, 18));
		label1.setName("label1"); // NOI18N
		label1.setBackground(new Color(204, 204, 204));
		label1.setForeground(Color.BLACK);
		label1.setText("Acme Profiler v1.3");
		add(label1,BorderLayout.NORTH);

		jButton2.setText("OK");
		jButton2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButton2ActionPerformed(evt);
			}
		});

		jPanel1.add(jButton2);
		add(jPanel1, BorderLayout.SOUTH);

		label2.setFont(new Font("Algerian", Font.PLAIN, 10));
		label2.setName("label2"); 
		label2.setBackground(new Color(204, 204, 204));
		label2.setForeground(Color.BLACK);
		label2.setText("Copyright Acme Software Corp 1997-2001");
		add(label2, BorderLayout.CENTER);
	} 
	 

	private void jButton2ActionPerformed(ActionEvent evt) 
	{ 
		closeDialog(null);
	} 


	/**
	 * The event is not read, which is why the OK handler can pass null.
	 */
	final void closeDialog(WindowEvent evt)
	{
		setVisible(false); 
		dispose(); 
	} 

	public static void main(String args[])
	{
		new AboutBoxDialog(new Frame(), true).show();
	} 
}

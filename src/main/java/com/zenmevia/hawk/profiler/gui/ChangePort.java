/*
 * Creates an empty AWT dialog whose only behaviour is closing: the window's close box calls
 * closeDialog, which hides and disposes it. No components are added, so pack sizes it from its
 * insets alone.
 */
package com.zenmevia.hawk.profiler.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ChangePort extends Dialog
{
	 public ChangePort(Frame parent, boolean modal) 
	{
		super(parent, modal);
		initComponents();
		pack();
	} 	

	private void initComponents() 
	{ 
		setLayout(new BorderLayout());

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeDialog(evt);
			}
		});
	} 
	 

	final void closeDialog(WindowEvent evt)
	{
		setVisible(false); 
		dispose(); 
	} 

	public static void main(String args[])
	{
		new ChangePort(new Frame(), true).show();
	} 
}

package com.zenmevia.hawk.profiler.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Drives the windows as a user would, and reads what they show.
 * <p>
 * answer() answers the next modal dialog with the given title as a user would: a file chooser takes the
 * file and approves it; any other dialog gets the text typed into its first text field (if text
 * is not null) and the named button pressed ("Enter" types Enter in that field), or its close box
 * with no button named.
 */
class GuiDriver extends Thread
{
	String _title, _text, _button;
	Dialog _dialog;

	/**
	 * Start this before the call that shows the dialog, since that call blocks until the dialog
	 * closes.
	 */
	static GuiDriver answer(String title, String text, String button)
	{
		GuiDriver d = new GuiDriver();
		d._title = title;
		d._text = text;
		d._button = button;
		d.start();
		return d;
	}

	public void run()
	{
		// Polls up to 200 × 50 ms = 10 s. If the dialog never shows, _dialog stays null and the
		// work below throws on this thread, not the test's.
		for (int tries = 0; tries < 200 && _dialog == null; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
			{
				// isShowing skips dialogs with the same title that were answered before; the last
				// match in the window list wins.
				if (windows[i] instanceof Dialog && windows[i].isShowing()
						&& _title.equals(((Dialog) windows[i]).getTitle()))
				{
					_dialog = (Dialog) windows[i];
				}
			}
			try { sleep(50); } catch (InterruptedException e) { }
		}
		try
		{
			// Touches the components on the event dispatch thread, and returns only once the
			// answer is given.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					JFileChooser fc = (JFileChooser) find(_dialog, JFileChooser.class, null);
					// May be null; only the "Enter" branch and a non-null text need a field.
					JTextField field = (JTextField) find(_dialog, JTextField.class, null);
					if (fc != null)
					{
						fc.setSelectedFile(new File(_text));
						fc.approveSelection();
					}
					else if ("Enter".equals(_button))
					{
						field.setText(_text);
						// Pressed and released go straight to the field, so its Enter handling
						// runs as for a typed key.
						field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
						field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
					}
					else if (_button != null)
					{
						if (_text != null)
						{
							field.setText(_text);
						}
						((AbstractButton) find(_dialog, AbstractButton.class, _button)).doClick();
					}
					// a dialog still open, by no button named or one that did not close it, is
					// closed by its close box, so that the call that showed it goes on
					if (_dialog.isShowing())
					{
						_dialog.dispatchEvent(new WindowEvent(_dialog, WindowEvent.WINDOW_CLOSING));
					}
				}
			});
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The text of the dialog's message area, once it was answered. */
	String message() throws InterruptedException
	{
		// Waits for the answer, so the text read is the one the dialog showed.
		join();
		return ((JTextArea) find(_dialog, JTextArea.class, null)).getText();
	}

	/** The first component of the class (and with the text, for a button) under c. */
	static Component find(Container c, Class type, String text)
	{
		// Depth first, children in order; the first match wins.
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			Component child = c.getComponent(i);
			// A non-null text casts the match to AbstractButton, so pass text only when looking
			// for buttons.
			if (type.isInstance(child)
					&& (text == null || text.equals(((AbstractButton) child).getText())))
			{
				return child;
			}
			if (child instanceof Container)
			{
				Component found = find((Container) child, type, text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** A table's rows as "name percent ticks", the percent "-" where the row has no bar. */
	static String rows(JTable table)
	{
		TableModel m = table.getModel();
		StringBuffer b = new StringBuffer();
		for (int row = 0; row < m.getRowCount(); row++)
		{
			// The Total row holds no bar, so this reads null there.
			JProgressBar bar = (JProgressBar) m.getValueAt(row, 1);
			b.append(row == 0 ? "" : ", ").append(m.getValueAt(row, 0)).append(' ')
				.append(bar == null ? "-" : Integer.toString(bar.getValue())).append(' ')
				.append(m.getValueAt(row, 2));
		}
		return b.toString();
	}

	/** The table of a window holding one, such as a SymbolFrame. */
	static JTable table(Container c)
	{
		return (JTable) find(c, JTable.class, null);
	}
}

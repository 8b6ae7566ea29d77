/*
 * Plays a profiler daemon on a loopback port with Peer and drives ProfilerAction through
 * connecting, starting, stopping and disconnecting, checking the module table, the usage labels
 * and the command lines the peer received. Failed connects must leave their message in the connect
 * dialog, sample rate changes must reach the peer, and ProgressHistoryPanel's plotting is checked
 * by recording the lines it draws.
 */
package com.zenmevia.hawk.profiler.gui;

import static com.zenmevia.hawk.profiler.Fixtures.IDLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenmevia.hawk.profiler.Fixtures;
import com.zenmevia.hawk.profiler.PCDataBuffer;

import java.awt.Color;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Test;

/**
 * Connecting and profiling against a daemon on a loopback port, and its error paths.
 */
public class ConnectTest
{
	ProfilerFrame _frame = new ProfilerFrame(null);
	ProfilerAction _action = _frame._action;

	/**
	 * The daemon's side of one connection: kernel, shell and sysgo modules, and one report of
	 * samples on start; an error block instead when _error is set.
	 */
	static class Peer extends Thread
	{
		/**
		 * Port 0 lets the system pick a free port, which the tests read back with getLocalPort;
		 * the backlog is one connection.
		 */
		ServerSocket _server;
		Vector _lines = new Vector();
		/**
		 * Read only once accept returns, so a test may set it after the constructor has started
		 * the thread.
		 */
		String _error;
		DataOutputStream _out;

		Peer() throws IOException
		{
			_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			start();
		}

		public void run()
		{
			try
			{
				Socket s = _server.accept();
				_out = new DataOutputStream(s.getOutputStream());
				if (_error != null)
				{
					_out.writeByte('e');
					_out.write(_error.getBytes());
					_out.writeByte(0);
					return;
				}
				// An 'i' block and an 'm' record named END go out at once, before any command is
				// read.
				_out.write(new byte[] {'i', 0, 0, 51});
				module('m', "END", 0, 0);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				String line;
				while ((line = in.readLine()) != null)
				{
					_lines.addElement(line);
					if (line.equals("-t"))
					{
						_out.writeByte('t');
						_out.writeInt(4);
						_out.writeInt(100 << 16);
					}
					else if (line.equals("-m=*"))
					{
						module('n', "kernel", 0x1000, 0x2000);
						module('n', "shell", 0x3000, 0x3800);
						module('n', "sysgo", 0x4000, 0x4100);
						module('n', "END", 0, 0);
					}
					else if (line.equals("-as"))
					{
						// kernel gets 0x1010 twice and 0x1234, shell gets 0x3004, 0x9000 lies in
						// no module and three ticks are idle: 8 ticks in all.
						report(new int[] {0x1010, 0x1010, 0x1234, 0x3004, 0x9000, IDLE, IDLE, IDLE});
					}
					else if (line.equals("-ap"))
					{
						try
						{
							report(new int[0]);
						}
						catch (IOException e)
						{
							// a disconnect right after the stop may have closed the host's side
						}
					}
				}
				s.close();
			}
			catch (IOException e)
			{
				_lines.addElement(e.toString());
			}
		}

		void module(int tag, String name, int begin, int end) throws IOException
		{
			// A record is 0x78 bytes: tag at 0, name from 4, then begin and end as big-endian ints
			// at 0x64 and 0x68; the three writes below fill it in that order and the rest stays
			// zero.
			byte[] rec = new byte[0x78];
			rec[0] = (byte) tag;
			System.arraycopy(name.getBytes(), 0, rec, 4, name.length());
			_out.write(rec, 0, 0x64);
			_out.writeInt(begin);
			_out.writeInt(end);
			_out.write(rec, 0x6c, 0x78 - 0x6c);
		}

		/** Memory then pc data. */
		void report(int[] pcs) throws IOException
		{
			// The tag and a byte length of 16, then four ints; the last two, 8388608 and 2097152,
			// are expected as Total 8,192K and Free 2,048K, with Used 6,144K their difference.
			_out.writeByte('M');
			_out.writeInt(16);
			_out.writeInt(0);
			_out.writeInt(0);
			_out.writeInt(8388608);
			_out.writeInt(2097152);
			PCDataBuffer samples = Fixtures.pcData(pcs);
			_out.writeByte('d');
			// A byte count, then the 8-byte pc and idle-flag pairs built by Fixtures.pcData.
			_out.writeInt(samples.n);
			_out.write(samples.data);
		}

		void waitForLine(String line) throws InterruptedException
		{
			// Waits up to about ten seconds (200 times 50 ms) and returns quietly on timeout,
			// leaving the caller's assertion to report it.
			for (int i = 0; i < 200 && !_lines.contains(line); i++)
			{
				sleep(50);
			}
		}
	}

	@After
	public void tearDown()
	{
		// Runs after every test, so a connection left open by a failed assertion is closed before
		// the frame is disposed.
		_action.disconnect();
		_frame.dispose();
	}

	/** Runs the connect thread's work with the dialog that connect() shows; returns its text. */
	String connect(String target, int port) throws InterruptedException
	{
		_action._targetName = target;
		_action._portNum = port;
		_action._connectModal = new OneButtonDialog(_frame, false);
		OneButtonDialog dialog = _action._connectModal;
		// connectToTarget runs on the test thread here, and the tests check the connection state
		// as soon as it returns.
		_action.connectToTarget(new ProfilerThread(_action, ProfilerThread.CONNECT_TO_TARGET));
		return ((javax.swing.JTextArea) GuiDriver.find(dialog, javax.swing.JTextArea.class, null)).getText();
	}

	@Test
	public void connectStartStopAndDisconnect() throws Exception
	{
		Peer peer = new Peer();
		// the Module Data tab, which the data thread keeps up to date
		((JTabbedPane) GuiDriver.find(_frame.getContentPane(), JTabbedPane.class, null)).setSelectedIndex(1);

		connect("localhost", peer._server.getLocalPort());
		assertEquals(ProfilerAction.CONNECTED, _action.getConnectionState());
		assertNotNull(GuiDriver.find(_frame.getContentPane(), AbstractButton.class, "Disconnect"));

		_action.startProfiling();
		// The data thread fills the table on its own, so this polls until the Total row shows all
		// 8 ticks.
		for (int i = 0; i < 200 && !GuiDriver.rows(_frame.getModuleDataTable()).endsWith("Total - 8"); i++)
		{
			Thread.sleep(50);
		}
		// Each percent is ticks * 100 / 8 in integer division: 3 ticks give 37 and 1 tick gives
		// 12.
		assertEquals("kernel 37 3, shell 12 1, Unknown 12 1, Idle 37 3, Total - 8",
				GuiDriver.rows(_frame.getModuleDataTable()));
		assertTrue(_frame._cpuUsageLabel.getText(), _frame._cpuUsageLabel.getText().startsWith("CPU Usage:  63%"));
		assertEquals("Used:  6,144K", _frame._memoryUsageLabel.getText());
		assertEquals("Free:  2,048K", _frame._freeMemoryLabel.getText());
		assertEquals("Total:  8,192K", _frame._totalMemoryLabel.getText());

		_action.stopProfiling();
		_action.disconnect();
		peer.join(10000);
		// Connecting sent -am+, -t, -m=* and -ou1, starting sent -as, stopping -ap and
		// disconnecting -fe.
		assertEquals("[-am+, -t, -m=*, -ou1, -as, -ap, -fe]", peer._lines.toString());
		assertEquals(ProfilerAction.NOT_CONNECTED, _action.getConnectionState());
	}

	@Test
	public void failedConnectsLeaveTheirMessageInTheDialog() throws Exception
	{
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertTrue(connect("localhost", closed.getLocalPort()).startsWith("Connection refused.\n"));
		assertEquals(ProfilerAction.NOT_CONNECTED, _action.getConnectionState());

		// The .invalid domain is reserved and never resolves, so the name lookup itself fails.
		assertTrue(connect("no-such-host.invalid", 0x3500).startsWith("Unknown Host 'no-such-host.invalid'."));
		assertEquals(ProfilerAction.NOT_CONNECTED, _action.getConnectionState());

		Peer peer = new Peer();
		peer._error = "Profiler already in use";
		assertTrue(connect("localhost", peer._server.getLocalPort()).startsWith("Profiler already in use.\n"));
		assertEquals(ProfilerAction.NOT_CONNECTED, _action.getConnectionState());
		assertEquals(null, _action._psocket);
	}

	@Test
	public void sampleRateWhileConnectedIsSentInSecondsAndAtLeastOne() throws Exception
	{
		Peer peer = new Peer();
		connect("localhost", peer._server.getLocalPort());

		// The answer is started first because the dialog blocks selectSampleRate until it is
		// closed.
		GuiDriver.answer("Select The OS-9 Profiler Data Sample Rate", "3", "OK");
		_action.selectSampleRate();
		peer.waitForLine("-ou3");
		assertEquals(3000, _action.getSampleRate());

		// Zero is raised to one second, sent as -ou1 and kept as 1000 ms.
		GuiDriver.answer("Select The OS-9 Profiler Data Sample Rate", "0", "OK");
		_action.selectSampleRate();
		peer.waitForLine("-ou1");
		assertEquals(1000, _action.getSampleRate());
		assertEquals("[-am+, -t, -m=*, -ou3, -ou1]", peer._lines.toString());
	}

	@Test
	public void chartDrawsTheNewestSampleAtTheRightAndScalesFromTheMinimum()
	{
		// 50 to 150 over 101 pixels: a unit a pixel above the bottom edge
		ProgressHistoryPanel panel = new ProgressHistoryPanel(3, 50, 150);
		Insets insets = panel.getInsets();
		panel.setSize(100, 101 + insets.top + insets.bottom);
		panel.setForeground(Color.red);
		final int right = panel.getWidth() - insets.right;
		final int bottom = panel.getHeight() - insets.bottom;
		// the buffer has wrapped: 60 is overwritten and 150 is the oldest sample left
		int[] samples = {60, 150, 70, 50};
		for (int i = 0; i < samples.length; i++)
		{
			panel.addDataPoint(samples[i]);
		}

		// The newest sample, 50, is expected at height 50 - 50 = 0 two pixels in, then 70 at 20
		// and the oldest kept, 150, at 100, stepping two pixels left per sample.
		final StringBuffer points = new StringBuffer();
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Only red lines, the foreground the data is drawn in, are recorded, each by its start
		// point as pixels from the right and bottom edges.
		panel.paintComponent(new DebugGraphics(image.getGraphics())
		{
			public void drawLine(int x1, int y1, int x2, int y2)
			{
				if (Color.red.equals(getColor()))
				{
					points.append("(" + (right - x1) + "," + (bottom - y1) + ")");
				}
			}
		});
		// pixels left of the right edge and above the bottom edge, newest first
		assertEquals("(2,0)(4,20)(6,100)", points.toString());
	}
}

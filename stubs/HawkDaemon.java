/*
 * Stand-in for the OS-9 target's profiler daemon: the profiler talks to a
 * device this machine lacks, so this plain program plays the daemon's side of
 * the protocol that PSocket speaks, with the modules, pc samples and memory
 * figures of a target file. It is not the daemon and simulates no target.
 *
 *   java stubs/HawkDaemon.java [port] <target-file>     (port: 13568, 0x3500)
 *
 * Target file, one item a line, '#' starts a comment:
 *   module <name> <start> <end>       hex addresses
 *   samples <pc|idle> ...             the pc samples of one report; several
 *                                     samples lines are sent in turn
 *   memory <total> <free>             bytes
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class HawkDaemon
{
	static final int MODULE_INFO_SIZE = 0x78;

	Vector _modules = new Vector();   // Object[] {name, start, end}
	Vector _reports = new Vector();   // int[] pairs of pc and idle flag
	int _totalMem, _freeMem;

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1 || args.length > 2)
		{
			System.out.println("HawkDaemon [port] <target-file>");
			System.exit(1);
		}
		int port = (args.length == 2) ? Integer.decode(args[0]).intValue() : 0x3500;
		HawkDaemon target = new HawkDaemon();
		target.load(args[args.length - 1]);

		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		System.out.println("HawkDaemon listening on " + server.getLocalSocketAddress());
		while (true)
		{
			final Socket s = server.accept();
			final Connection c = target.new Connection(s);
			new Thread() { public void run() { c.serve(); } }.start();
		}
	}

	static int hex(String s)
	{
		return (int) Long.parseLong(s.toLowerCase().startsWith("0x") ? s.substring(2) : s, 16);
	}

	void load(String file) throws IOException
	{
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line;
		while ((line = in.readLine()) != null)
		{
			int hash = line.indexOf('#');
			String[] w = (hash == -1 ? line : line.substring(0, hash)).trim().split("\\s+");
			if (w[0].equals("module"))
			{
				_modules.addElement(new Object[] {w[1], Integer.valueOf(hex(w[2])), Integer.valueOf(hex(w[3]))});
			}
			else if (w[0].equals("samples"))
			{
				int[] report = new int[2 * (w.length - 1)];
				for (int i = 1; i < w.length; i++)
				{
					boolean idle = w[i].equals("idle");
					report[2 * i - 2] = idle ? 0 : hex(w[i]);
					report[2 * i - 1] = idle ? 1 : 0;
				}
				_reports.addElement(report);
			}
			else if (w[0].equals("memory"))
			{
				_totalMem = Integer.parseInt(w[1]);
				_freeMem = Integer.parseInt(w[2]);
			}
			else if (w[0].length() > 0)
			{
				throw new IOException(file + ": unknown line '" + line + "'");
			}
		}
		in.close();
	}

	/** One host connection: commands are read here, reports come from a second thread. */
	class Connection
	{
		Socket _socket;
		DataOutputStream _out;
		boolean _memory, _started, _closed;
		int _interval = 1, _nextReport;
		long _due;

		Connection(Socket s) throws IOException
		{
			_socket = s;
			_out = new DataOutputStream(s.getOutputStream());
		}

		void serve()
		{
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
				synchronized (_out)
				{
					_out.writeByte('i');
					_out.writeByte(0);
					_out.writeShort(51);
					writeModule('m', "END", 0, 0);
					_out.flush();
				}
				new Thread() { public void run() { report(); } }.start();

				String cmd;
				while ((cmd = in.readLine()) != null && !cmd.equals("-fe"))
				{
					command(cmd.trim());
				}
			}
			catch (IOException e)
			{
				System.out.println("connection: " + e.getMessage());
			}
			synchronized (this)
			{
				_closed = true;
				notifyAll();
			}
			try { _socket.close(); } catch (IOException e) { }
		}

		void command(String cmd) throws IOException
		{
			System.out.println("host: " + cmd);
			if (cmd.equals("-am+") || cmd.equals("-am-"))
			{
				_memory = cmd.equals("-am+");
			}
			else if (cmd.equals("-t"))
			{
				synchronized (_out)
				{
					_out.writeByte('t');
					_out.writeInt(4);
					_out.writeShort(100);
					_out.writeShort(0);
					_out.flush();
				}
			}
			else if (cmd.equals("-m=*"))
			{
				synchronized (_out)
				{
					for (int i = 0; i < _modules.size(); i++)
					{
						Object[] m = (Object[]) _modules.elementAt(i);
						writeModule('n', (String) m[0], ((Integer) m[1]).intValue(), ((Integer) m[2]).intValue());
					}
					writeModule('n', "END", 0, 0);
					_out.flush();
				}
			}
			else if (cmd.startsWith("-ou"))
			{
				synchronized (this)
				{
					_interval = Integer.parseInt(cmd.substring(3));
					_due = System.currentTimeMillis() + 1000L * _interval;
					notifyAll();
				}
			}
			else if (cmd.equals("-as"))
			{
				synchronized (this)
				{
					_started = true;
					_due = System.currentTimeMillis() + 1000L * _interval;
					notifyAll();
				}
			}
			else if (cmd.equals("-ap"))
			{
				synchronized (this)
				{
					_started = false;
				}
				writeReport(new int[0]);
			}
		}

		void report()
		{
			try
			{
				while (true)
				{
					synchronized (this)
					{
						long wait = _due - System.currentTimeMillis();
						if (_closed)
						{
							return;
						}
						if (!_started || wait > 0)
						{
							wait(_started ? wait : 0);
							continue;
						}
						_due += 1000L * _interval;
						// Written under this lock, so that a stop's last report comes after it.
						writeReport(_reports.size() == 0 ? new int[0]
								: (int[]) _reports.elementAt(_nextReport++ % _reports.size()));
					}
				}
			}
			catch (Exception e)
			{
				System.out.println("report: " + e.getMessage());
			}
		}

		void writeReport(int[] samples) throws IOException
		{
			synchronized (_out)
			{
				if (_memory)
				{
					_out.writeByte('M');
					_out.writeInt(16);
					_out.writeInt(0);
					_out.writeInt(0);
					_out.writeInt(_totalMem);
					_out.writeInt(_freeMem);
				}
				_out.writeByte('d');
				_out.writeInt(4 * samples.length);
				for (int i = 0; i < samples.length; i++)
				{
					_out.writeInt(samples[i]);
				}
				_out.flush();
			}
		}

		void writeModule(int tag, String name, int start, int end) throws IOException
		{
			byte[] rec = new byte[MODULE_INFO_SIZE];
			byte[] n = name.getBytes();
			rec[0] = (byte) tag;
			System.arraycopy(n, 0, rec, 0x4, Math.min(n.length, 0x30));
			putInt(rec, 0x64, start);
			putInt(rec, 0x68, end);
			putInt(rec, 0x6c, end - start);
			_out.write(rec);
		}
	}

	static void putInt(byte[] b, int off, int v)
	{
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}
}

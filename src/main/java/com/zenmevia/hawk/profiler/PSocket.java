package com.zenmevia.hawk.profiler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * A tcp/ip connection to the hawk profiler daemon.
 * <p>
 * The hawk daemon accepts commands and produces output in both text and binary
 * form simultaneously over the same tcp link.
 * <p>
 */
public class PSocket {
    // Default port of the profiler daemon.
    static final int PROFILE_PORT = 0x3500;

    // size of input buffer
    static final int INPUT_BUFFER_SIZE = 0x100;

    // These constants indicate positions in the appropriate data areas
    // for the indicated data items within the different commands
    // MODULE_INFO_SIZE is the size of the area containing module information.
    // MODULE_NAME_OFFSET/PSEUDO_NAME_OFFSET are the offsets of the real
    // and pseudo module names within the module info area.
    // NAME_FIELD SIZE is the size of the name area in a module info area.
    // START/END/MODULE_SIZE/CRC_OFFSET are offsets for the start addr/end addr/
    // module size/crc fields in the module info area.
    static final int MODULE_INFO_SIZE = 0x78;
    /**
     * A record is 0x78 (120) bytes, and byte 0 holds its data identifier. The real name spans 0x4
     * to 0x33 and the pseudo name spans 0x34 to 0x63. Each name field therefore ends where the
     * next field begins, and the CRC at 0x70 ends at 0x73.
     */
    static final int MODULE_NAME_OFFSET = 0x4;
    static final int PSEUDO_NAME_OFFSET = 0x34;
    static final int NAME_FIELD_SIZE = 0x30;
    static final int START_ADDR_OFFSET = 0x64;
    static final int END_ADDR_OFFSET = 0x68;
    static final int MODULE_SIZE_OFFSET = 0x6c;
    static final int CRC_OFFSET = 0x70;

    // _socket is the connection used to communicate with the target.
    // _input and _output are the input and output streams associated with
    // the connection.
    Socket _socket;
    BufferedInputStream _input;
    OutputStream _output;

    // Array used for holding input data from the input stream.
    byte[] _inputBuffer;

    // _minAlloc indicates the minimum block of memory that can be allocated
    // on the target.
    // _numSegs indicates the number of segments of available memory mapped
    // to the target.
    // _freeMem indicates the number of free bytes on the target.
    // _totalMem indicates the number of bytes available in the target
    // memory region.
    protected int _minAlloc;
    protected int _numSegs;
    protected int _freeMem;
    protected int _totalMem;

    // _ticksPerSec is the number of ticks on the target per second.
    // _modSync is the value sent by the daemon for target module syncs.
    protected int _ticksPerSec;
    protected int _modSync;

    // _daemonEdition is set by the daemon to indicate which edition of
    // the hawk daemon is being used.
    protected int _daemonEdition;

    // This constructor accepts a String containing either a IP name of
    // the target or an IP address represented as a String and also
    // accepts a port number to use as an argument.  It creates a new
    // socket connection to represent communications with the target.
    public PSocket(final String hostName, final int port) throws
            UnknownHostException, IOException {
        // No read timeout is set here, so reads can block indefinitely until setUpdateInterval
        // sets one.
        _socket = new Socket(hostName, port);
        ctorHelper();
    }

    // This constructor uses the server address and the port number
    // to create a new socket connection to represent communications
    // with the target.
    // It sets the SO_TIMEOUT property of the socket to 10 seconds.  Any
    // socket reads that block for more than 10 seconds generate an
    // InterruptedIOException.
    public PSocket(final InetAddress server, final int port) throws IOException {
        _socket = new Socket(server, port);
        _socket.setSoTimeout(10000);
        ctorHelper();
    }

    // This method handles creating the input stream and output stream for
    // the socket, sets default values and then reads the connect data
    // sent from the daemon, closing the socket if that read fails.
    protected void ctorHelper() throws IOException {
        _input = new BufferedInputStream(_socket.getInputStream());
        _output = _socket.getOutputStream();
        // At 256 bytes this holds a whole 120-byte module record. It is also the upper bound
        // checkBlockSize applies to length-prefixed blocks.
        _inputBuffer = new byte[INPUT_BUFFER_SIZE];

        _minAlloc = 0;
        _numSegs = 0;
        _totalMem = 0;
        _freeMem = 0;
        // These defaults stay in effect until the daemon sends values. A 't' block replaces the
        // tick rate and an 'i' item replaces the edition.
        _ticksPerSec = 100;
        _modSync = 0;
        _daemonEdition = 51;

        try {
            // This must run after the defaults above, because an 'i' item overwrites
            // _daemonEdition. On failure the socket is closed before the original exception is
            // rethrown, so a failed constructor never leaves a connection open.
            readConnectData();
        } catch (IOException e) {
            _socket.close();
            throw e;
        }
    }

    // The hawk daemon sends connect data upon startup from a tcp socket
    // connection.  This information contains the edition of the daemon
    // and ends with a module record named "END".
    //
    protected void readConnectData() throws IOException {
        String endMarker = "END";
        boolean finished = false;

        // Each pass consumes exactly one item. The loop ends only on an "END" record or an
        // exception.
        do {
            // We don't know what kind of data we are going to get yet,
            // so read a little data from the input stream and find out
            readSocketBytes(_inputBuffer, 0, 1);

            switch (_inputBuffer[0]) {
            // The data identifier '#' is followed by three bytes
            // that we ignore.
            case (byte)'#' :
                readSocketBytes(_inputBuffer, 1, 3);
                break;

            // 'i' means that we are getting the daemon edition.
            case (byte)'i' :
                readSocketBytes(_inputBuffer, 1, 3);

                // Two equal bytes reading "99" or "KK" keep the default
                // edition 51.  Otherwise, the daemon edition is the
                // big-endian short in bytes 2 and 3.
                if (_inputBuffer[2] == _inputBuffer[3] &&
                        (_inputBuffer[2]=='9' | _inputBuffer[3]=='K')) {
                    _daemonEdition = 51;
                } else {
                    // For example, bytes 0x00 0x34 give edition 52.
                    _daemonEdition = ProfUtil.getShort(_inputBuffer,2);
                }
                break;

            // 'm' means that we are getting a module info record.
            // A record named "END" ends the connect data.
            case (byte)'m' :
                // The rest of the record is read at offset 1, so the MODULE_*_OFFSET constants
                // apply with the identifier still at byte 0.
                readSocketBytes(_inputBuffer, 1, MODULE_INFO_SIZE - 1);
                String name =
                    ProfUtil.getString(_inputBuffer, MODULE_NAME_OFFSET,
                            NAME_FIELD_SIZE);
                // The name is taken up to its first zero byte within the 48-byte field.
                finished = endMarker.equals(name);
                break;

            // 'e' means that the daemon reported an error.
            case (byte)'e' :
                // The error text follows the identifier. ctorHelper closes the socket when this
                // exception reaches it.
                throw new IOException(getErrorString());

            // Any other data identifier is unknown.
            default :
                System.out.println("???:  " + _inputBuffer[0]);
                throw new IOException("received spurious data from target");
            }
        } while (!finished);
    }

    // Trivial get routines for various memory information data items.
    public int getMinAlloc() {
        return _minAlloc;
    }

    public int getNumSegs() {
        return _numSegs;
    }

    public int getFreeMem() {
        return _freeMem;
    }

    public int getTotalMem() {
        return _totalMem;
    }

    public int getTicksPerSec() {
        return _ticksPerSec;
    }

    public int getModSync() {
        return _modSync;
    }

    public int getDaemonEdition() {
        return _daemonEdition;
    }

    // This method queries the target for a list of modules and returns
    // a Vector of Module's taken from the daemon output.
    //
    public Vector getTargetModules() throws IOException {
        Vector rtn;
        Module m;
        String endMarker = "END";

        rtn = new Vector();
        boolean finished = false;

        // Both commands are written before any reply is read. Replies are consumed until an 'n'
        // record named "END" arrives.
        writeToSocket("-t\n");
        writeToSocket("-m=*\n");

        do {
            // Read a byte and find out what type of data is coming in
            // from the target.
            readSocketBytes(_inputBuffer, 0, 1);

            switch (_inputBuffer[0]) {
            // The data identifier '#' is followed by three bytes
            // that we ignore.
            case (byte)'#' :
                readSocketBytes(_inputBuffer, 1, 3);
                break;


            // 'n' means that we are getting data about a module.
            // We create a new Module object from the module data
            // in the input buffer and add the Module to rtn.
            // If the Module is the end marker, we set finished
            // to true so that we can exit the loop and return.
            // Otherwise, the Module is real, and we add it.
            case (byte)'n' :
                readSocketBytes(_inputBuffer, 1, MODULE_INFO_SIZE - 1);

                m = getModule(_inputBuffer);
                // The "END" record only stops the loop and is never added to the result.
                if (endMarker.equals(m.getName())) {
                    finished = true;
                } else {
                    rtn.addElement(m);
                }

                break;

            // 't' means that we are getting the length and the data
            // of a timing block, which holds the ticks per second
            // and the module sync value.
            case (byte)'t' :
                // This overwrites the identifier byte with the 4-byte big-endian block length.
                readSocketBytes(_inputBuffer, 0, 4);

                int size = ProfUtil.getInt(_inputBuffer, 0);
                // The length is checked before it is used as a read count into the 256-byte
                // buffer.
                checkBlockSize(size);
                readSocketBytes(_inputBuffer, 0, size);
                // For example, the block 00 64 00 01 gives 100 ticks per second and a module sync
                // of 1.
                _ticksPerSec = ProfUtil.getShort(_inputBuffer, 0);
                _modSync = ProfUtil.getShort(_inputBuffer, 2);
                break;

            // Any other data identifier is unknown and is only reported.
            // Don't indicate an error, however, because
            // we would like to proceed with as much profiling as possible.
            default :
                // No further bytes are consumed, so the next byte is read as a new identifier.
                System.out.println("???:  " + _inputBuffer[0]);
                break;
            }
        } while (!finished);

        return rtn;
    }

    // This method directs the daemon about the detail of memory requests
    // it should respond to the host with.  It turns the detailed memory
    // requests 'on' or 'off' based on the status of flag.
    //
    public void getMemoryInfo(boolean flag) throws IOException {
        if (flag) {
            writeToSocket("-am+\n");
        } else {
            writeToSocket("-am-\n");
        }
    }

    // This method sets the update interval in seconds for requests the
    // daemon makes for pc data.
    //
    public void setUpdateInterval(int sec) throws IOException {
        writeToSocket("-ou" + Integer.toString(sec) + "\n");
        // The read timeout is the interval plus 10 seconds, for example 15000 ms for sec = 5. A
        // read waiting for the next pc block therefore does not time out between regular updates.
        _socket.setSoTimeout(((sec + 10) * 1000));
    }

    // This method starts the daemon in "start profiling/gimme pc data"
    // mode.  Automatically sets the update period to sec seconds.
    public void startProfiler(int sec) throws IOException {
        // The interval, and with it the longer read timeout, is in place before profiling starts.
        setUpdateInterval(sec);
        writeToSocket("-as\n");
    }

    // This method stops the daemon and sets it to "don't profile"
    // mode.  It does not exit the daemon.
    //
    public void stopProfiler() throws IOException {
        writeToSocket("-ap\n");
    }

    // This method tells the daemon to quit.
    //
    public void exitProfiler() throws IOException {
        if (_socket != null) {
            try {
                // The finally block closes the socket even when the quit command cannot be
                // written.
                writeToSocket("-fe\n");
            } finally {
                _socket.close();
            }
            // With these fields null, a second call does nothing and later writes are skipped.
            // Later reads throw "Input Stream Closed".
            _socket = null;
            _input = null;
            _output = null;
        }
    }

    // This method takes a String and writes the String out to the
    // daemon over the socket.
    public void writeToSocket(String s) throws IOException {
        try {
            if (_output != null) {
                // getBytes() encodes with the platform default charset.
                _output.write(s.getBytes());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // This method reads pc data from the socket.  It finds out what
    // kind of data to expect in the input stream, then reads the
    // data from the stream.  If pc data is received, it is stored
    // in buf.  Any other data is consumed here.
    //
    public void readPCDataFromSocket(PCDataBuffer buf) throws IOException {
        // We assume that we are getting some kind of data.  If we get
        // anything other than pc data, we set 'n' to zero to indicate
        // that we have no pc data.
        buf.n = 0;

        // We don't know what kind of data we are getting yet,
        // so read a little and find out.
        readSocketBytes(_inputBuffer, 0, 1);

        switch (_inputBuffer[0]) {
        // The data identifier '#' is followed by three bytes
        // that we ignore.
        case (byte)'#' :
            readSocketBytes(_inputBuffer, 1, 3); 
            break;

        // 'M' means that we are getting memory information for
        // the target.  In this case, we need to get the length
        // of the data block and then get the data that it encodes.
        case (byte)'M' :
            // A memory block is four big-endian ints: min alloc, segment count, total bytes and
            // free bytes.
            readSocketBytes(_inputBuffer, 0, 4);

            int size = ProfUtil.getInt(_inputBuffer, 0);
            checkBlockSize(size);
            readSocketBytes(_inputBuffer, 0, size);

            _minAlloc = ProfUtil.getInt(_inputBuffer, 0);
            _numSegs = ProfUtil.getInt(_inputBuffer, 4);

            _totalMem = ProfUtil.getInt(_inputBuffer, 8);
            _freeMem = ProfUtil.getInt(_inputBuffer, 12);
            break;

        // 'd' means that we are getting pc data.  The length of the
        // block comes first; the data buffer is enlarged if it is
        // missing or too small, then the block is read into it.
        case (byte)'d' :
            readSocketBytes(_inputBuffer, 0, 4);

            int count = ProfUtil.getInt(_inputBuffer, 0);

            // A negative length would otherwise reach the array allocation below.
            if (count < 0) {
                throw new IOException("received invalid data length from target");
            }

            buf.n = count;

            // The array is only ever enlarged and is reused while large enough. data.length can
            // therefore exceed n, and readers must use n.
            if (buf.data == null || buf.n > buf.data.length) {
                buf.data = new byte[buf.n];
            }

            readSocketBytes(buf.data, 0, buf.n);

            break;

        // 'e' means that an error occurred.
        // The zero-terminated error string is read and thrown.
        case (byte)'e' :
            throw new IOException(getErrorString());

        // 'i' means that this is the edition data for the daemon.
        case (byte)'i' :
            // Edition items arriving here are consumed without updating _daemonEdition.
            readSocketBytes(_inputBuffer, 1, 3);
            break;

        // 'm' means that a module info record is being sent.
        // We simply skip over it.
        case (byte)'m' :
            readSocketBytes(_inputBuffer, 1, MODULE_INFO_SIZE - 1);
            break;

        default :
            System.out.println("??? data identifier = " + _inputBuffer[0]);
            break;
        }
    }

    // This method attempts to read n bytes from the input stream into
    // data starting at offset.  The read() calls may return 0 bytes if
    // no data is available.  This method throws an IOException if the
    // end of the socket stream is reached.
    //
    protected void readSocketBytes(byte[] data, int offset, int n)
        throws IOException {
        // tries is never reset by a successful read, so the limit of 100 counts every empty read
        // within one call.
        int amt = 0;
        int tries = 0;

        try {
            // A read timeout surfaces from read() as an IOException and leaves this method
            // unhandled.
            while (n > 0 && _input != null) {
                amt = _input.read(data, offset, n);

                // A negative count means the stream has ended.
                if (amt < 0) {
                    // Leaving with n still positive makes the check below throw.
                    break;
                }

                if (amt == 0) {
                    ++tries;
                }

                // Advance past the bytes read; give up after too many
                // empty reads.
                if (amt > 0  &&  amt <= n) {
                    offset += amt;
                    n -= amt;
                } else if (tries > 100) {
                    throw new IOException(
                    "Unable to read data from socket.  Consider restarting target.");
                }
            }

            // If we didn't receive enough data, or _input is null (indicating
            // the connection was closed), then we throw an
            // exception to notify that we were unable to read the data.
            if (n > 0) {
                throw new IOException("Input Stream Closed");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    // This method checks that a block length sent by the daemon fits
    // into the input buffer.
    private void checkBlockSize(int size) throws IOException {
        // A size of zero is allowed and reads nothing.
        if (size < 0 || size > _inputBuffer.length) {
            throw new IOException("received invalid data length from target");
        }
    }

    // This method takes a byte array and extracts the name, begin address,
    // end address, and crc fields from the byte array.
    // We create a Module object out of this information and return
    // the Module object.
    //
    protected Module getModule(byte[] info) {
        String name = ProfUtil.getString(info, MODULE_NAME_OFFSET,
                NAME_FIELD_SIZE);
        // Addresses and CRC are big-endian. Byte 0 of info is the record identifier, not part of
        // any field.
        int beginAddr = ProfUtil.getInt(info, START_ADDR_OFFSET);
        int endAddr = ProfUtil.getInt(info, END_ADDR_OFFSET);
        int crc = ProfUtil.getInt(info, CRC_OFFSET);

        return new Module(name, beginAddr, endAddr, crc);
    }

    // This method reads a zero-terminated error string from the input
    // stream one byte at a time and converts it to a String.
    protected String getErrorString() throws IOException {
        int idx = 0;

        // This starts at index 0, so it overwrites the identifier byte. At most 256 bytes are
        // taken.
        do {
            readSocketBytes(_inputBuffer, idx, 1);
        } while (_inputBuffer[idx++] != 0 && idx < _inputBuffer.length);

        // Create the string to return from the idx byte read from the socket.
        // Don't forget to decrement by 1 to eliminate the trailing zero byte!
        if (_inputBuffer[idx - 1] == 0) {
            // For example, "bad" plus its zero byte leaves idx at 4, and removing the terminator
            // gives 3.
            --idx;
        }

        return ProfUtil.getString(_inputBuffer, 0, idx);
    }
}

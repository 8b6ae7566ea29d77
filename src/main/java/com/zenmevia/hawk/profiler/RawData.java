package com.zenmevia.hawk.profiler;

/**
 * The RawData class establishes a linked list of program-counter information.
 */
class RawData {
    // Data is an array of pc values received from the target.
    public static final int DATA_SIZE = 1024;
    /**
     * Each node holds up to 1024 pc values.
     */
    protected int[] _pcData = new int[DATA_SIZE];


    // This field indicates the number of valid pc values in the data array
    protected int _used = 0;

    // This field represents the next pc data array.
    protected RawData _next;




    // This field represents the total numberof linked nodes available in the
    // raw data link list.
    //
    public static int _numRawData = 0;


    //Maximum allowable number of link nodes(allocated)
    public static final int RAW_DATA_MAX = 1000;

    // This method initializes the next pointer to next and counts the
    // new node.
    public RawData(RawData next) {
        _next = next;
        ++_numRawData;
    }

    // This method prepares the RawData object for reuse.
    //
    public void freeRawData() {
        // Clearing every slot means getData returns 0 for unused indexes of a reused node.
        _next = null;
        _used = 0;
        --_numRawData;
        for (int i = 0; i < DATA_SIZE; i++) {
            _pcData[i] = 0;
        }
    }

    //This method inserts the value n into the pc data array at index _used.
    //
    public void insertData(int n) {
        // The caller must check full() first, because at 1024 entries this index is out of bounds.
        _pcData[_used++] = n;
    }

    // This method indicates if the pc data array is completely full or not.
    //
    public boolean full() {
        return (_used == _pcData.length);
    }

    // This method returns _next.
    //
    public RawData getNext() {
        return _next;
    }

    // This method sets _next to n.
    //
    public void setNext(RawData n) {
        _next = n;
    }

    // This method returns the nth element in _pcData.
    //
    public int getData(int n) {
        // Only indexes below getUsed() hold received values.
        return _pcData[n];
    }

    // This method indicates how many programcounter entries have
    // already been added to _pcData.
    //
    public int getUsed() {
        return _used;
    }
}

package com.zenmevia.hawk.profiler;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * The Profile data class maintains profile data information for the front-end.
 * <p>
 * It maintains Ticks recorded for this and each module and unknown module 
 * information
 * for the profile session. 
 * ProfileData uses a vector of Module's to maintain tick information for 
 * each module.
 * There are methods to prepare module info data
 * for display and file I/O. 
 */
public class ProfileData {
    // The Module vector contains up-to-date information about pc data
    // received from the target and module information as well as function
    // data where applicable. This vector is accessed by multiple threads,
    // so it is synchronized.
    Vector _moduleList = new Vector(100, 15);

    // _ticksProfiled keeps track of the number of ticks received so far
    // during a profile session.
    // _idleTicks keeps track of the number of ticks that were received
    // during idle time.
    // _unknownModuleTicks keeps track of the number of ticks received
    // that were not found in the module list.
    int _ticksProfiled = 0;
    int _idleTicks = 0;
    int _unknownModuleTicks = 0;

    // Sort keys for module lists.
    public final static int SORT_BY_NAME = 0;
    public final static int SORT_BY_TICK = 1;

    // Trivial get routines for _ticksProfiled, _idleTicks, and
    // _unknownModuleTicks
    public int getTicksProfiled() {
        return _ticksProfiled;
    } public int getIdleTicks() {
        return _idleTicks;
    } public int getUnknownModuleTicks() {
        return _unknownModuleTicks;
    }

    // This method rebuilds the module list from the given modules.
    // The modules are kept sorted by begin address so that they
    // can be found with a binary search.
    public synchronized void setModules(final Vector modules) {
        // This receives the insertion point computed by search for each module.
        IntegerVal searchIndex = new IntegerVal();

        _moduleList.removeAllElements();

        // The old list is already cleared at this point, so null or empty input leaves it empty.
        if (modules == null || modules.size() == 0) {
            return;
        }

        Module m = (Module) modules.elementAt(0);

        // The caller's Module objects themselves go into the list, not copies.
        _moduleList.insertElementAt(m, 0);

        // Insert each further module at the position found by the search.
        for (int i = 1; i < modules.size(); ++i) {
            m = (Module) modules.elementAt(i);
            // The search covers only the i modules already inserted. For example, begins of 0x2000
            // then 0x1000 yield [0x1000, 0x2000]. A begin address inside an existing module's
            // range is inserted before that module.
            search(_moduleList, i, m.getBeginAddr(), searchIndex);
            _moduleList.insertElementAt(m, searchIndex._value);
        }
    }

    // This method clears all Module objects from the module list.
    public synchronized void clearModuleList() {
        _moduleList.removeAllElements();
    }

    // This method clears all Module information and reinitializes each
    // module object in this class.
    public synchronized void clearData() {
        _ticksProfiled = 0;
        _idleTicks = 0;
        _unknownModuleTicks = 0;

        for (int i = 0; i < _moduleList.size(); ++i) {
            ((Module) _moduleList.elementAt(i)).clear();
        }
    }

    // This method returns a cloned Vector of Module's sorted according
    // to the directions of the sortKey.  Alphabetical sort if
    // SORT_BY_NAME, and descending tick order otherwise.
    // If zeroDontKeep is set, modules without ticks are left out.
    public synchronized Vector getModuleList(final int sortKey,
                                             final boolean zeroDontKeep) {
        int n = _moduleList.size();
        Vector tempList = new Vector(n);
        Module m;

        for (int j = 0; j < n; ++j) {
            m = (Module) _moduleList.elementAt(j);

            // Each result is a new Module filled by clone, not one of the list's own objects.
            if (!zeroDontKeep || m.getTicks() > 0) {
                Module temp = new Module(null, 0, 0, 0);
                m.clone(temp);
                // Ties keep module-list order, because a module goes after existing equal entries.
                insertModule(tempList, temp, sortKey);
            }
        }
        return tempList;
    }

    // This method iterates through the n bytes of pcDataArray looking
    // for valid pc readings.  If a valid pc is found in the moduleList,
    // the module data for the corresponding module is updated to
    // reflect the result of the pc.
    // Each entry is 8 bytes: the pc followed by an idle flag.
    public synchronized void setPCData(PCDataBuffer pcDb) {
        int n = pcDb.n;
        byte[] pcDataArray = pcDb.data;

        if (n <= 0 || pcDataArray == null) {
            return;
        }

        // Subtracting 7 means an entry is processed only when all 8 of its bytes are present. For
        // example, n = 20 gives iStop = 13, so entries at 0 and 8 are read and the trailing 4
        // bytes are ignored.
        int iStop = Math.min(n, pcDataArray.length) - 7;

        for (int i = 0; i < iStop; i += 8) {
            // The second word is the idle flag. Any nonzero value counts the tick as idle and
            // skips the pc lookup.
            int a = ProfUtil.getInt(pcDataArray, i + 4);
            // Every entry is counted, whether idle, unknown or in a module.
            ++_ticksProfiled;

            if (a != 0) {
                ++_idleTicks;
            } else {
                a = ProfUtil.getInt(pcDataArray, i);
                // The search covers the whole list, which setModules keeps sorted by begin
                // address.
                Module mod = search(_moduleList, _moduleList.size(), a, null);

                if (mod != null) {
                    mod.updateData(a);
                } else {
                    ++_unknownModuleTicks;
                }
            }
        }
    }

    // This method does a binary search over the first size Modules of
    // list, which are sorted by begin address, for the Module that
    // contains fromAddr.
    // If no Module contains fromAddr, null is returned.
    // If searchIndex is not null, it receives the index of the found
    // Module, or the index where a Module for fromAddr would be inserted.
    //
    protected Module search(Vector list, int size, long fromAddr,
                            IntegerVal searchIndex) {
        // These two pointers hold the inclusive range of list that we
        // are searching.
        int lowPointer = 0;
        // The size parameter lets setModules search only the prefix it has already filled.
        int highPointer = size - 1;

        int half;
        Module mod;

        while (lowPointer <= highPointer) {
            half = (lowPointer + highPointer) >> 1;
            mod = (Module) list.elementAt(half);

            // The begin address is inclusive and the end address is exclusive. For example, a
            // module spanning 0x1000 to 0x2000 contains 0x1fff but not 0x2000.
            if (fromAddr < mod.getBeginAddr()) {
                highPointer = half - 1;
            } else if (fromAddr >= mod.getEndAddr()) {
                lowPointer = half + 1;
            } else {
                if (searchIndex != null) {
                    searchIndex._value = half;
                }

                return mod;
            }
        }
        // On a miss, lowPointer is the first index whose module begins above fromAddr, which is
        // where a module for fromAddr belongs.
        if (searchIndex != null) {
            searchIndex._value = lowPointer;
        }

        return null;
    }

    // This method inserts the Module m into the Vector v at the
    // position that keeps the modules sorted by name or by number
    // of ticks.
    protected void insertModule(Vector v, Module m, int sortKey) {
        int len = v.size();
        int i = 0;
        Module n;

        // This is a linear insertion, so building a sorted copy of n modules costs up to n*n/2
        // comparisons.
        for (i = 0; i < len; ++i) {
            n = (Module) v.elementAt(i);

            if (sortKey == SORT_BY_NAME) {
                if (m.getName().compareTo(n.getName()) < 0) {
                    break;
                }
            } else if (m.getTicks() > n.getTicks()) {
                break;
            }
        }

        v.insertElementAt(m, i);
    }

    // This method finds the module specified by modName and attempts
    // to set the function data to rawFnData.
    public synchronized void setFunctionSymbols(Vector rawFnData,
                                                String modName) {
        Module mod;

        for (int i = 0; i < _moduleList.size(); ++i) {
            mod = (Module) _moduleList.elementAt(i);

            // Only the first module with this name receives the data.
            if (modName.equals(mod.getName())) {
                mod.setFnData(rawFnData);
                break;
            }
        }
    }

    // This method finds the module specified by modName and attempts
    // to get the function data from it, sorted by sortKey.
    // It returns the module's ticks, or -1 on failure.
    public synchronized int getFnData(Vector fnData, String modName,
                                      int sortKey) {
        Module mod;

        for (int i = 0; i < _moduleList.size(); ++i) {
            mod = (Module) _moduleList.elementAt(i);
            if (modName.equals(mod.getName())) {
                if (!mod.getFnData(fnData, sortKey)) {
                    return -1;
                }
                // A module with no ticks returns 0, which callers can tell apart from the -1
                // failure value.
                return mod.getTicks();
            }
        }
        return -1;
    }
    // This method finds the module specified by modName and sets the
    // showingFnData field to showing.
    //
    public synchronized void setShowingFnData(String modName, boolean showing) {
        Module m;

        for (int i = 0; i < _moduleList.size(); i++) {
            m = (Module) _moduleList.elementAt(i);
            // Unlike the lookups above, this applies to every module with the name.
            if (modName.equals(m.getName())) {
                m.setShowingFnData(showing);
            }
        }
    }

    // This method receives a BufferedWriter to operate on and writes out
    // this classes' modules' information to the buffered writer.
    public synchronized void save(final BufferedWriter bw) throws IOException {
        // first do the summary of the entire run, relative to all ticks,
        // then dump detailed information on each module, then list
        // the modules without ticks.
        bw.newLine();
        bw.newLine();
        bw.write("Module                   Ticks  Percent");
        bw.newLine();
        bw.write("------                   -----  -------");
        bw.newLine();

        // The summary lists only modules with ticks, most ticks first.
        Vector tickVec = getModuleList(SORT_BY_TICK, true);

        if (tickVec != null) {
            Module m;

            for (int i = 0; i < tickVec.size(); ++i) {
                m = (Module) tickVec.elementAt(i);
                m.save(bw, false, _ticksProfiled);
            }

            bw.newLine();
        }

        Module.writeModuleInfo(bw, "Idle", _idleTicks, _ticksProfiled);
        Module.writeModuleInfo(bw, "Unknown",
                               _unknownModuleTicks, _ticksProfiled);
        Module.writeModuleInfo(bw, "Total", _ticksProfiled, 0);

        bw.newLine();
        bw.newLine();

        Module m;

        // The detailed section follows module-list order, which is sorted by begin address.
        for (int i = 0; i < _moduleList.size(); i++) {
            m = (Module) _moduleList.elementAt(i);

            if (m.getTicks() > 0) {
                m.save(bw, true, _ticksProfiled);
                bw.newLine();
                bw.newLine();
            }
        }

        bw.write("Modules with no ticks");
        bw.newLine();
        bw.write("---------------------");
        bw.newLine();

        // The module-list order is taken again here so that the names without ticks come out
        // alphabetically.
        Vector moduleVec = getModuleList(SORT_BY_NAME, false);

        for (int i = 0; i < moduleVec.size(); i++) {
            m = (Module) moduleVec.elementAt(i);

            if (m.getTicks() == 0) {
                bw.write(m.getName());
                bw.newLine();
            }
        }
    }

    // This method calls the various iniFile methods to add all module names
    // to the IniFile, along with their tick counts, functions/functionticks.
    //
    public synchronized void saveini(IniFile iniFile) throws IOException {
        Vector fnVector = new Vector();

        // add all the module names in(no sort) with only the ticks info
        Vector moduleVec = getModuleList(SORT_BY_NAME, false);
        Module m;

        for (int i = 0; i < moduleVec.size(); i++) {
            m = (Module) moduleVec.elementAt(i);
            iniFile.addSubjectLine(m.getName());

            int ticks = m.getTicks();
            iniFile.setLine(m.getName(), "ticks",
                            Integer.toString(ticks) );
        }

        // now add the modules with ticks functions/functionticks info
        for (int i = 0; i < _moduleList.size(); i++) {
            m = (Module) _moduleList.elementAt(i);

            if (m.getTicks() > 0) {
                // add the module name and number of functions in each
                // module
                if (m.getFnData(fnVector, SORT_BY_TICK)) {
                    // For example, two functions give the keys "functions" = 2, "function0",
                    // "functionticks0", "function1" and "functionticks1".
                    iniFile.setLine(m.getName(), "functions",
                                     Integer.toString(fnVector.size()));

                    for (int j = 0; j < fnVector.size(); j++) {
                        FnData fnData = (FnData) fnVector.elementAt(j);

                        // we set the fn name info with subject as the module
                        // name, tag as "function" followed by the number of
                        // the function, and the fn name as value

                        iniFile.setLine(m.getName(),
  				    ("function" + Integer.toString(j)),
                                            fnData.getName());
                        // we set the fn_ticks with subject as module name and 
                        // tag as functionticks followed by the number of the 
                        // function in the module, and the value as ticks info

                        iniFile.setLine(m.getName(),
					("functionticks" +
					 Integer.toString(j)),
                                            Integer.toString(fnData.getTicks()));
                    }
                } else {
                    iniFile.setLine(m.getName(), "functions", "0" );
                }
            } else {
                iniFile.setLine(m.getName(),
                                 "functions", "0");
            }
        } // for loop

        // add the idle info
        iniFile.addSubjectLine("Idle");
        iniFile.setLine("Idle", "ticks",
                           Integer.toString(_idleTicks));

        // add the unknown modules info
        iniFile.addSubjectLine("Unknown");
        iniFile.setLine("Unknown", "ticks",
                           Integer.toString(_unknownModuleTicks));

        // add total ticks info
        iniFile.addSubjectLine("total ticks");
        iniFile.setLine("total ticks", "ticks",
                           Integer.toString(_ticksProfiled));

        // All the info collected so far, now save the whole thing
        // in the ini file.

        iniFile.saveFile();
    }

    // does the reverse operation ,  that is it restores the profile data
    // from the ini file.
    //
    public synchronized void restore(IniFile iniFile) throws IOException {

        // Get all the subjects list from the ini file, and add the modules in
        // to the module list (the last three subjects are idle, unknown
        // and total ticks)

        String[] subject = iniFile.getSubjects();

        Vector modules = new Vector(subject.length);

        // initialize the module list we have first

        clearData();

        Integer num_functions;
        Integer ticks;
        
        // Restore all modules excluding idle, unknow and total_ticks
        for (int i = 0; i < subject.length - 3; i++) {
            // The loop skips the last three subjects, which are assumed to be Idle, Unknown and
            // total ticks as saveini writes them.
            num_functions = new Integer(iniFile.getValue(subject[i],
                                   "functions"));

            // A restored module has begin and end 0. search treats that range as empty, so
            // setModules appends each module in turn, keeping name order. No pc can match these
            // modules.
            Module module = new Module(subject[i],0,
                                                0, 0);
            // get the ticks from the ini file so that we can
            // put it right place-
            ticks = new Integer(iniFile.getValue(subject[i],
                                 "ticks"));
            module.setTicks(ticks.intValue());

            if (num_functions.intValue() > 0) {
                // load the function names and function ticks
                // from the file

                Vector fnData = new Vector();

                for (int j = 0; j < num_functions.intValue(); j++) {
                    String name = iniFile.getValue(subject[i],
                                          ("function" + j));

                    Integer fn_ticks = new Integer(iniFile.getValue(subject[i],
                                                    ("functionticks" 
                                        + j)));

                    // Restored functions carry only a name and ticks, with both addresses set to
                    // 0.
                    fnData.insertElementAt(new FnData(name, 0, 0,
                                                      fn_ticks.intValue()), j);
                }
                module.setDetailedFunctions(fnData);
            }

            // putting modules into the modules array(which is not persistent)
            insertModule(modules, module, SORT_BY_NAME);
        } // for each modules


        // get the tick values saved
        ticks = new Integer(iniFile.getValue("total ticks", 
                              "ticks"));

        Integer idle_ticks = new Integer(iniFile.getValue("Idle",
                                             "ticks"));
        Integer unknown_module_ticks =
           new Integer(iniFile.getValue("Unknown",
                             "ticks"));

        // set all module related information
        _ticksProfiled = ticks.intValue();
        _idleTicks = idle_ticks.intValue();
        _unknownModuleTicks = unknown_module_ticks.intValue();
        setModules(modules);
    }


}

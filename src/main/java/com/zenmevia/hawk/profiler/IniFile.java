/*
 * Reads a text file of "[subject]" headings and "variable=value" lines, and keeps two views of it
 * in memory. One view is the trimmed raw lines, which saveFile writes back unchanged. The other is
 * parallel vectors of subjects, variables and values used for lookup. setValue, deleteValue and
 * deleteSubject edit both views together, and with saveOnChange set each of them rewrites the file
 * at once. A missing file is created first with a single comment line.
 */
package com.zenmevia.hawk.profiler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class IniFile {

  protected boolean saveOnChange;
  protected Vector lines;
  /**
   * subjects.elementAt(i) owns variables.elementAt(i) and values.elementAt(i), two inner Vectors
   * whose entries pair up by index.
   */
  protected Vector subjects;
  protected Vector variables;
  protected Vector values;
  protected String fileName;

  public IniFile(String filename) { this(filename, false); }

  /**
   * If the file is absent and cannot be created, the constructor returns before anything is loaded
   * or parsed.
   */
  public IniFile(String filename, boolean save) {
    saveOnChange = save;
    fileName = filename;
    File file = new File(filename);
    if(file.exists() || createFile())
      loadFile();
    else return;
    parseLines();
  }

  /**
   * Resets all vectors before reading. On an IOException, the lines read up to that point are
   * kept.
   */
  public void loadFile() {
    String line = "";
    lines = new Vector();
    subjects = new Vector(); variables = new Vector();
    values = new Vector();
    
    try {
      DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
      while((line = is.readLine()) != null)
        lines.addElement(line.trim());
    is.close();
    } catch(IOException e) {
      System.out.println("IniFile load failed: " + e.getMessage());
      e.printStackTrace();
    }
  }

  protected boolean createFile() {
    try {
      DataOutputStream os = new DataOutputStream(new FileOutputStream(fileName));
      os.writeBytes(";INI File: " + fileName + System.getProperty("line.separator"));
      os.close();
      return true;
    } catch (IOException e) {
      System.out.println("IniFile create failed: " + e.getMessage());
      e.printStackTrace();
      return false;
    }
  }

  // Go through new lines, parse lines
  protected void parseLines() {
    String subject = null, line;    
    for(int i=0; i<lines.size(); i++) {
      line = (String)lines.elementAt(i);

      // The brackets are stripped, so "[a]" becomes subject "a". Assignments that come before any
      // heading get a null subject, and addValue drops them.
      if(isaSubject(line))
        subject = line.substring(1, line.length() - 1);
      else if(isanAssignment(line))
        addAssignment(subject, line);
    }
  }

  /**
   * Splits at the first '=' only, so "a=b=c" gives variable "a" and value "b=c". Spaces around '='
   * are kept, so "a = b" gives "a " and " b". Pairs with an empty side are skipped.
   */
  protected boolean addAssignment(String subject, String line) {
    int eq = line.indexOf("=");
    String variable = line.substring(0, eq);
    String value = line.substring(eq+1, line.length());
    return (value.length()==0 || variable.length()==0)? 
            false : addValue(subject, variable, value, false);
  }

  public boolean setValue(String subject, String variable, String value) {
    boolean retval = addValue(subject, variable, value, true);
    if(saveOnChange) saveFile();
    return retval;
  }

  /**
   * addline is false while parsing, because the file line already exists. When a variable repeats,
   * the later value overwrites the earlier one, which is also what the unconditional setElementAt
   * does for a variable that already exists.
   */
  protected boolean addValue(String subject, String var, String val, boolean addline) {
    if(subject == null || subject.length()==0) return false;
    if(var == null || var.length()==0) return false;
    if(!subjects.contains(subject)) {
      subjects.addElement(subject);
      variables.addElement(new Vector());
      values.addElement(new Vector());
    }
    int i = subjects.indexOf(subject);
    Vector vars = (Vector)variables.elementAt(i), vals = (Vector)values.elementAt(i);
    if(!vars.contains(var)) {
      vars.addElement(var);
      vals.addElement(val);
    }
    vals.setElementAt(val, vars.indexOf(var));

    if(addline) setLine(subject, var, val);
    return true;
  }

  protected boolean isaSubject(String line) {
    return line.startsWith("[") && line.endsWith("]");
  }

  /**
   * A missing heading is appended at the end of the file. A new assignment is inserted just after
   * the subject's last assignment, while an existing one is replaced in place.
   */
  protected void setLine(String subj, String var, String val) {
    int i = findSubjectLine(subj);
    if(i == -1) {
      addSubjectLine(subj);
      i = lines.size() - 1;
    }
    int end = endOfSubject(i);
    int j = findAssignmentBetween(var, i, end);
    if(j == -1)
      lines.insertElementAt(var + "=" + val, end);
    else
      lines.setElementAt(var + "=" + val, j);
  }

  protected int findAssignmentLine(String subject, String variable) {
    int i = findSubjectLine(subject);
    return findAssignmentBetween(variable, i, endOfSubject(i));
  }

  // Search only within subject
  protected int findAssignmentBetween(String variable, int start, int end) {
    for(int i=start; i<end; i++)
      if(((String)lines.elementAt(i)).startsWith(variable + "=")) return i;
    return -1;
  }
  
  protected  void addSubjectLine(String subject) {
    lines.addElement("[" + subject + "]");
  }

  protected  int findSubjectLine(String subject) {
    String subj = "[" + subject + "]";
    for(int i=0; i<lines.size(); i++)
      if(subj.equals(lines.elementAt(i))) return i;
    return -1;
  }

  /**
   * Returns the index just past the last assignment before the next heading, or begin+1 if there
   * is none. For example, ["[s]", "x=1", ";c", "[t]"] with begin 0 gives 2, which leaves the
   * comment outside the block.
   */
  protected int endOfSubject(int begin) {
    int end = begin + 1;
    if(begin >= lines.size()) return lines.size();
    for(int i=begin+1; i<lines.size(); i++) {
      if(isanAssignment((String)lines.elementAt(i))) end = i+1;
      if(isaSubject((String)lines.elementAt(i))) return end;
    }
    return end;
  }

  // TBD: no multi-line assignment supported
  protected boolean isanAssignment(String line) {
    // Any line that contains '=' and does not start with ';' counts as an assignment.
    return (line.indexOf("=")!=-1 && !line.startsWith(";")) ? true : false;
  }

  /**
   * Callers get a copy of the Vector, so adding or removing entries in it does not change this
   * file's lines.
   */
  public Vector getLines() { return (Vector)lines.clone(); }

  public String[] getVariables(String subject) {
    int index = subjects.indexOf(subject);
    if(index != -1) {
      Vector v = (Vector)variables.elementAt(index);
      String[] temp = new String[v.size()];
      v.copyInto(temp);
      return temp;
    } else return new String[0];
  }

  public String[] getSubjects() {
    String[] temp = new String[subjects.size()];
    subjects.copyInto(temp);
    return temp;
  }

  public String getValue(String subject, String variable) {
    int index = subjects.indexOf(subject);
    // if subject doesn't exist, can't exist variable in subject
    if(index == -1) return "";

    String temp;
    Vector vals = (Vector)values.elementAt(index);
    Vector vars = (Vector)variables.elementAt(index);
    int loc = vars.indexOf(variable);
    if(loc != -1)
      temp = (String)vals.elementAt(loc);
    else temp = "";
    return temp;
  }

  /**
   * Removes the variable from both views. The subject is deleted once its last variable is gone.
   */
  public void deleteValue(String subject, String variable) {
    int index = subjects.indexOf(subject);
    // if subject doesn't exist, can't exist variable in subject
    if(index == -1) return;

    Vector vals = (Vector)values.elementAt(index);
    Vector vars = (Vector)variables.elementAt(index);
    int loc = vars.indexOf(variable);
    if(loc != -1) {
      vals.removeElementAt(loc);
      vars.removeElementAt(loc);
      int line = findAssignmentLine(subject, variable);
      if(line != -1) lines.removeElementAt(line);

      if(vars.size() == 0)
        deleteSubject(subject);
      if(saveOnChange) saveFile();
    }
  }

  /**
   * The removed lines run from the heading through its last assignment. Comments that come after
   * that assignment stay.
   */
  public void deleteSubject(String subject) {
    int index = subjects.indexOf(subject);
    if(index == -1) return;
    values.removeElementAt(index);
    variables.removeElementAt(index);
    subjects.removeElementAt(index);
    // Delete subject from lines
    int begin = findSubjectLine(subject);
    int end = endOfSubject(begin);
    for(int i=begin; i<end; i++) lines.removeElementAt(begin);
    if(saveOnChange) saveFile();
  }

  /**
   * Rewrites the whole file from lines, using the platform line separator.
   */
  public void saveFile() {
    try {
      DataOutputStream os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
      for(int i=0; i<lines.size(); i++)
        os.writeBytes(lines.elementAt(i) + System.getProperty("line.separator"));
      os.close();
    } catch (IOException e) {
      System.out.println("IniFile save failed: " + e.getMessage());
      e.printStackTrace();
    } 
  }

  protected void finalize() {
    saveFile();
  }

  /**
   * With one file argument, prints every subject and its variable = value pairs.
   */
  public static void main(String[] args) {
    if(args.length == 1) {
      IniFile temp = new IniFile(args[0]);
      String[] subs, vars;
      subs = temp.getSubjects();
      for(int i=0; i<subs.length; i++) {
        System.out.println(subs[i]);
        vars = temp.getVariables(subs[i]);
        for(int j=0; j<vars.length; j++)
          System.out.println("  " + vars[j] + " = " + temp.getValue(subs[i], vars[j]));
      }
    } else {
      System.out.println("IniFile <filename>");
      System.exit(0);
    }
  }
}

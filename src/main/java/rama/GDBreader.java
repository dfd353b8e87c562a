/*
 * Parses a whitespace-separated table from a file or URL into header lines, column names,
 * per-column formats and token rows, then answers lookups by column name and key values and writes
 * the table back as text. read sorts each line by its first token: VARS and FORMAT lines set the
 * schema, and once VARS is seen every other non-REMARK, non-DATA line becomes a row. Lookups go
 * through findRows, which filters rows by two key columns, and entries, which picks one column out
 * of the found rows. setEntry writes into those same row arrays, so a later getText shows the
 * edit.
 */
package rama;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * One prediction table: REMARK and DATA lines, VARS (the column names), FORMAT (a printf format
 * per column) and one row a line. A reader that could not read its file is empty and isNull.
 * GDBviewer shows getText, which writes the rows again with the table's FORMAT.
 */
public class GDBreader {

  // DATA FIRST_RESID, and one letter per residue of the DATA SEQUENCE lines; residList[k] is
  // residue firstResID+k, and r1..rN are the residue numbers of the sequence.
  public int firstResID = 1;
  public String residList[] = null;
  public int r1, rN;

  String fileName = null;   // the file or URL the table was read from

  // REMARK, DATA and other lines, kept as they are; for a reader filled by addtEntryLine, its lines
  ArrayList<String> headLines = new ArrayList<String>();
  ArrayList<String> vars = new ArrayList<String>();
  String formats[] = new String[0];
  ArrayList<String[]> rows = new ArrayList<String[]>();

  public GDBreader() {
  }

  /**
   * fileName is set only after read returns without an exception. On a null name or a failed open,
   * the lists stay empty and isNull is true; the exception message is only printed.
   */
  public GDBreader(String fileName) {
    if (fileName == null) return;
    try {
      read(new BufferedReader(new FileReader(fileName)));
      this.fileName = fileName;
    } catch (Exception e) { System.out.println(e.getMessage()); }
  }

  public GDBreader(URL url) {
    if (url == null) return;
    try {
      read(new BufferedReader(new InputStreamReader(url.openStream())));
      fileName = url.toString();
    } catch (Exception e) { System.out.println(e.getMessage()); }
  }

  void read(BufferedReader in) throws Exception {

    String line, sequence = "";

    while ((line = in.readLine()) != null) {

      if (line.trim().length() == 0) continue;
      // The line is trimmed before splitting, so an indented row such as " 1 a" does not yield an
      // empty first token.
      String tokens[] = line.trim().split("\\s+");

      if (tokens[0].equals("VARS")) {
        for (int i = 1; i < tokens.length; i++) vars.add(tokens[i]);
      } else if (tokens[0].equals("FORMAT")) {
        // substring(6) drops the word FORMAT, and formats[i] is then the format for column i.
        formats = line.trim().substring(6).trim().split("\\s+");
      } else if (!vars.isEmpty() && !tokens[0].equals("REMARK") && !tokens[0].equals("DATA")) {
        rows.add(tokens);
      } else {
        headLines.add(line);
        // Without a FIRST_RESID line, firstResID keeps its default of 1.
        if (tokens[0].equals("DATA") && tokens.length > 2 && tokens[1].equals("FIRST_RESID"))
          firstResID = Integer.parseInt(tokens[2]);
        // several SEQUENCE lines continue one another; spaces don't count
        if (tokens[0].equals("DATA") && tokens.length > 2 && tokens[1].equals("SEQUENCE"))
          for (int i = 2; i < tokens.length; i++) sequence += tokens[i];
      }

    }
    in.close();

    // Each character becomes a one-letter string. For example, FIRST_RESID 10 and the sequence
    // MKIYVGDE give eight entries, r1 10 and rN 17. Without any SEQUENCE line, residList stays
    // null and r1 and rN stay 0.
    if (sequence.length() > 0) {
      residList = new String[sequence.length()];
      for (int i = 0; i < residList.length; i++) residList[i] = sequence.substring(i, i+1);
      r1 = firstResID;
      rN = firstResID + residList.length - 1;
    }

  }

  /**
   * Rows are only stored once VARS is seen, so an unread or empty file has neither header lines
   * nor columns.
   */
  public boolean isNull() {
    return headLines.isEmpty() && vars.isEmpty();
  }

  public void addtEntryLine(String line) {
    headLines.add(line);
  }

  /**
   * The column's values in row order; nulls when the table lacks the column.
   */
  public String[] getAllEntries(String col) {
    return entries(rows, col);
  }

  /**
   * col of every row whose keyCol is keyVal, in row order.
   */
  public String[] getEntries(String keyCol, String keyVal, String col) {
    return entries(findRows(keyCol, keyVal, keyCol, keyVal), col);
  }

  public String getEntry(String keyCol, String keyVal, String col) {
    return getEntry(keyCol, keyVal, keyCol, keyVal, col);
  }

  /**
   * col of the first row whose key1 is val1 and key2 is val2; "" when no row matches.
   */
  public String getEntry(String key1, String val1, String key2, String val2, String col) {
    String found[] = entries(findRows(key1, val1, key2, val2), col);
    return (found.length == 0 || found[0] == null) ? "" : found[0];
  }

  public void setEntry(String keyCol, String keyVal, String col, String value) {
    int c = vars.indexOf(col);
    if (c < 0) return;
    // Every matching row is changed in place. An unknown value column, or no matching row, changes
    // nothing.
    for (String row[] : findRows(keyCol, keyVal, keyCol, keyVal)) row[c] = value;
  }

  String[] entries(ArrayList<String[]> found, String col) {
    int c = vars.indexOf(col);
    String entries[] = new String[found.size()];
    // When col is unknown, the array holds one null per found row, and getEntry turns a null into
    // "".
    for (int i = 0; i < entries.length; i++)
      if (c >= 0) entries[i] = found.get(i)[c];
    return entries;
  }

  ArrayList<String[]> findRows(String key1, String val1, String key2, String val2) {
    int k1 = vars.indexOf(key1), k2 = vars.indexOf(key2);
    ArrayList<String[]> found = new ArrayList<String[]>();
    // An unknown key column gives an empty list, so no index is used.
    if (k1 < 0 || k2 < 0) return found;
    for (String row[] : rows)
      if (row[k1].equals(val1) && row[k2].equals(val2)) found.add(row);
    return found;
  }

  /**
   * The table as text: its REMARK and DATA lines, VARS, FORMAT, then the rows written with the
   * FORMAT formats, so that the text reads back as the same table.
   */
  public String getText() {

    StringBuilder s = new StringBuilder();
    for (String line : headLines) s.append(line).append("\n");
    // Without VARS there is no schema to write, so only the header lines come out.
    if (vars.isEmpty()) return s.toString();

    s.append("VARS   ").append(String.join(" ", vars)).append("\n");
    s.append("FORMAT ").append(String.join(" ", formats)).append("\n\n");
    for (String row[] : rows) {
      for (int i = 0; i < row.length; i++) {
        if (i > 0) s.append(" ");
        // Columns beyond the FORMAT list are written with plain %s.
        s.append(format(i < formats.length ? formats[i] : "%s", row[i]));
      }
      s.append("\n");
    }
    return s.toString();

  }

  String format(String fmt, String value) {
    try {
      char conversion = fmt.charAt(fmt.length()-1);
      // A d format parses the value as a double and rounds it, so "11.0" with %4d gives "  11". A
      // value that fails to parse or format is returned unchanged through the catch.
      if (conversion == 'd') return String.format(fmt, Math.round(Double.parseDouble(value)));
      if (conversion == 'f' || conversion == 'e' || conversion == 'g')
        return String.format(fmt, Double.parseDouble(value));
      return String.format(fmt, value);
    } catch (Exception e) { return value; }
  }

}

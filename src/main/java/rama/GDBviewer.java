/*
 * Frame that shows the getText output of each added GDBreader in a monospaced, read-only text
 * area, and saves the shown text to a chosen file. Readers are added with addGDB before init. With
 * more than one reader, the areas go into tabs named after each reader's file; otherwise the
 * single area fills the centre. textAreas is kept index-parallel to gdbList: updateGDB relies on
 * that to refresh an edited table, and the Save action relies on it to pick the shown one.
 */
package rama;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

/**
 * Table window: the text of each added table in a read-only text area, a tab per table when there
 * are several, and a Save button that writes the shown table to a *.tab file.
 */
public class GDBviewer extends JFrame {

  public String currentPath = ".";
  public String dialogTitle = "Save Table";
  public String fileDescripton = "Table Files (*.tab)";

  boolean isfInBrowser;   // the tables came from URLs

  ArrayList<GDBreader> gdbList = new ArrayList<GDBreader>();
  ArrayList<JTextArea> textAreas = new ArrayList<JTextArea>();
  JTabbedPane tabbedPane = null;

  public GDBviewer(boolean isfInBrowser) {
    this.isfInBrowser = isfInBrowser;
  }

  public void addGDB(GDBreader gdb) {
    gdbList.add(gdb);
  }

  /**
   * Builds the text areas of the tables added so far and the Save button.
   */
  public void init() {

    // init reads gdbList once and builds one text area per reader present at that moment.
    tabbedPane = new JTabbedPane();

    for (GDBreader gdb : gdbList) {
      JTextArea textArea = new JTextArea(gdb.getText());
      textArea.setEditable(false);
      textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
      textAreas.add(textArea);
      // File.getName keeps only the last part of fileName, so a URL ending in sample/pred.tab
      // gives the tab title pred.tab.
      if (gdbList.size() > 1)
        tabbedPane.addTab(new File(gdb.fileName).getName(), new JScrollPane(textArea));
      else add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    // The tabbed pane goes to the centre first, so the Save button is component 1 of the content
    // pane.
    if (gdbList.size() > 1) add(tabbedPane, BorderLayout.CENTER);

    JButton saveButton = new JButton("Save");
    saveButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            saveButtonActionPerformed(evt);
            }
        });
    add(saveButton, BorderLayout.SOUTH);

  }

  /**
   * Shows the current text of table gdb, after ramaMain has changed it.
   */
  public void updateGDB(GDBreader gdb) {
    // GDBreader does not override equals, so only the very instance that was added matches; any
    // other reader is ignored.
    int i = gdbList.indexOf(gdb);
    if (i >= 0) textAreas.get(i).setText(gdb.getText());
  }

  private void saveButtonActionPerformed(ActionEvent evt) {

    JFileChooser chooser = new JFileChooser();
    FileFilter tabFilter = new FileFilter() {
      public boolean accept( File f ) {
        return (f.getName().toLowerCase().endsWith(".tab") || f.isDirectory());
      }
      public String getDescription() { return fileDescripton; }
    };

    chooser.setDialogTitle( dialogTitle );
    chooser.setCurrentDirectory(new File(currentPath));
    chooser.setFileFilter(tabFilter);
    if ( chooser.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION ) return;

    // the shown table: the selected tab, or the only one
    int shown = gdbList.size() > 1 ? tabbedPane.getSelectedIndex() : 0;
    try {
      FileWriter out = new FileWriter(chooser.getSelectedFile());
      // The written text is the area's contents, which match getText as of init or of the last
      // updateGDB.
      out.write(textAreas.get(shown).getText());
      out.close();
      // The next dialog opens in the folder just saved to; if the write fails, currentPath keeps
      // its old value.
      currentPath = chooser.getSelectedFile().getParent();
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }

  }

}

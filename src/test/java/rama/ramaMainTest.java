/*
 * Drives ramaMain end to end on the sample tables. start builds it from command-line arguments and
 * runs Main on the event thread. Tests then click buttons and menus through onEDT and read back
 * labels, button states, chart titles and table entries. run launches a separate JVM for options
 * that end the program, and choose answers a file dialog by finding its JFileChooser among the
 * open windows. closeWindows disposes every Frame after each test, so viewer never finds a window
 * left over from an earlier test.
 */
package rama;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer started on the sample tables (src/test/resources/sample, FIRST_RESID 10) as main()
 * starts it, then driven through its buttons, menus and chart listeners.
 */
public class ramaMainTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The paths are relative, so the tests need the project folder as their working directory.
   */
  static String sample(String name) {
    return new File("src/test/resources/sample/"+name).getPath();
  }

  static ramaMain start(String... args) throws Exception {
    final ramaMain rama = new ramaMain(args);
    // Main builds Swing components, so it runs on the event thread, and start returns only once it
    // has finished.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { rama.Main(); } });
    return rama;
  }

  static void onEDT(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  @After
  public void closeWindows() throws Exception {
    onEDT(new Runnable() { public void run() {
      // Frame.getFrames lists every frame this JVM created, including hidden ones and those of
      // other ramaMain instances.
      for (Frame f : Frame.getFrames()) f.dispose();
    } });
  }

  static String run(String... args) throws Exception {
    // The child uses the running JVM's java binary and class path, so it sees the same classes,
    // and options that end the program can't stop the test JVM.
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home")+"/bin/java",
      "-cp", System.getProperty("java.class.path"), "rama.ramaMain");
    for (String a : args) pb.command().add(a);
    Process p = pb.redirectErrorStream(true).start();
    // Error output is merged into standard output and read to the end before waitFor, so the child
    // cannot stall on a full pipe.
    String out = new String(p.getInputStream().readAllBytes());
    // Both -help and an invalid option must still end with exit status 0.
    assertEquals(0, p.waitFor());
    return out;
  }

  @Test
  public void helpAndInvalidOptionEndTheProgram() throws Exception {
    String help = run("-help");
    assertTrue(help.contains("-in       inName  [pred.tab]"));
    assertTrue(help.contains("-ref      refName"));
    assertTrue(run("-bogus").contains("Invalid option: -bogus"));
  }

  @Test
  public void missingCompanionsLeaveNoTableNamed() throws Exception {
    File pred = tmp.newFile("pred.tab");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // System.out is swapped for a buffer around the constructor and restored in finally, even if
    // the constructor throws, so the printed message can be checked.
    System.setOut(new PrintStream(out));
    ramaMain rama;
    try {
      rama = new ramaMain(new String[] {"-in", pred.getPath()});
    } finally { System.setOut(stdout); }
    // pred.tab is empty and alone in tmp, so the constructor reports predAll.tab as unopenable and
    // leaves the table names null.
    assertTrue(out.toString().contains("predAll.tab"));
    assertTrue(out.toString().contains("cannot be opened!"));
    assertNull(rama.pred_Name);
    assertNull(rama.pred_fullName);
    assertNull(rama.inCS2_Name);
  }

  @Test
  public void startDrawsFirstClassifiedResidue() throws Exception {
    ramaMain rama = start("-in", sample("pred.tab"));
    // Residue 10 is None in the sample, so drawing starts at 11.
    assertEquals(11, rama.currentResID);
    assertEquals("TALOS+ results for residue K11", rama.mainWin.getTitle());
    for (int i = 0; i < 3; i++) assertTrue(rama.best10Button[i].isVisible());
    assertFalse(rama.best10Button[3].isVisible());
    // hit 1 of residue 11 is phi -115, psi 170: pixel (180-115-3, 180-170-3)
    assertEquals(new Point(62, 7), rama.best10Button[0].getLocation());
    assertTrue(rama.phiLabel.getText().contains("-130+/-15"));
    assertTrue(rama.psiLabel.getText().contains("175+/-7"));
    assertEquals(Color.green, rama.goodButton.getBackground());
    assertEquals("0.90", rama.QB_Label.getText());
    assertFalse(rama.seqButton[0].isEnabled());   // residue 10 is None
  }

  @Test
  public void classButtonsRewriteClass() throws Exception {
    final ramaMain rama = start("-in", sample("pred.tab"));
    // Each row holds a button, the CLASS text it must write for residue 11, and the foreground of
    // residue 11's sequence button. Good comes last, so the class ends as it started.
    Object cases[][] = {
      {rama.badButton, "Bad", Color.red}, {rama.ambiguousButton, "Warn", Color.yellow},
      {rama.dynamicButton, "Dyn", rama.light_blue}, {rama.noneButton, "None", Color.gray},
      {rama.goodButton, "Good", Color.green} };
    for (final Object c[] : cases) {
      // Each click runs through onEDT, so its change is complete before the asserts read the
      // table.
      onEDT(new Runnable() { public void run() { ((javax.swing.JButton)c[0]).doClick(); } });
      assertEquals(c[1], rama.pred.getEntry("RESID", "11", "CLASS"));
      assertEquals(c[2], rama.seqButton[1].getForeground());
    }
  }

  @Test
  public void previousAndNextMoveOneResidue() throws Exception {
    final ramaMain rama = start("-in", sample("pred.tab"));
    // seqButton[k] is residue 10+k in these tests, so Next from 11 lands on 12.
    onEDT(new Runnable() { public void run() { rama.nextButton.doClick(); } });
    assertEquals(12, rama.currentResID);
    assertEquals("TALOS+ results for residue I12", rama.mainWin.getTitle());
    onEDT(new Runnable() { public void run() { rama.prevButton.doClick(); rama.prevButton.doClick(); } });
    // residue 10 is None, so its button is disabled and Previous stays on 11
    assertEquals(11, rama.currentResID);
    // residue 13 has two hits, one fewer than 12: no marker of 12's third hit stays
    onEDT(new Runnable() { public void run() { rama.nextButton.doClick(); rama.nextButton.doClick(); } });
    // Two presses of Next go from 11 through 12 to 13.
    assertEquals(13, rama.currentResID);
    // cs2_db_Button holds the matching markers in the shift window, and both sets must hide the
    // unused third slot.
    assertFalse(rama.best10Button[2].isVisible());
    assertFalse(rama.cs2_db_Button[2].isVisible());
    // Next at the last button (residue 16) stays there
    onEDT(new Runnable() { public void run() { rama.seqButton[6].doClick(); rama.nextButton.doClick(); } });
    // seqButton[6] is residue 16, the last button.
    assertEquals(16, rama.currentResID);
  }

  @Test
  public void hitToggleRewritesConsensus() throws Exception {
    final ramaMain rama = start("-in", sample("pred.tab"));
    // Clicking hit 1 of residue 11 sets its weight W in the full table to 0.000 and turns the
    // marker red.
    onEDT(new Runnable() { public void run() { rama.best10Button[0].doClick(); } });
    assertEquals("0.000", rama.pred_full.getEntry("INDEX", "1", "W"));
    assertEquals(Color.red, rama.best10Button[0].getBackground());
    // hits left: phi -130, -145 and psi -176, 174, whose mean crosses 180
    assertEquals(-137.5, Float.parseFloat(rama.pred.getEntry("RESID", "11", "PHI")), 0.01);
    assertEquals(179.0, Float.parseFloat(rama.pred.getEntry("RESID", "11", "PSI")), 0.01);
    // The spreads match the sample standard deviation of two values: 15/sqrt(2) = 10.607 for phi
    // and 10/sqrt(2) = 7.071 for psi.
    assertEquals(10.607, Float.parseFloat(rama.pred.getEntry("RESID", "11", "DPHI")), 0.01);
    assertEquals(7.071, Float.parseFloat(rama.pred.getEntry("RESID", "11", "DPSI")), 0.01);
    assertEquals("2", rama.pred.getEntry("RESID", "11", "COUNT"));
    // the shift window's marker toggles the same hit back
    onEDT(new Runnable() { public void run() { rama.cs2_db_Button[0].doClick(); } });
    // The weight goes back to 1.000, and all three hits count again.
    assertEquals("1.000", rama.pred_full.getEntry("INDEX", "1", "W"));
    assertEquals("3", rama.pred.getEntry("RESID", "11", "COUNT"));
  }

  @Test
  public void turnChartsTitledWithTheirResidue() throws Exception {
    final ramaMain rama = start("-in", sample("pred.tab"));
    // residue 11 has Q_T1@2 0.350 and Q_T2@2 0.050; its neighbours differ
    assertTrue(rama.turn1_chart.getTitle().getText().endsWith("[11 K: 0.350|0.050]"));
    assertTrue(rama.turn8_chart.getTitle().getText().endsWith("[11 K: 0.350|0.050]"));

    hoverTurnChart(rama, 12);
    // After hovering at 12, the titles list residue 11 and then residue 12.
    assertTrue(rama.rci_chart.getTitle().getText().endsWith("[11 K: 0.710][12 I: 0.850]"));
    assertTrue(rama.turn2_chart.getTitle().getText().endsWith("[11 K: 0.050][12 I: 0.250]"));
    // left of the first residue, 10, over the axis labels: titles stay
    hoverTurnChart(rama, 9);
    assertTrue(rama.turn2_chart.getTitle().getText().endsWith("[11 K: 0.050][12 I: 0.250]"));
  }

  /** Moves the mouse over the turn chart at this residue, through its ChartMouseListener. */
  static void hoverTurnChart(final ramaMain rama, final double residue) throws Exception {
    onEDT(new Runnable() { public void run() {
      // Painting into an offscreen image fills the panel's rendering info, whose data area the
      // conversion of x to screen coordinates needs.
      rama.turn1_chartPanel.paint(new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
      XYPlot plot = (XYPlot)rama.turn1_chart.getPlot();
      double x = plot.getDomainAxis().valueToJava2D(residue, rama.turn1_chartPanel.getChartRenderingInfo()
        .getPlotInfo().getDataArea(), plot.getDomainAxisEdge());
      Point p = rama.turn1_chartPanel.translateJava2DToScreen(new Point2D.Double(x, 50));
      MouseEvent move = new MouseEvent(rama.turn1_chartPanel, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false);
      // The first ChartMouseListener on the panel is called directly, with no chart entity and a y
      // of 50.
      ChartMouseListener l = (ChartMouseListener)rama.turn1_chartPanel.getListeners(ChartMouseListener.class)[0];
      l.chartMouseMoved(new ChartMouseEvent(rama.turn1_chart, move, null));
    } });
  }

  @Test
  public void referenceMarkerAtStructureAngles() throws Exception {
    ramaMain rama = start("-in", sample("pred.tab"), "-ref", sample("ref.pdb"));
    // residue 11 of ref.pdb: phi -120, psi 130 (within a degree; cut to whole degrees)
    assertTrue(rama.refPDBButton.isVisible());
    // The marker's location follows the reference angles read through PDBreader for residue 11.
    assertEquals(new Point(58, 48), rama.refPDBButton.getLocation());
    assertTrue(rama.refPDBButton.getToolTipText().endsWith("reference "+sample("ref.pdb")));
  }

  static GDBviewer viewer(String title) {
    // Only a visible frame with exactly this title counts.
    for (Frame f : Frame.getFrames())
      if (f instanceof GDBviewer && f.isVisible() && title.equals(f.getTitle())) return (GDBviewer)f;
    return null;
  }

  @Test
  public void viewerFollowsEditsAndSavesThem() throws Exception {
    final ramaMain rama = start("-in", sample("pred.tab"));
    onEDT(new Runnable() { public void run() {
      // The viewer is opened before the edits, so the checks below show that an open viewer
      // follows them.
      rama.viewerMenu.doClick();
      rama.best10Button[0].doClick();
      rama.badButton.doClick();
    } });
    final GDBviewer v = viewer("TALOS+ Prediction Files");
    // Area 0 is pred.tab and area 1 is the full table. Residue 11's row shows the new consensus,
    // COUNT 2 and class Bad, and hit 1 shows weight 0.000.
    assertTrue(v.textAreas.get(0).getText().contains("  11 K -137.500  179.000   10.607    7.071 0.710  2 Bad"));
    assertTrue(v.textAreas.get(1).getText().contains("   1   11 0.000 -115.000"));

    // Save pred.tab (the shown tab) through the file chooser
    final File saved = new File(tmp.getRoot(), "pred.tab");
    assertEquals("Save TALOS+ Prediction File",
      choose((javax.swing.JButton)v.getContentPane().getComponent(1), saved));
    // The save runs from a click queued with invokeLater, so the file can appear late; the loop
    // waits up to five seconds for it.
    for (int i = 0; i < 50 && !saved.exists(); i++) Thread.sleep(100);

    GDBreader back = new GDBreader(saved.getPath());
    assertEquals("Bad", back.getEntry("RESID", "11", "CLASS"));
    assertEquals("-137.500", back.getEntry("RESID", "11", "PHI"));
    assertEquals(10, back.firstResID);
    // The file holds exactly the shown text and reads back with the same FIRST_RESID and edited
    // values.
    assertEquals(v.textAreas.get(0).getText(), new String(Files.readAllBytes(saved.toPath())));

    // opened again with its companions beside it, it shows the edits
    copyCompanions();
    ramaMain again = start("-in", saved.getPath());
    // The class Bad, saved into the file, lights the Bad button red on reopening.
    assertEquals(Color.red, again.badButton.getBackground());
    assertTrue(again.phiLabel.getText().contains("-137+/-10"));
  }

  /** Clicks the control, then picks the file in the chooser that it opens; gives the chooser's title. */
  static String choose(final javax.swing.AbstractButton control, final File file) throws Exception {
    // The click is queued rather than waited for, because the modal dialog it opens keeps that
    // event busy until the dialog is answered.
    SwingUtilities.invokeLater(new Runnable() { public void run() { control.doClick(); } });
    JFileChooser chooser = null;
    // The loop polls every 100 ms for up to ten seconds, searching each showing window's component
    // tree with find.
    for (int i = 0; i < 100 && chooser == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) if (w.isShowing() && chooser == null) chooser = find(w);
    }
    final JFileChooser c = chooser;
    // approveSelection closes the dialog, so the queued click resumes with APPROVE_OPTION.
    onEDT(new Runnable() { public void run() { c.setSelectedFile(file); c.approveSelection(); } });
    // This empty task waits for events queued by the approval to run before returning.
    onEDT(new Runnable() { public void run() { } });
    return c.getDialogTitle();
  }

  /** Copies the sample's four companion tables into tmp, beside a pred.tab written there. */
  void copyCompanions() throws Exception {
    for (String t : new String[] {"predAll", "predABP", "predSS", "predAdjCS"})
      Files.copy(new File(sample(t+".tab")).toPath(), new File(tmp.getRoot(), t+".tab").toPath());
  }

  /** A copy of the sample tables whose first residue, 10, is Good instead of None. */
  File sampleWithFirstResidueGood() throws Exception {
    copyCompanions();
    File pred = new File(tmp.getRoot(), "pred.tab");
    // Only residue 10's row contains this text, so the replacement makes its class Good and leaves
    // the rest of the sample as it is.
    Files.writeString(pred.toPath(), Files.readString(new File(sample("pred.tab")).toPath())
      .replace("0.620  0 None", "0.620  0 Good"));
    return pred;
  }

  @Test
  public void reopenedTablesRebuildTheCharts() throws Exception {
    final ramaMain rama = start("-in", sample("pred.tab"));
    File pred = sampleWithFirstResidueGood();
    // Opening from the file menu replaces the tables. Residue 10, now Good, is drawn first, and
    // the chart panels must have a non-zero size after the rebuild.
    assertEquals("Open TALOS+ Prediction Summary File", choose(rama.fileOpenMenu, pred));
    assertEquals(10, rama.currentResID);
    assertTrue(rama.rci_chart.getTitle().getText().endsWith("[10 M: 0.620]"));
    assertTrue(rama.rci_chartPanel.getWidth() > 0 && rama.rci_chartPanel.getHeight() > 0);
    assertTrue(rama.turn8_chartPanel.getWidth() > 0 && rama.turn8_chartPanel.getHeight() > 0);
  }

  @Test
  public void closingMainWindowShutsDownOnceAfterReopen() throws Exception {
    // as main() starts it, off the event thread, so Swing paints mainWin during init
    final ramaMain rama = new ramaMain(new String[] {"-in", sample("pred.tab")});
    // The tables are read once by Main and again through the file menu, so a close after reopening
    // must still shut down only once.
    rama.Main();
    choose(rama.fileOpenMenu, new File(sample("pred.tab")));
    new ramaMain();   // another instance stays open, so this close does not end the JVM
    // The count is taken after the extra instance exists, so closing must lower it by exactly one.
    int count = ramaMain.instanceCount;
    onEDT(new Runnable() { public void run() {
      rama.mainWin.dispatchEvent(new WindowEvent(rama.mainWin, WindowEvent.WINDOW_CLOSING));
    } });
    assertEquals(count - 1, ramaMain.instanceCount);
    // The sequence frame is disposed together with the main window.
    assertFalse(rama.seqFrame.isDisplayable());
  }

  @Test
  public void previousOnClassifiedFirstResidueStays() throws Exception {
    final ramaMain rama = start("-in", sampleWithFirstResidueGood().getPath());
    assertEquals(10, rama.currentResID);
    onEDT(new Runnable() { public void run() { rama.prevButton.doClick(); } });
    assertEquals(10, rama.currentResID);
  }

  /**
   * This is a depth-first search of the component tree for the first JFileChooser.
   */
  static JFileChooser find(Component c) {
    if (c instanceof JFileChooser) return (JFileChooser)c;
    if (c instanceof Container)
      for (Component child : ((Container)c).getComponents()) {
        JFileChooser chooser = find(child);
        if (chooser != null) return chooser;
      }
    return null;
  }

  @Test
  public void xplorExportOfGoodResidues() throws Exception {
    final ramaMain rama = start("-in", sample("pred.tab"));
    // The Xplor export opens a viewer whose single text area holds the restraints.
    onEDT(new Runnable() { public void run() { rama.toXplorToolMenu.doClick(); } });
    String lines[] = viewer("Angle Restraints for Xplor").textAreas.get(0).getText().split("\n");
    // a remark, then four lines for each of residues 11, 12 and 14
    assertEquals(13, lines.length);
    // The phi restraint of residue 11 starts at C of residue 10.
    assertEquals("assign (resid   10 and name C    ) (resid   11 and name N    )", lines[1]);
    assertEquals("       (resid   11 and name CA   ) (resid   11 and name C    )    1.0 -130.0   30.0 2", lines[2]);
    // The psi restraint ends at N of the next residue.
    assertEquals("       (resid   11 and name C    ) (resid   12 and name N    )    1.0  176.0   20.0 2", lines[4]);
    assertEquals("       (resid   12 and name CA   ) (resid   12 and name C    )    1.0  -62.3   20.0 2", lines[6]);
    // The third number in each line is the half-width that the CYANA export uses as well; for
    // example, 70.0 here matches residue 14's phi bounds -172.9 and -32.9.
    assertEquals("       (resid   14 and name CA   ) (resid   14 and name C    )    1.0 -102.9   70.0 2", lines[10]);
  }

  @Test
  public void cyanaExportOfGoodResidues() throws Exception {
    final ramaMain rama = start("-in", sample("pred.tab"));
    onEDT(new Runnable() { public void run() { rama.toCyanaToolMenu.doClick(); } });
    String lines[] = viewer("Angle Restraints for CYANA").textAreas.get(0).getText().split("\n");
    // Each pair is angle minus and plus the same half-width, left unwrapped. For residue 11, phi
    // -130 with 30 gives -160 and -100, and psi 176 with 20 gives 156 and 196.
    assertArrayEquals(new String[] {
      "  11   LYS  PHI    -160.0  -100.0",
      "  11   LYS  PSI     156.0   196.0",
      "  12   ILE  PHI     -82.3   -42.3",
      "  12   ILE  PSI     -62.3   -22.3",
      "  14   VAL  PHI    -172.9   -32.9",
      "  14   VAL  PSI     100.0   180.0" }, lines);
  }

}

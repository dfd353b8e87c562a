/*
 * Starts ramaApplet through an AppletStub whose document and code base are the working folder and
 * whose parameters come from a map, then checks the first residue drawn. One test gives the tables
 * as a single sourceBase folder, the other as five separate table parameters. Both must reach the
 * same drawn state, which assertDrawn checks. closeWindows reuses ramaMainTest's cleanup, so
 * frames left by the applet do not leak into later tests.
 */
package rama;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * ramaApplet given the page's parameters through a stub, as a browser gives them.
 */
public class ramaAppletTest {

  @After
  public void closeWindows() throws Exception {
    new ramaMainTest().closeWindows();
  }

  static ramaMain startApplet(final HashMap<String, String> params) throws Exception {
    // The canonical file URL of the current folder is the base against which the relative paths in
    // the parameters can be resolved.
    final URL base = new File(".").getCanonicalFile().toURI().toURL();
    final ramaApplet applet = new ramaApplet();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      public String getParameter(String name) { return params.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    // init runs on the event thread, and invokeAndWait returns only after it finishes, so the
    // fields read below are already set.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { applet.init(); } });
    assertNotNull(applet.getJMenuBar());
    return applet.rama;
  }

  /**
   * Shared expectations for the sample tables: residue 11 shown first, a third hit marker, the
   * consensus phi label, the QB label, the turn chart title, and residue 11's sequence button in
   * green.
   */
  static void assertDrawn(ramaMain rama) {
    assertEquals(11, rama.currentResID);
    assertTrue(rama.best10Button[2].isVisible());
    assertTrue(rama.phiLabel.getText().contains("-130+/-15"));
    assertEquals("0.90", rama.QB_Label.getText());
    assertTrue(rama.turn1_chart.getTitle().getText().endsWith("[11 K: 0.350|0.050]"));
    assertEquals(Color.green, rama.seqButton[1].getForeground());
  }

  @Test
  public void readsTablesFromSourceBase() throws Exception {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("sourceBase", "src/test/resources/sample");
    ramaMain rama = startApplet(params);
    assertTrue(rama.pred_url.toString().endsWith("sample/pred.tab"));
    assertDrawn(rama);
  }

  @Test
  public void readsTablesOneByOne() throws Exception {
    HashMap<String, String> params = new HashMap<String, String>();
    String names[][] = {{"pred", "pred"}, {"predAll", "predAll"}, {"predABP", "predABP"},
      {"predSS", "predSS"}, {"AdjustCS", "predAdjCS"}};
    // Each parameter name maps to its own sample file; AdjustCS points at predAdjCS.tab.
    for (String n[] : names) params.put(n[0], "src/test/resources/sample/"+n[1]+".tab");
    ramaMain rama = startApplet(params);
    assertTrue(rama.inCS2_url.toString().endsWith("sample/predAdjCS.tab"));
    assertDrawn(rama);
  }

}

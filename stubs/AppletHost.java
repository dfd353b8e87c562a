/*
 * Stand-in for the web browser that hosts rama.ramaApplet; no browser runs here. It does the
 * page's part and no more: applet parameters from the command line (name=value ...), the
 * current folder as the document base, a window to hold the applet, then init() and start().
 *
 *   java -cp target/rama.jar stubs/AppletHost.java sourceBase=<sample folder> pdb=<sample>/ref.pdb
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost {

  public static void main(String args[]) throws Exception {

    final HashMap<String, String> params = new HashMap<String, String>();
    for (String arg : args)
      params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=')+1));

    final URL base = new File(".").getCanonicalFile().toURI().toURL();
    final rama.ramaApplet applet = new rama.ramaApplet();
    applet.setStub(new AppletStub() {
      // Always true, whereas a browser reports true only between start and stop.
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      public String getParameter(String name) { return params.get(name); }
      // A browser supplies an AppletContext; this returns null, so calls through it throw
      // NullPointerException.
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });

    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      JFrame page = new JFrame("Applet Host");
      page.add(applet);
      applet.init();
      applet.start();
      page.setSize(520, 580);
      page.setVisible(true);
    } });

  }

}

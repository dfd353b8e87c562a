/*
 * Creates a ramaMain bound to this applet on init and runs its shutdown on destroy.
 */
package rama;

import javax.swing.JApplet;

/**
 * The applet that a page embeds: one flat ramaMain drawn into the applet, which reads the page's
 * parameters in Main().
 */
public class ramaApplet extends JApplet {

  ramaMain rama = null;

  public void init() {
    rama = new ramaMain(this, true);
    rama.Main();
  }

  public void destroy() {
    rama.shutdown();
  }

}

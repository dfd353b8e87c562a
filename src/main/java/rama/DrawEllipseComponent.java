/*
 * Paints an orange oval outline whose width and height are one pixel smaller than the component's,
 * so the right and bottom edges of the stroke stay inside the bounds.
 */
package rama;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Outline of an ellipse that fills the component's bounds. ramaMain sizes it to the consensus
 * angle +/- its deviation, so it is drawn in the orange of the consensus cross-hair.
 */
public class DrawEllipseComponent extends JComponent {

  protected void paintComponent(Graphics g) {

    g.setColor(Color.orange);
    g.drawOval(0, 0, getWidth()-1, getHeight()-1);

  }

}

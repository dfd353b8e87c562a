/*
 * Reads ref.pdb and checks phi and psi for residues 10 to 17 within a degree, a model-2 angle, and
 * a residue absent from the file.
 */
package rama;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The sample ref.pdb was built with known angles: model 1 as below, model 2 all -60/-45.
 */
public class PDBreaderTest {

  @Test
  public void readsBackBackboneAngles() {
    PDBreader ref = new PDBreader(ramaMainTest.sample("ref.pdb"));
    // Residue 10 has no phi and 17 no psi, because their outer neighbour is missing from the file.
    double phi[] = {9999, -120, -60, -65, -100, 80, -70, -80};
    double psi[] = {150, 130, -45, -40, 120, 10, 140, 9999};
    for (int i = 0; i < 8; i++) {
      assertEquals(phi[i], ref.getPhi(1, 10+i), 1.0);
      assertEquals(psi[i], ref.getPsi(1, 10+i), 1.0);
    }
    assertEquals(-60, ref.getPhi(2, 11), 1.0);
    assertEquals(9999, ref.getPhi(1, 30), 0.0);
  }

}

/*
 * Checks GDBreader on the sample tables and on small temporary files: how sequence lines join, the
 * residue range, the FIRST_RESID default, lookups of absent columns or keys, and isNull after
 * failed reads from paths and URLs.
 */
package rama;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reader's own rules, on small tables beside the sample.
 */
public class GDBreaderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void sequenceLinesContinueOneAnother() throws Exception {
    GDBreader pred = new GDBreader(ramaMainTest.sample("pred.tab"));
    assertEquals(10, pred.firstResID);
    assertEquals("MKIYVGDE", String.join("", pred.residList));
    assertEquals(10, pred.r1);
    assertEquals(17, pred.rN);

    File f = tmp.newFile("t.tab");
    Files.write(f.toPath(), "DATA SEQUENCE AC\nVARS RESID X\nFORMAT %4d %s\n 1 a\n".getBytes());
    // This table has SEQUENCE but no FIRST_RESID line, so the first residue stays 1.
    assertEquals(1, new GDBreader(f.getPath()).firstResID);
  }

  @Test
  public void absentColumnAndNoMatch() throws Exception {
    GDBreader ss = new GDBreader(ramaMainTest.sample("predSS.tab"));
    // predSS.tab has eight rows, and each gives null for the missing column.
    assertArrayEquals(new String[8], ss.getAllEntries("Q_NONE"));
    assertEquals(0, ss.getEntries("RESID", "99", "Q_H").length);
    assertEquals("", ss.getEntry("RESID", "99", "Q_H"));
    assertEquals("", ss.getEntry("RESID", "11", "Q_NONE"));
    ss.setEntry("RESID", "99", "Q_H", "1.0");
    // setEntry with no matching row leaves every Q_H value equal to a fresh read of the file.
    assertArrayEquals(ss.getAllEntries("Q_H"), new GDBreader(ramaMainTest.sample("predSS.tab")).getAllEntries("Q_H"));

    GDBreader cs = new GDBreader(ramaMainTest.sample("predAdjCS.tab"));
    assertEquals("", cs.getEntry("RESID", "15", "ATOMNAME", "CB", "SHIFT"));   // glycine
    // The same residue with CA does have a row, so the two-key lookup separates rows by atom name.
    assertFalse(cs.getEntry("RESID", "15", "ATOMNAME", "CA", "SHIFT").isEmpty());
  }

  @Test
  public void unreadableTableIsNull() throws Exception {
    assertTrue(new GDBreader((String)null).isNull());
    assertTrue(new GDBreader(new File(tmp.getRoot(), "none.tab").getPath()).isNull());
    assertTrue(new GDBreader(new File(tmp.getRoot(), "none.tab").toURI().toURL()).isNull());
    // A URL to a readable table fills the reader, unlike the missing file above.
    assertFalse(new GDBreader(new File(ramaMainTest.sample("predABP.tab")).toURI().toURL()).isNull());
  }

}

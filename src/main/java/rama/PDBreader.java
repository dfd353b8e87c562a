/*
 * Reads ATOM coordinates into a map keyed by model, residue number and atom name, then computes
 * backbone torsion angles from them on request. The constructor runs read, so coordinates are in
 * place before getPhi or getPsi. A read failure only prints its message and keeps the atoms stored
 * up to that point. Each angle looks up four atoms through atom and passes them to dihedral, which
 * combines minus, cross and dot on three-element arrays.
 */
package rama;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

/**
 * Backbone phi and psi of a reference structure, read from the ATOM records of a PDB file. A
 * MODEL record starts a new model; a file without MODEL records is model 1.
 */
public class PDBreader {

  public String PDBfileName;

  // atom coordinates by "model resID atomName"
  HashMap<String, double[]> atoms = new HashMap<String, double[]>();

  public PDBreader(String fileName) {
    PDBfileName = fileName;
    try {
      read(new BufferedReader(new FileReader(fileName)));
    } catch (Exception e) { System.out.println(e.getMessage()); }
  }

  public PDBreader(URL url) {
    PDBfileName = url.toString();
    try {
      read(new BufferedReader(new InputStreamReader(url.openStream())));
    } catch (Exception e) { System.out.println(e.getMessage()); }
  }

  void read(BufferedReader in) throws Exception {

    String line;
    int model = 1;

    while ((line = in.readLine()) != null) {
      // The model number holds for all following ATOM lines until the next MODEL line; every other
      // record is skipped.
      if (line.startsWith("MODEL")) model = Integer.parseInt(line.substring(5).trim());
      // atom name in columns 13-16, residue number in 23-26, x y z in 31-54
      else if (line.startsWith("ATOM") && line.length() >= 54) {
        int resID = Integer.parseInt(line.substring(22, 26).trim());
        // A repeated key, such as a second location of the same atom, overwrites the earlier
        // coordinates.
        atoms.put(model+" "+resID+" "+line.substring(12, 16).trim(), new double[] {
          Double.parseDouble(line.substring(30, 38)),
          Double.parseDouble(line.substring(38, 46)),
          Double.parseDouble(line.substring(46, 54)) });
      }
    }
    in.close();

  }

  /**
   * Dihedral C(i-1)-N(i)-CA(i)-C(i) in degrees, or 9999 when an atom is missing.
   */
  public double getPhi(int model, int resID) {
    // The previous residue's C is needed, so the first residue present, or one after a gap, gives
    // 9999.
    return dihedral(atom(model, resID-1, "C"), atom(model, resID, "N"),
      atom(model, resID, "CA"), atom(model, resID, "C"));
  }

  /**
   * Dihedral N(i)-CA(i)-C(i)-N(i+1) in degrees, or 9999 when an atom is missing.
   */
  public double getPsi(int model, int resID) {
    return dihedral(atom(model, resID, "N"), atom(model, resID, "CA"),
      atom(model, resID, "C"), atom(model, resID+1, "N"));
  }

  double[] atom(int model, int resID, String name) {
    return atoms.get(model+" "+resID+" "+name);
  }

  double dihedral(double a[], double b[], double c[], double d[]) {

    // 9999 lies outside -180..180, so callers can tell a missing angle from a real one.
    if (a == null || b == null || c == null || d == null) return 9999.0;

    double b1[] = minus(b, a), b2[] = minus(c, b), b3[] = minus(d, c);
    double n1[] = cross(b1, b2), n2[] = cross(b2, b3);

    // atan2(|b2| b1.(b2 x b3), (b1 x b2).(b2 x b3)) gives the angle with its sign, -180..180
    double y = Math.sqrt(dot(b2, b2)) * dot(b1, n2);
    double x = dot(n1, n2);

    // Radians are converted to degrees; for example, y 0 with a negative x gives 180.
    return Math.atan2(y, x)*180.0/Math.PI;

  }

  double[] minus(double u[], double v[]) {
    return new double[] {u[0]-v[0], u[1]-v[1], u[2]-v[2]};
  }

  double[] cross(double u[], double v[]) {
    return new double[] {u[1]*v[2]-u[2]*v[1], u[2]*v[0]-u[0]*v[2], u[0]*v[1]-u[1]*v[0]};
  }

  double dot(double u[], double v[]) {
    return u[0]*v[0] + u[1]*v[1] + u[2]*v[2];
  }

}

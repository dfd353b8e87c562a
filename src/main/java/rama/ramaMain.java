/*
 * Shows per-residue backbone angle predictions read from a set of ".tab" tables on a 361-pixel φ/ψ
 * grid, and lets the user browse residues, reclassify them and switch single database hits on or
 * off. A constructor records where the tables come from; Main then builds the Swing parts, the
 * menu and the fixed plot, and init loads the five tables (plus an optional reference structure)
 * and builds the sequence, chart and secondary-shift windows. Residue changes from startup,
 * prev/next and chart clicks go through a sequence button's doClick into selectResidue, which
 * redraws every window from the shared readers and the currentResID field. Class buttons and hit
 * markers write into pred or pred_full and then redraw through the same path.
 */
package rama;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPolygonAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;

/**
 * Acts as its own WindowListener so that closing mainWin ends this instance. An instance is made
 * either from main with command-line arguments or by an applet, and in both cases Main must be
 * called once before any other method, since every other method uses components that Main creates.
 */
public class ramaMain implements WindowListener {

  public static void main(String args[]) {
       
       // Arguments are parsed inside the constructor, before Main builds any window, so -help or
       // an unknown option ends the process before a frame appears.
       new ramaMain(args).Main();
       
    }

    //-------------------- Applet and Instance control -----------------

  static int instanceCount = 0;

  /**
   * Static, so all instances share whichever container was assigned last. Main sets it to the
   * applet's or mainWin's content pane before initComponents runs, because initComponents colours
   * it and the choosers and initSequence_Plot place things relative to it.
   */
  public static Container contentPane;

  String version_info = "2.1";    // major version information for build
  String build_info   = "2016.0610";     // build date 

  /**
   * Null for a stand-alone run; shutdown and the menu-bar placement both test it.
   */
  JApplet    theApplet   = null;
  /**
   * True places the panels and menu bar in the applet itself; false makes an applet run use
   * mainWin like a stand-alone run.
   */
  boolean    isAppletFlat = true; 

  JMenuBar   theMenuBar  = null;
  JMenuItem  fileOpenMenu = null, urlOpenMenu = null, quitMenu = null, viewerMenu, aboutMenu = null;
  JMenuItem  refPDBOpenMenu = null, refPDBurlOpenMenu = null;
  JMenuItem  toXplorToolMenu = null, toCyanaToolMenu= null;
  JCheckBoxMenuItem rcissMenu = null;
  JCheckBoxMenuItem SeqMenu = null;
  JCheckBoxMenuItem secCSMenu = null; 

  /**
   * Created on the first use of the viewer menu item; class and weight edits push updated tables
   * into it only once it exists.
   */
  GDBviewer gdbViewer = null;

  Icon ramaImageIcon = null;
  /**
   * One background per letter of AAOneLetterNameList, in the same order, so the position of a
   * residue's letter in that string picks its icon in selectResidue; Main falls back to the
   * generic background for any letter whose image did not load.
   */
  Icon residue_ramaImageIcon[]; 

  JFrame s2Frame = null; 
  JScrollPane s2scrollPanel = null;
  JPanel s2Panel = null;
  ChartPanel rci_chartPanel = null, ss_chartPanel = null, cap_chartPanel = null;
  JFreeChart rci_chart = null, ss_chart = null, cap_chart = null;
  ChartPanel turn1_chartPanel = null, turn1p_chartPanel = null, turn8_chartPanel = null;
  ChartPanel turn2_chartPanel = null, turn2p_chartPanel = null;
  JFreeChart turn1_chart = null, turn1p_chart = null, turn8_chart = null;
  JFreeChart turn2_chart = null, turn2p_chart = null;
 

  JFrame cs2Frame = null; 
  JLayeredPane cs2Panel = null;
  /**
   * cs2_ref_Button holds one button per row of the 18-row shift window; cs2_db_Button holds ten
   * per row, at index row*10 + hit, so hit k of row 4 sits at 40 + k.
   */
  JButton cs2_ref_Button[], cs2_db_Button[];
  JLabel  cs2ValueLabels[];

  JFrame seqFrame = null;
  JPanel seqButtonPanel = null;
  /**
   * Indexed by residue ID minus pred.firstResID; every method that maps an ID to its button
   * subtracts that same offset.
   */
  JButton seqButton[];
  ButtonGroup    seqButtonGroup   = null;

  JPanel mainPanel = null, ramaButtonPanel = null;

  ButtonGroup classButtonGroup = null;
  JButton 
     ambiguousButton = null, badButton = null, dynamicButton = null,
     goodButton = null, noneButton = null, prevButton = null, nextButton = null,
     exitButton = null;  

  JLayeredPane ramaPanel = null;  // instead of DestopPane  
  /**
   * The ten markers on the plot; a marker's index equals the index of its hit in the current
   * residue's pred_full lists and is also its action command.
   */
  JButton best10Button[], refPDBButton = null; 

  /**
   * ramaBackgroud carries the background icon, the rama_cross_* lines mark the zero angles, and
   * the pred_cross_* lines are moved by selectResidue to cross at the predicted average.
   */
  JLabel ramaBackgroud = null, phiLabel = null, psiLabel = null, rama_cross_h = null, rama_cross_v = null,
     pred_cross_h = null, pred_cross_v = null;  

  /**
   * Resized by selectResidue to a box of ± one spread around the average angle pair.
   */
  DrawEllipseComponent ellipse = null;

  /**
   * Show the Q_A, Q_B and Q_P values that selectResidue reads from pred_abp for the current
   * residue.
   */
  JLabel QA_Label = null, QB_Label = null, QP_Label = null;   
 
  /**
   * File names used when isfInBrowser is false; init reads either these or the URL fields below,
   * never a mix.
   */
  String   pred_Name;
  String   pred_fullName, pred_abpName, pred_ssName;
  String   inCS2_Name;
 
  String refPDB_Name;
  String AAOneLetterNameList;
  String currentPath = ".";

  URL      pred_url, pred_full_url, pred_abp_url, pred_ss_url; 
  URL      inCS2_url, refPDB_url;

  /**
   * The five tables: pred holds one summary row per residue (PHI, PSI, DPHI, DPSI, COUNT, CLASS,
   * S2 as used here), pred_full the per-hit rows, pred_abp the Q_A/Q_B/Q_P columns, pred_ss the
   * structure and turn columns, and inCS2 the per-atom shifts.
   */
  GDBreader  pred, pred_full, pred_abp, pred_ss, inCS2;
  PDBreader refPDB;

  // variables
  int currentResID;
  boolean pred_modified;
  /**
   * Each show_* flag mirrors one window's visibility and its check menu item. show_micsPanels is
   * set by initRCI_Plot and tells whether the five turn charts exist; every use of those charts is
   * guarded by it.
   */
  boolean show_2ndCSFrame, show_seqFrame, show_rciSSFrame, show_viewerFrame, show_micsPanels;  
  /**
   * isfInBrowser true makes init load from the URL fields; the applet parameters and the URL menu
   * set it, and the file menu clears it.
   */
  boolean isApplet, isfInBrowser, isFileLoaded;
  /**
   * Copied from pred.r1 and pred.rN by initSequence_Plot; maxResID sizes the per-residue arrays
   * and bounds the residue IDs accepted from chart clicks.
   */
  int minResID, maxResID;

  /**
   * Indexed directly by residue ID and sized maxResID+1 in initRCI_Plot, so slots for IDs that no
   * table row supplies stay null and appear as the text "null" in chart titles.
   */
  String S2[],  Q_H[], Q_E[], Q_L[], Q_NC[], Q_CC[], Q_T1[], Q_T2[], Q_T1p[], Q_T2p[], Q_T8[];
  
  /**
   * Eighteen shift rows come from these six atoms times the three neighbours i-1, i and i+1.
   */
  String atomList[] = {"HN", "N", "C", "CA", "CB", "HA"};
  /**
   * Parallel to atomList: entry i is the half-width of row group i's axis, so a shift of
   * ±shiftAxisRange[i] reaches the end of the 300-pixel line and larger shifts are clamped there.
   */
  double shiftAxisRange[] = {4.0, 11.301, 4.435, 4.660, 6.317, 1.047};

  /**
   * Row height and axis length of the shift window; the zero tick of each row sits at x = 50 +
   * line_width/2 = 200.
   */
  int grid_height = 22;
  int line_width = 300;
  /**
   * Colour of the "Dyn" class in the sequence buttons and the class button.
   */
  Color light_blue = new Color( 135,206,250 );

  //Maininstance       
  JFrame  mainWin = new JFrame("Rama Window");

  /**
   * Delegates with an empty argument list, so no table names are set before Main runs.
   */
  public ramaMain() {
    this(new String[] {});
  }

  /**
   * Stand-alone constructor; parseArguments may end the process, so the instance count is only
   * raised for runs that continue.
   */
  public ramaMain(String[] args) {
    parseArguments(args);
    isApplet = false;
    instanceCount++;
  }


  /**
   * Applet constructor; no arguments are parsed here, because Main reads the table locations from
   * the applet parameters.
   */
  public ramaMain( JApplet plet, boolean isFlat ) {
    theApplet = plet;
    isAppletFlat = isFlat;
    isApplet = true;
    instanceCount++;
  }


  /**
   * Disposes every window this instance may have opened; the null checks cover windows that were
   * never built. The VM is ended only when no other instance is left and no applet is attached, so
   * an applet instance never calls System.exit.
   */
  public void shutdown() {
    if (mainWin != null) 
      mainWin.dispose();  
    if (seqFrame != null) 
      seqFrame.dispose();  
    if (s2Frame != null) 
      s2Frame.dispose();  
    if (cs2Frame != null) 
      cs2Frame.dispose();  
    if (gdbViewer != null) 
      gdbViewer.dispose();  
    
    instanceCount--;
    if (instanceCount <= 0 && theApplet == null) {
      // A denied exit throws a SecurityException; catching Throwable lets shutdown return normally
      // in that case.
      try { System.exit(0); } catch (Throwable t) {}
    }
  }

  /**
   * Builds the interface in a fixed order: look and feel, content pane, applet parameters, icons,
   * initComponents, adding mainPanel, initMenu, initRama_Plot and last init. The order matters:
   * initComponents colours contentPane, initRama_Plot places components that initComponents
   * creates, and init enables menu items and clicks sequence buttons.
   */
  public void Main() {

    isfInBrowser = false;
    isFileLoaded = false;

    try {
      // The cross-platform look and feel is used; a failure is only printed and the default look
      // stays.
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    } catch (Exception e) { e.printStackTrace(); }

    refPDB_url = null;
    // A flat applet draws into its own content pane; every other case uses mainWin at 500 by 530
    // pixels, fixed in size.
    if (  theApplet != null && isAppletFlat ) {

      theApplet.setSize(500, 530);
      contentPane = theApplet.getContentPane();

    } else {

      mainWin.setSize(500, 530);
      mainWin.setVisible(true);
      mainWin.setResizable(false);
      contentPane = mainWin.getContentPane();

      try { 
        // The generic background comes from the classpath; a missing resource is printed and the
        // icon stays null.
        ramaImageIcon = new ImageIcon(getClass().getResource("/rama/images/rama.gif"));
      } catch (Exception e) { System.out.println(e.getMessage()); }
      
    }

    // Each applet parameter is resolved against the page's document base and only fills its own
    // field, so any subset may be given.
    if (theApplet != null) {
    // use Applet parameters to retrieve URLName if necessary.
      try {
        // An image parameter also switches loading to URLs, since a page that supplies its own
        // image is taken to be served from the browser.
        String inputParam = theApplet.getParameter("ramaImage");
        if (inputParam != null) {
          ramaImageIcon = new ImageIcon (new URL(theApplet.getDocumentBase(), inputParam));
          isfInBrowser = true;
        } else ramaImageIcon = new ImageIcon(getClass().getResource("/rama/images/rama.gif"));

        // if valid pred is passed in as an parameter.
        inputParam = theApplet.getParameter("pred");
        // Only this parameter, ramaImage and sourceBase set isfInBrowser; the others merely fill
        // the URL fields.
        if (inputParam != null) {
          isfInBrowser = true;
          pred_url = new URL(theApplet.getDocumentBase(), inputParam);
          pred_Name = pred_url.getFile();
        }

        inputParam = theApplet.getParameter("predAll");
        if (inputParam != null) {
          pred_full_url = new URL(theApplet.getDocumentBase(), inputParam);
          pred_fullName = pred_full_url.getFile();
        }
        inputParam = theApplet.getParameter("predABP");
        if (inputParam != null) {
          pred_abp_url = new URL(theApplet.getDocumentBase(), inputParam);
          pred_abpName = pred_abp_url.getFile();
        }
        inputParam = theApplet.getParameter("predSS");
        if (inputParam != null) {
          pred_ss_url = new URL(theApplet.getDocumentBase(), inputParam);
          pred_ssName = pred_ss_url.getFile();
        }
        inputParam = theApplet.getParameter("AdjustCS");
        if (inputParam != null) {
          inCS2_url = new URL(theApplet.getDocumentBase(), inputParam);
          inCS2_Name = inCS2_url.getFile();
        }
        inputParam = theApplet.getParameter("pdb");
        if (inputParam != null) {
          refPDB_url = new URL(theApplet.getDocumentBase(), inputParam);
          refPDB_Name = refPDB_url.getFile();
        }

        // a more convenient way to set all prediction files: sourceBase
        inputParam = theApplet.getParameter("sourceBase");
        // sourceBase fixes all five table names under one folder and overrides any per-table
        // parameter read above; pdb is left as it was. For example, a value "out" gives document
        // base + "out/pred.tab", "out/predAll.tab", "out/predABP.tab", "out/predSS.tab" and
        // "out/predAdjCS.tab".
        if (inputParam != null) {
          isfInBrowser = true;
          URL rootName = new URL(theApplet.getDocumentBase(), inputParam );
          pred_url = new URL( rootName.toString()+"/pred.tab"); 
          pred_full_url = new URL(rootName.toString()+"/predAll.tab");
          pred_abp_url = new URL(rootName.toString()+"/predABP.tab");
          pred_ss_url = new URL(rootName.toString()+"/predSS.tab");
          inCS2_url = new URL(rootName.toString()+"/predAdjCS.tab");
        }

      } catch (Exception e) { System.out.println(e.getMessage()); }

      // Lays out the applet after its parameters were read, before the components are added.
      theApplet.validate();

    }

    // The sequence, chart and shift windows start shown when their tables load; the table viewer
    // starts hidden.
    pred_modified = false;
    show_2ndCSFrame = true;
    show_seqFrame = true;
    show_rciSSFrame = true; 
    show_viewerFrame = false;

    // Twenty slots, one per letter of AAOneLetterNameList; a letter's image name is that letter
    // plus ".gif".
    residue_ramaImageIcon = new Icon[20];
    AAOneLetterNameList = "ACDEFGHIKLMNPQRSTVWY";
    for(int i = 0; i < AAOneLetterNameList.length(); i++) {
      try {
        residue_ramaImageIcon[i] = new ImageIcon(getClass().getResource("/rama/images/"+AAOneLetterNameList.charAt(i)+".gif"));
      } catch (Exception e) { System.out.println(e.getMessage()); }
      // A slot left null by a failed load gets the generic background, so selectResidue always
      // finds an icon for a listed letter.
      try {  if ( residue_ramaImageIcon[i] == null) {
             residue_ramaImageIcon[i] = new ImageIcon(getClass().getResource("/rama/images/rama.gif"));
             }
      } catch (Exception e) { System.out.println(e.getMessage()); }
      
    }

    // Creates mainPanel and every other component; it reads contentPane, which must already be
    // assigned above.
    initComponents();

    contentPane.setSize(500, 480);  
    contentPane.add(mainPanel, BorderLayout.CENTER);

    // Must come before init, which enables or disables SeqMenu, rcissMenu and secCSMenu.
    initMenu();

    // Places the background, zero lines, labels and markers that selectResidue later moves.
    initRama_Plot();

    // Loads the tables and selects the starting residue, which fills every window for the first
    // time.
    init();

   } // main program


   /**
    * Scans the options; arguments that do not start with "-" are skipped, which is how an option's
    * value gets passed over. -help and any unknown option print their text and end the process
    * with exit code 0.
    */
   void parseArguments(String[] args) {

     String arg, rootName;

     for (int i = 0; i < args.length; i++) {

      arg = args[i];
      if (arg.startsWith("-")) {

         if      (arg.equals("-in") || arg.equals("-sum")) {
           // Rejected when "-in" is the last argument or when the next argument contains no
           // ".tab".
           if ( i == args.length - 1 || args[i + 1].lastIndexOf(".tab") == -1) 
             System.out.println("No valid prediction file provided !");
           else {
             // The value after "-in" is not skipped; on the next pass it does not start with "-",
             // so it is ignored. Companion names come from the text before the last ".tab", which
             // the name must contain. For example, "run/pred.tab" gives "run/predAll.tab",
             // "run/predABP.tab", "run/predSS.tab" and "run/predAdjCS.tab".
             pred_Name = args[i + 1];

             rootName = pred_Name.substring(0,pred_Name.lastIndexOf(".tab"));
             pred_fullName = rootName+"All.tab";
             pred_abpName  = rootName+"ABP.tab";
             pred_ssName = rootName+"SS.tab";
             inCS2_Name = rootName+"AdjCS.tab";

             File fFull = new File(pred_fullName);
             File fABP  = new File(pred_abpName);
             File fSS   = new File(pred_ssName);
             File finCS2 = new File(inCS2_Name); 

             String s = "";
             s += (fFull.exists() ? "" : fFull+" \n      ");
             s += (fABP.exists()  ? "" : pred_abpName+" \n      ");
             s += (fSS.exists()   ? "" : pred_ssName+" \n      ");
             s += (finCS2.exists() ? ""  : inCS2_Name+" \n");

             // Each missing companion adds its name and a line break to s, so any missing file
             // makes s longer than one character; all five names are then cleared, leaving nothing
             // named for init to load.
             if ( s.length() > 1) {

               System.out.println("Files "+s+" cannot be opened!");

               pred_Name = null;
               inCS2_Name = null;
               pred_ssName = null;
               pred_abpName = null; 
               pred_fullName = null;

             }

           }
         }

         else if (arg.equals("-ref") || arg.equals("-pdb")) {
           // When the file exists it is read here, and init reads it once more from refPDB_Name
           // and replaces this reader.
           if ( i == args.length - 1) { 
             System.out.println("No valid reference PDB file provided !");
           } else {
             refPDB_Name = args[i+1];  
             File fRef = new File(refPDB_Name);
             if (!fRef.exists()) {
               System.out.println("PDB file "+refPDB_Name+" cannot be opened!");
               refPDB_Name = null;
             } else  refPDB = new PDBreader(refPDB_Name);
           }
         }

         else if (arg.equals("-help")  || arg.equals("-h")) {
           // Prints the usage text and ends the process, so options after -help are never read.
           System.out.println("*----------------------------------------------------------------*");
           System.out.println(" This is the jRAMA+ program for display TALOS+/MICS predicted protein ");
           System.out.println(" backbone torsion angles and structural motifs ");
           System.out.println("");
           System.out.println(" Version: "+version_info+" | Build: "+build_info);
           System.out.println("");
           System.out.println(" For more information, see:");
           System.out.println("   http://nmr-lab.example/software/TALOS+");
           System.out.println("   http://nmr-lab.example/software/MICS");
           System.out.println("");
           System.out.println(" Reference:");
           System.out.println("   [TALOS+]");
           System.out.println("   J. Doe, R. Roe, M. Moe, and K. Kay:");
           System.out.println("   TALOS plus: A hybrid method for predicting protein torsion angles ");
           System.out.println("   from NMR chemical shifts");
           System.out.println("   J. Biomol. NMR 44, 213-223 (2009).");
           System.out.println("   [MICS]");
           System.out.println("   J. Doe, and K. Kay:");
           System.out.println("   Identification of helix capping motifs and beta-turns from ");
           System.out.println("   NMR chemical shifts");
           System.out.println("   J. Biomol. NMR, 52, 211-232(2012)");
           System.out.println("*----------------------------------------------------------------*");
           System.out.println("");
           System.out.println(" Option:");
           System.out.println("");
           System.out.println("   -in       inName  [pred.tab]       TALOS+ Prediction Summary Table");
           System.out.println("   -ref      refName                  Reference PDB Structure Input");
           System.out.println("");
           System.out.println(" Example:");
           System.out.println("");
           System.out.println("   jrama+ -in pred.tab");
           System.out.println("     (used with installed TALOS+ package)\n");
           System.out.println("   OR\n");
           System.out.println("   jrama+ -in pred.tab -ref ref.pdb");
           System.out.println("     (used with installed TALOS+ package with a reference PDB)\n");
           System.out.println("   OR\n");
           System.out.println("   java -jar rama.jar -in pred.tab");
           System.out.println("     (used separately from TALOS+ package)");

           System.exit(0);
         }

         else { System.out.println("Invalid option: "+arg); System.exit(0); }
      }

    }

  }


  /**
   * Rebuilds all five readers from either the names or the URLs, picks the starting residue and
   * builds the sequence, chart and shift windows. The file and URL menus call it again after
   * emptying the old panels, so everything it builds is built anew each time.
   */
  public void init() {

     if (!isfInBrowser) {
       pred = new GDBreader(pred_Name);
       pred_full = new GDBreader(pred_fullName);
       pred_abp = new GDBreader(pred_abpName);
       pred_ss  = new GDBreader(pred_ssName);
       inCS2 = new GDBreader(inCS2_Name);
       if (refPDB_Name != null) 
         refPDB = new PDBreader(refPDB_Name);
       else refPDB = null;
     } else {
       pred = new GDBreader(pred_url);
       pred_full = new GDBreader(pred_full_url);
       pred_abp = new GDBreader(pred_abp_url);
       pred_ss  = new GDBreader(pred_ss_url);
       inCS2 = new GDBreader(inCS2_url);
       if (refPDB_url != null)  
         refPDB = new PDBreader(refPDB_url);
       else refPDB = null;
     }
 
     // Everything below needs a loaded summary table; without one the three window menu items are
     // disabled.
     if ( pred != null && !pred.isNull() ) {

       // The start is the first row whose CLASS is not "None". For example, classes None, None,
       // Good for residues 1 to 3 start at residue 3; if every row is "None", currentResID keeps
       // its earlier value.
       String ResID[] = pred.getAllEntries("RESID");
       String CLASS[] = pred.getAllEntries("CLASS");

       for(int i = 0; i < ResID.length; i++ ) {
         if ( CLASS[i].compareTo("None") != 0 ) {
           currentResID = Integer.parseInt(ResID[i]);
           break;
         }
       }

       // initSequence_Plot runs first because initRCI_Plot needs the maxResID it sets and places
       // its frame under seqFrame.
       SeqMenu.setEnabled(true);
       initSequence_Plot();

       if (pred_ss != null && !pred_ss.isNull() ) {  
         rcissMenu.setEnabled(true);
         initRCI_Plot();
       } else rcissMenu.setEnabled(false); 

       // The shift window is built only when the hit table loaded, and init_2ndCS_Plot checks
       // inCS2 itself.
       if (pred_full != null && !pred_full.isNull() ) {
         secCSMenu.setEnabled(true);
         init_2ndCS_Plot();  
       } else secCSMenu.setEnabled(false);  

       // currentResID is set to -1 so seqButtonListener sees a different ID and calls
       // selectResidue; since -1 is not above zero, selectResidue also leaves the colours of any
       // earlier selected button alone.
       int startingResID = currentResID;
       currentResID = -1;
       seqButton[startingResID - pred.firstResID].doClick();

     } else {

       // With no summary table the three window menu items stay off, so their windows cannot be
       // opened.
       SeqMenu.setEnabled(false);
       rcissMenu.setEnabled(false);
       secCSMenu.setEnabled(false);   
     }

     // Stand-alone runs and non-flat applets use mainWin. Closing it ends this instance through
     // shutdown, in this class's windowClosing. A reopen calls init again and finds this listener
     // already on mainWin, beside Swing's own, so it adds no second one.
     if ( (theApplet == null || !isAppletFlat) && !Arrays.asList(mainWin.getWindowListeners()).contains(this) ) 
        mainWin.addWindowListener(this);

  }

  /**
   * Toggles one hit between used (W "1.000") and unused (W "0.000") and recomputes the residue's
   * summary angles from the used hits. The action command is the hit's index in the residue's
   * pred_full lists; both the plot markers and the shift-window hit buttons carry it, so a click
   * in either window lands here.
   */
  class best10ButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {

      int num = Integer.parseInt(evt.getActionCommand());

      pred_modified = true;   

      String[] Phi = pred_full.getEntries("RESID", Integer.toString(currentResID), "PHI");
      String[] Psi = pred_full.getEntries("RESID", Integer.toString(currentResID), "PSI");
      String[] W = pred_full.getEntries("RESID", Integer.toString(currentResID), "W");
      String[] INDEX = pred_full.getEntries("RESID", Integer.toString(currentResID), "INDEX");
      // Only the exact text "0.000" counts as unused; any other W text is switched to "0.000". The
      // local copy is rewritten as "1" or "0" so the counts below see the new state without
      // reading pred_full again.
      if ( W[num].compareTo("0.000") == 0) { 
        pred_full.setEntry("INDEX", INDEX[num], "W", "1.000");
        W[num] = "1";
      } else { 
        pred_full.setEntry("INDEX", INDEX[num], "W", "0.000");
        W[num] = "0";
       }

      // Counts the used hits first so the angle arrays can be sized exactly.
      int good_cnt=0;
      for(int i = 0; i< Phi.length; i++ ) {
        if ( Float.parseFloat(W[i]) == 1.0f) good_cnt++;
      }

      float[] phi_vec = new float[good_cnt];
      float[] psi_vec = new float[good_cnt];

      float _w;
      int cnt = 0;
      for(int i = 0; i< Phi.length; i++ ) {
        _w = Float.parseFloat(W[i]);            
        if (_w == 1.0f) { 
          phi_vec[cnt] = Float.parseFloat(Phi[i]);
          psi_vec[cnt++] = Float.parseFloat(Psi[i]);
        }    
      }

      // Mean and spread are circular; with no used hits both come back as 9999, and with one used
      // hit the mean is that angle and the spread 9999.
      float avgPhi = getAvgAngle(phi_vec);
      float avgPsi = getAvgAngle(psi_vec);  
      float devPhi = getSTDAngle(phi_vec);
      float devPsi = getSTDAngle(psi_vec);

      // Writes the new mean, spread and used-hit count into the residue's summary row as text,
      // where selectResidue reads them back.
      pred.setEntry("RESID", ""+currentResID, "PHI", ""+avgPhi);
      pred.setEntry("RESID", ""+currentResID, "PSI", ""+avgPsi);
      pred.setEntry("RESID", ""+currentResID, "DPHI", ""+devPhi);
      pred.setEntry("RESID", ""+currentResID, "DPSI", ""+devPsi);
      pred.setEntry("RESID", ""+currentResID, "COUNT", ""+good_cnt);

      // Both edited tables are refreshed in the viewer when it is open.
      if (gdbViewer != null) {
       gdbViewer.updateGDB(pred);
       gdbViewer.updateGDB(pred_full);
      }       

      // Redraws markers, labels and the ellipse from the values just written.
      selectResidue(currentResID);
   
    }
  }

  /**
   * Highlights the hovered hit in both windows at once: its plot marker and its button in each of
   * the 18 shift rows; for a reference button (command -1) it highlights the reference marker and
   * every reference row instead. The reference buttons get "-1" from their text, since a JButton
   * falls back to its text when no action command is set.
   */
  class best10ButtonMouseListener implements MouseListener {
     public void mouseEntered(MouseEvent e) {

        JButton onButton = (JButton)e.getSource(); 
        int onIndex = Integer.parseInt(onButton.getActionCommand());  

        Color currentColor = null; 

        // The marker turns white and keeps its old colour as a border, so used and unused hits
        // stay distinguishable while hovered.
        if ( onIndex != -1 ) {
          currentColor = best10Button[onIndex].getBackground();
          best10Button[onIndex].setBackground(Color.white);
          best10Button[onIndex].setForeground(best10Button[onIndex].getBackground());
          best10Button[onIndex].setBorder(BorderFactory.createLineBorder(currentColor));
        }

        if ( show_2ndCSFrame ) {

          // The value labels show the hovered item's tooltip text, which is its clamped shift, so
          // a whole column of values appears at once.
          for(int k = 0; k < 18; k++ ) {

            if ( onIndex == -1 ) { // mouse on the reference PDB marker
              cs2_ref_Button[k].setBackground(Color.white);
              cs2_ref_Button[k].setForeground(Color.white);
              cs2_ref_Button[k].setBorder(BorderFactory.createLineBorder(Color.blue));
              refPDBButton.setBackground(Color.white);
              refPDBButton.setForeground(Color.white);
              refPDBButton.setBorder(BorderFactory.createLineBorder(Color.blue));
              if ( cs2_ref_Button[k].isVisible() ) 
                cs2ValueLabels[k].setText(cs2_ref_Button[k].getToolTipText());
            } else {

              // Row k's button for hit onIndex sits at k*10 + onIndex; for example row 5, hit 2 is
              // button 52. A hidden button means no shift for that row, so its label is cleared.
              cs2_db_Button[k*10+onIndex].setBackground(Color.white);
              cs2_db_Button[k*10+onIndex].setForeground(cs2_db_Button[k*10+onIndex].getBackground());
              cs2_db_Button[k*10+onIndex].setBorder(BorderFactory.createLineBorder(currentColor));
              if ( cs2_db_Button[k*10+onIndex].isVisible() ) 
                cs2ValueLabels[k].setText(cs2_db_Button[k*10+onIndex].getToolTipText()); 
              else cs2ValueLabels[k].setText("");
            }

          }

        }
     }    
     /**
      * Restores the colours from the hit's current W value, green for used and red for unused, and
      * clears the value labels.
      */
     public void mouseExited(MouseEvent e) {

         JButton onButton = (JButton)e.getSource(); 
         int onIndex = Integer.parseInt(onButton.getActionCommand());   
         String[] db_entries_W = pred_full.getEntries("RESID", ""+currentResID, "W");

         if ( onIndex != -1) {
           if ( db_entries_W[onIndex].compareTo("1.000") == 0 ) 
             best10Button[onIndex].setBackground(Color.green);
           else best10Button[onIndex].setBackground(Color.red);
           best10Button[onIndex].setForeground(best10Button[onIndex].getBackground());
           best10Button[onIndex].setBorder(BorderFactory.createLineBorder(Color.white));
         }

        if (show_2ndCSFrame) {

          for(int k = 0; k < 18; k++ ) {

            if ( onIndex == -1) { // mouse on the reference PDB marker

              cs2_ref_Button[k].setBackground(Color.blue);
              cs2_ref_Button[k].setForeground(Color.blue);
              cs2_ref_Button[k].setBorder(BorderFactory.createLineBorder(Color.gray));
              refPDBButton.setBackground(Color.blue);
              refPDBButton.setForeground(Color.blue);
              refPDBButton.setBorder(BorderFactory.createLineBorder(Color.gray));       
              cs2ValueLabels[k].setText("");
         
            } else { 

              if ( db_entries_W[onIndex].compareTo("1.000") == 0 ) 
                cs2_db_Button[k*10+onIndex].setBackground(Color.green);
              else cs2_db_Button[k*10+onIndex].setBackground(Color.red);

              cs2_db_Button[k*10+onIndex].setForeground(cs2_db_Button[k*10+onIndex].getBackground());
              cs2_db_Button[k*10+onIndex].setBorder(BorderFactory.createLineBorder(Color.gray));
              cs2ValueLabels[k].setText("");

            }

          }

        }

      }
     public void mouseReleased(MouseEvent e) {  }
     public void mousePressed(MouseEvent e) {  }
     public void mouseClicked(MouseEvent e) {  }
  } 

  /**
   * The action command is the residue ID; a click on the current residue does nothing, so the
   * class buttons' doClick on the current button does not redraw.
   */
  class seqButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      int resID = Integer.parseInt(evt.getActionCommand());
      if ( resID != currentResID) {
        selectResidue(resID);
      }
    }
  } 
 
  /**
   * A click selects the residue under the mouse; a move sets the crosshair and rewrites the titles
   * to compare the current residue with the one under the cursor.
   */
  class rciChartMouseListener implements ChartMouseListener {

    public void chartMouseClicked(ChartMouseEvent e) {

      // The mouse position is turned into Java2D space and then into a domain value, which is
      // rounded to the nearest residue ID, so 42.6 becomes 43.
      int i = e.getTrigger().getX();
      int j = e.getTrigger().getY();

      XYPlot plot = (XYPlot)rci_chart.getPlot();
      Point2D p = rci_chartPanel.translateScreenToJava2D(new Point(i, j));

      ChartRenderingInfo info = rci_chartPanel.getChartRenderingInfo();
  
      Rectangle2D dataArea = info.getPlotInfo().getDataArea();
      NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
      RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();

      double chartX = domainAxis.java2DToValue(p.getX(), dataArea, domainAxisEdge);

      int cursor_resID = (int)Math.round(chartX);

      // The chosen residue is reached through its sequence button, so a chart click follows the
      // same path as a click in the sequence window.
      if (cursor_resID >= pred.firstResID && cursor_resID < maxResID) {
        seqButton[cursor_resID - pred.firstResID].doClick();  
      }    
    }

    public void chartMouseMoved(ChartMouseEvent e) {
      int i = e.getTrigger().getX();
      int j = e.getTrigger().getY();

      XYPlot plot = (XYPlot)rci_chart.getPlot();
      Point2D p = rci_chartPanel.translateScreenToJava2D(new Point(i, j));

      ChartRenderingInfo info = rci_chartPanel.getChartRenderingInfo();
  
      Rectangle2D dataArea = info.getPlotInfo().getDataArea();
      NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
      RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
      NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis(); 
      RectangleEdge range_AxisEdge = plot.getRangeAxisEdge();

      double chartX = domainAxis.java2DToValue(p.getX(), dataArea, domainAxisEdge);
      double chartY = rangeAxis.java2DToValue(p.getY(), dataArea, range_AxisEdge);     

      int cursor_resID = (int)Math.round(chartX);

      // The domain crosshair is copied to the structure chart so both charts mark the same
      // residue.
      if (cursor_resID > pred.firstResID  && cursor_resID < maxResID) {

        plot.setDomainCrosshairValue(chartX);
        plot.setRangeCrosshairValue(chartY);

        plot = (XYPlot)ss_chart.getPlot();
        plot.setDomainCrosshairValue(chartX);

        // residList is indexed by ID minus firstResID while the value arrays are indexed by ID
        // itself.
        rci_chart.setTitle("Predicted RCI S2 value [" + 
          currentResID + " " + pred.residList[currentResID-pred.firstResID]
          + ": " + S2[currentResID] + "][" + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
          + ": " + S2[cursor_resID]+ "]");
        ss_chart.setTitle("Predicted Secondary Structure [" + 
          currentResID + " " + pred.residList[currentResID-pred.firstResID]
          + ": " + Q_H[currentResID] + "|" + Q_E[currentResID] + "|" + Q_L[currentResID]  + "]["
          + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
          + ": " + Q_H[cursor_resID] + "|" + Q_E[cursor_resID] + "|" + Q_L[cursor_resID] + "]");

        // The turn charts exist only when show_micsPanels is true.
        if (show_micsPanels) {

          turn1_chart.setTitle("MICS Predicted Beta-turn I (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T1[currentResID] + "][" + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T1[cursor_resID] + "]");
          turn2_chart.setTitle("MICS Predicted Beta-turn II (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T2[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T2[cursor_resID] + "]");
          turn1p_chart.setTitle("MICS Predicted Beta-turn I' (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T1p[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T1p[cursor_resID] + "]");
          turn2p_chart.setTitle("MICS Predicted Beta-turn II' (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T2p[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T2p[cursor_resID] + "]");
          turn8_chart.setTitle("MICS Predicted Beta-turn VIII (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T8[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T8[cursor_resID] + "]");

        }
 
      }
      
    }
  }

  /**
   * Same mapping as the S2 chart listener, taken from the structure chart, with its domain
   * crosshair copied to the S2 chart.
   */
  class ssChartMouseListener implements ChartMouseListener {
    public void chartMouseClicked(ChartMouseEvent e) {

      int i = e.getTrigger().getX();
      int j = e.getTrigger().getY();

      XYPlot plot = (XYPlot)ss_chart.getPlot();
      Point2D p = ss_chartPanel.translateScreenToJava2D(new Point(i, j));

      ChartRenderingInfo info = ss_chartPanel.getChartRenderingInfo();
  
      Rectangle2D dataArea = info.getPlotInfo().getDataArea();
      NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
      RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();

      double chartX = domainAxis.java2DToValue(p.getX(), dataArea, domainAxisEdge);

      int cursor_resID = (int)Math.round(chartX);

      if (cursor_resID >= pred.firstResID && cursor_resID < maxResID) {
        seqButton[cursor_resID - pred.firstResID].doClick();  
      }

    }

    public void chartMouseMoved(ChartMouseEvent e) {
      int i = e.getTrigger().getX();
      int j = e.getTrigger().getY();

      XYPlot plot = (XYPlot)ss_chart.getPlot();
      Point2D p = ss_chartPanel.translateScreenToJava2D(new Point(i, j));

      ChartRenderingInfo info = ss_chartPanel.getChartRenderingInfo();
  
      Rectangle2D dataArea = info.getPlotInfo().getDataArea();
      NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
      RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
      NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis(); 
      RectangleEdge range_AxisEdge = plot.getRangeAxisEdge();

      double chartX = domainAxis.java2DToValue(p.getX(), dataArea, domainAxisEdge);
      double chartY = rangeAxis.java2DToValue(p.getY(), dataArea, range_AxisEdge);     

      int cursor_resID = (int)Math.round(chartX);

      if (cursor_resID >= pred.firstResID && cursor_resID < maxResID) {

        plot.setDomainCrosshairValue(chartX);
        plot.setRangeCrosshairValue(chartY);

        plot = (XYPlot)rci_chart.getPlot();
        plot.setDomainCrosshairValue(chartX);

        rci_chart.setTitle("Predicted RCI S2 value [" + 
          currentResID + " " + pred.residList[currentResID-pred.firstResID]
          + ": " + S2[currentResID] + "][" + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
          + ": " + S2[cursor_resID]+ "]");
        ss_chart.setTitle("Predicted Secondary Structure [" + 
          currentResID + " " + pred.residList[currentResID-pred.firstResID]
          + ": " + Q_H[currentResID] + "|" + Q_E[currentResID] + "|" + Q_L[currentResID]  + "]["
          + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
          + ": " + Q_H[cursor_resID] + "|" + Q_E[cursor_resID] + "|" + Q_L[cursor_resID] + "]");

        if (show_micsPanels) {

          turn1_chart.setTitle("MICS Predicted Beta-turn I (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T1[currentResID] + "][" + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T1[cursor_resID] + "]");
          turn2_chart.setTitle("MICS Predicted Beta-turn II (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T2[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T2[cursor_resID] + "]");
          turn1p_chart.setTitle("MICS Predicted Beta-turn I' (@2) [" +
           currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T1p[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T1p[cursor_resID] + "]");
          turn2p_chart.setTitle("MICS Predicted Beta-turn II' (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T2p[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T2p[cursor_resID] + "]");
          turn8_chart.setTitle("MICS Predicted Beta-turn VIII (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T8[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T8[cursor_resID] + "]");

        }

      }
 
    }
  }

  /**
   * One instance is attached to each of the five turn charts.
   */
  class turnChartMouseListener implements ChartMouseListener {
    public void chartMouseClicked(ChartMouseEvent e) {

      int i = e.getTrigger().getX();
      int j = e.getTrigger().getY();

      // Clicks are converted with the structure chart's panel and axis; all charts share the
      // domain range firstResID to maxResID+1.
      XYPlot plot = (XYPlot)ss_chart.getPlot();
      Point2D p = ss_chartPanel.translateScreenToJava2D(new Point(i, j));

      ChartRenderingInfo info = ss_chartPanel.getChartRenderingInfo();
  
      Rectangle2D dataArea = info.getPlotInfo().getDataArea();
      NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
      RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();

      double chartX = domainAxis.java2DToValue(p.getX(), dataArea, domainAxisEdge);

      int cursor_resID = (int)Math.round(chartX);

      if (cursor_resID >= pred.firstResID && cursor_resID < maxResID) {
         seqButton[cursor_resID - pred.firstResID].doClick();  
      }

    }

    public void chartMouseMoved(ChartMouseEvent e) {

      int i = e.getTrigger().getX();
      int j = e.getTrigger().getY();

      // Moves use the plot of the chart that raised the event but the first turn chart's panel for
      // the screen-to-data mapping.
      XYPlot plot = (XYPlot)e.getChart().getPlot(); 

      Point2D p = turn1_chartPanel.translateScreenToJava2D(new Point(i, j));

      ChartRenderingInfo info = turn1_chartPanel.getChartRenderingInfo();
  
      Rectangle2D dataArea = info.getPlotInfo().getDataArea();
      NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
      RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();

      double chartX = domainAxis.java2DToValue(p.getX(), dataArea, domainAxisEdge);

      int cursor_resID = (int)Math.round(chartX);

      if (cursor_resID >= pred.firstResID && cursor_resID < maxResID) {

        // Only the domain crosshairs of the S2 and structure charts are moved; the turn chart's
        // own crosshair is not set.
        plot = (XYPlot)rci_chart.getPlot();
        plot.setDomainCrosshairValue(chartX);

        plot = (XYPlot)ss_chart.getPlot();
        plot.setDomainCrosshairValue(chartX);

        rci_chart.setTitle("Predicted RCI S2 value [" + 
          currentResID + " " + pred.residList[currentResID-pred.firstResID]
          + ": " + S2[currentResID] + "][" + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
          + ": " + S2[cursor_resID]+ "]");
        ss_chart.setTitle("Predicted Secondary Structure [" + 
          currentResID + " " + pred.residList[currentResID-pred.firstResID]
          + ": " + Q_H[currentResID] + "|" + Q_E[currentResID] + "|" + Q_L[currentResID]  + "]["
          + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
          + ": " + Q_H[cursor_resID] + "|" + Q_E[cursor_resID] + "|" + Q_L[cursor_resID] + "]");

        if (show_micsPanels) {

          turn1_chart.setTitle("MICS Predicted Beta-turn I (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T1[currentResID] + "][" + cursor_resID + " "+ pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T1[cursor_resID] + "]");
          turn2_chart.setTitle("MICS Predicted Beta-turn II (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T2[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T2[cursor_resID] + "]");
          turn1p_chart.setTitle("MICS Predicted Beta-turn I' (@2) [" +
           currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T1p[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T1p[cursor_resID] + "]");
          turn2p_chart.setTitle("MICS Predicted Beta-turn II' (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T2p[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T2p[cursor_resID] + "]");
          turn8_chart.setTitle("MICS Predicted Beta-turn VIII (@2) [" +
            currentResID + " " + pred.residList[currentResID-pred.firstResID]
            +  ": " + Q_T8[currentResID] + "][" + cursor_resID +  " "+pred.residList[cursor_resID-pred.firstResID]
            + ": " + Q_T8[cursor_resID] + "]");

        }
 
      }
      
    }
  }




  /**
   * Redraws everything for one residue: background icon, hit markers, reference marker, average
   * labels, crosshair lines and ellipse, Q labels, class and sequence button colours, chart
   * markers and titles, and the shift rows. IDs outside pred.r1 to pred.rN are ignored, and it
   * returns early when either needed reader is missing.
   */
  void selectResidue(int resID) {

    if ( pred == null || pred_full == null ) return;
    if ( resID > pred.rN || resID < pred.r1) return;

    // Markers are 7 pixels wide, so half_width is 3 and each marker is centred on its angle pair.
    int half_width = best10Button[0].getSize().width/2;

    // The residue's one-letter name picks the matching background from residue_ramaImageIcon.
    int resIndex = AAOneLetterNameList.indexOf(pred.residList[resID-pred.firstResID]);
    ramaBackgroud.setIcon(residue_ramaImageIcon[resIndex]); 

    // The hit lists are used in step: index i names the same hit in each list, and that i is also
    // the marker index and the shift-button column.
    String[] Phi = pred_full.getEntries("RESID", Integer.toString(resID), "PHI");
    String[] Psi = pred_full.getEntries("RESID", Integer.toString(resID), "PSI");
    String[] W = pred_full.getEntries("RESID", Integer.toString(resID), "W");
    String[] Source = pred_full.getEntries("RESID", Integer.toString(resID), "SOURCE");
    String[] Rid1 = pred_full.getEntries("RESID", Integer.toString(resID), "RESID_R1");
    String[] Rid2 = pred_full.getEntries("RESID", Integer.toString(resID), "RESID_R2");
    String[] Rid3 = pred_full.getEntries("RESID", Integer.toString(resID), "RESID_R3");
    String[] R1 = pred_full.getEntries("RESID", Integer.toString(resID), "RESNAME_R1");
    String[] R2 = pred_full.getEntries("RESID", Integer.toString(resID), "RESNAME_R2");
    String[] R3 = pred_full.getEntries("RESID", Integer.toString(resID), "RESNAME_R3");
    String[] Dist = pred_full.getEntries("RESID", Integer.toString(resID), "DIST");

    // An unselected sequence button shows its class colour as background; the selected one carries
    // it in its foreground over light grey. Moving the foreground back into the background
    // restores the previous residue's look.
    if ( (currentResID != resID) && (currentResID > 0) ) {
      seqButton[currentResID-pred.firstResID].setBackground(seqButton[currentResID-pred.firstResID].getForeground());
      seqButton[currentResID-pred.firstResID].setForeground(Color.black);
    }

    currentResID = resID;

    // The title is set only when mainWin is showing, which excludes the flat applet case.
    if (mainWin.isVisible()) {

     mainWin.setTitle("TALOS+ results for residue "+pred.residList[currentResID-pred.firstResID] +
      currentResID);

    }

    // One marker is drawn per hit, so at most ten hits fit, one per best10Button. Markers past
    // this residue's hits are hidden, so none stays from the residue shown before.
    for(int i = Phi.length; i < best10Button.length; i++ ) best10Button[i].setVisible(false);
    for(int i = 0; i < Phi.length; i++ ) {

      float _phi = Float.parseFloat(Phi[i]);
      float _psi = Float.parseFloat(Psi[i]);
      float _w = Float.parseFloat(W[i]);

      best10Button[i].setVisible(true);
      // One pixel per degree with the origin at (180, 180) and ψ growing upward; for example φ =
      // -60, ψ = -45 with half_width 3 puts the marker's corner at (117, 222).
      best10Button[i].setLocation(180+ (int)_phi - half_width,
        180 - (int)_psi - half_width);
      // Green marks a used hit and red an unused one, the same rule the hover listener uses to
      // restore colours.
      if ( _w == 1.0) best10Button[i].setBackground(Color.green);
      else best10Button[i].setBackground(Color.red); 
      best10Button[i].setToolTipText("Phi: "+(int)_phi+" Psi: "+(int)_psi
        +" Dist:"+ Dist[i] + " residues:" + Rid1[i] + R1[i] + "-" +
        Rid2[i] + R2[i] + "-" + Rid3[i] + R3[i] + " from " + Source[i]);
 
    } 

    // The reference marker uses model 1 of the structure and the same pixel mapping as the hit
    // markers.
    if (refPDB != null ) {
 
      double _phi = refPDB.getPhi(1, resID);
      double _psi = refPDB.getPsi(1, resID);

      refPDBButton.setVisible(true);
      refPDBButton.setLocation(180+ (int)_phi - half_width,
        180 - (int)_psi - half_width);
      refPDBButton.setToolTipText("Phi: "+(int)_phi+" Psi: "+(int)_psi+" reference "+refPDB.PDBfileName);

    }

    // The labels show these values truncated to whole degrees.
    float avgPhi = Float.parseFloat(pred.getEntry("RESID", Integer.toString(resID), "PHI"));
    float avgPsi = Float.parseFloat(pred.getEntry("RESID", Integer.toString(resID), "PSI"));
    float devPhi = Float.parseFloat(pred.getEntry("RESID", Integer.toString(resID), "DPHI"));
    float devPsi = Float.parseFloat(pred.getEntry("RESID", Integer.toString(resID), "DPSI"));

    phiLabel.setText("<html><body>&#966;: "+(int)avgPhi+"+/-"+(int)devPhi+"</body></html>");
    psiLabel.setText("<html><body>&#968;:<br>"+(int)avgPsi+"+/-"+(int)devPsi+"</body></html>");
    
    // The φ label sits under the grid at the average φ, the ψ label right of it at the average ψ,
    // and the orange lines cross at that average.
    phiLabel.setBounds((int)avgPhi+180, 365, 100, 15);
    psiLabel.setBounds(365, 180 - (int)avgPsi, 100, 30);
    pred_cross_h.setBounds(0, 180 - (int)avgPsi, 361, 1);
    pred_cross_v.setBounds(180+(int)avgPhi, 0, 1, 361);     
 
    // The ellipse's box spans the average ± one spread on each axis; φ = -60 ± 15 and ψ = -45 ± 10
    // give a box at (105, 215) of size 30 by 20.
    ellipse.setBounds(180+(int)avgPhi-(int)devPhi, 180-(int)avgPsi-(int)devPsi, (int)(2*devPhi), (int)(2*devPsi) );

    // Each label shows its value with two decimals and starts orange; a "Good" class may recolour
    // the largest below.
    float QA = Float.parseFloat(pred_abp.getEntry("RESID", Integer.toString(resID), "Q_A"));
    QA_Label.setText(String.format("%4.2f",QA));
    QA_Label.setForeground(Color.orange);
    QA_Label.setToolTipText("ANN possibility to be in this region: "+String.format("%4.2f",QA));

    float QB = Float.parseFloat(pred_abp.getEntry("RESID", Integer.toString(resID), "Q_B"));
    QB_Label.setText(String.format("%4.2f",QB));
    QB_Label.setForeground(Color.orange);
    QB_Label.setToolTipText("ANN possibility to be in this region: "+String.format("%4.2f",QB));

    float QP = Float.parseFloat(pred_abp.getEntry("RESID", Integer.toString(resID), "Q_P"));
    QP_Label.setText(String.format("%4.2f",QP));
    QP_Label.setForeground(Color.orange);
    QP_Label.setToolTipText("ANN possibility to be in this region: "+String.format("%4.2f",QP));
 
    // All class buttons are cleared first so that only the one matching CLASS is coloured.
    goodButton.setBackground(null); 
    ambiguousButton.setBackground(null); 
    badButton.setBackground(null); 
    dynamicButton.setBackground(null); 
    noneButton.setBackground(null); 

    String selected_class = pred.getEntry("RESID", Integer.toString(resID), "CLASS");

    // For "Good" the largest of the three Q values turns green; equal largest values all turn
    // green.
    if (selected_class.compareTo("Good") == 0) {
      goodButton.setSelected(true);
      goodButton.setBackground(Color.green); 
      seqButton[resID-pred.firstResID].setForeground(Color.green);
      if (Math.max(QA,Math.max(QB,QP)) == QA) QA_Label.setForeground(Color.green);
      if (Math.max(QA,Math.max(QB,QP)) == QB) QB_Label.setForeground(Color.green);
      if (Math.max(QA,Math.max(QB,QP)) == QP) QP_Label.setForeground(Color.green);
    } else if (selected_class.compareTo("Warn") == 0) {
      ambiguousButton.setSelected(true);
      ambiguousButton.setBackground(Color.yellow);
      seqButton[resID-pred.firstResID].setForeground(Color.yellow); 
    } else if (selected_class.compareTo("Bad") == 0) {
      badButton.setSelected(true);
      badButton.setBackground(Color.red);
      seqButton[resID-pred.firstResID].setForeground(Color.red);
    } else if (selected_class.compareTo("Dyn") == 0) {
      dynamicButton.setSelected(true);
      dynamicButton.setBackground(light_blue);
      seqButton[resID-pred.firstResID].setForeground(light_blue);
    } else if (selected_class.compareTo("None") == 0) {
      noneButton.setSelected(true);
      noneButton.setBackground(Color.gray);
      seqButton[resID-pred.firstResID].setForeground(Color.gray); 
    }

    // The light grey background marks the selected residue, with its class colour kept in the
    // foreground.
    seqButton[resID-pred.firstResID].setBackground(Color.lightGray);

    // One marker object is shared by every chart; each plot's markers are cleared first so only
    // the current residue's line is drawn.
    if (show_rciSSFrame && pred != null && pred_ss != null ) {

      ValueMarker valuemarker = new ValueMarker(currentResID); 
      valuemarker.setPaint(Color.orange);
      valuemarker.setStroke(new BasicStroke(1.5f));

      XYPlot plot = (XYPlot)rci_chart.getPlot();
      plot.clearDomainMarkers();
      plot.addDomainMarker(valuemarker);

      plot = (XYPlot)ss_chart.getPlot();
      plot.clearDomainMarkers();
      plot.addDomainMarker(valuemarker);

      if (show_micsPanels) {

        plot = (XYPlot)turn1_chart.getPlot();
        plot.clearDomainMarkers();
        plot.addDomainMarker(valuemarker);

        plot = (XYPlot)turn2_chart.getPlot();
        plot.clearDomainMarkers();
        plot.addDomainMarker(valuemarker);

        plot = (XYPlot)turn1p_chart.getPlot();
      plot.clearDomainMarkers();
      plot.addDomainMarker(valuemarker);

        plot = (XYPlot)turn2p_chart.getPlot();
        plot.clearDomainMarkers();
        plot.addDomainMarker(valuemarker);

        plot = (XYPlot)turn8_chart.getPlot();
        plot.clearDomainMarkers();
        plot.addDomainMarker(valuemarker);

      }

      // Titles go back to the current residue alone; the cursor part returns on the next mouse
      // move.
      rci_chart.setTitle("Predicted RCI S2 value [" + 
        currentResID + " " + pred.residList[currentResID-pred.firstResID]
        + ": " + S2[currentResID] + "]");
      ss_chart.setTitle("Predicted Secondary Structure [" + 
        currentResID + " " + pred.residList[currentResID-pred.firstResID]
        + ": " + Q_H[currentResID] + "|" + Q_E[currentResID] + "|" + Q_L[currentResID]  + "]");

    }

    // 2nd shift prediction statistice window
    if (show_2ndCSFrame && inCS2 != null) {

      // Each of the 18 rows shows the shift of residue currentResID+j from inCS2 on the reference
      // button and the hits' shifts from pred_full on the ten hit buttons; row index cnt equals
      // 3*i + (j+1).
      String db_entries[], db_entries_W[];
      double shift;
      int pos, start_zero_pos;
      int button_index, cnt = 0;

      for(int i = 0; i < atomList.length; i++ ) { 
        for(int j= -1; j <= 1; j++) { 

        String shift_str = inCS2.getEntry("RESID", ""+(currentResID+j), "ATOMNAME", atomList[i] ,"SHIFT");

        shift = 0.0; 
        // Zero on each row's axis is at x = 50 + 150 = 200.
        start_zero_pos = 50 + line_width/2; 

        // An empty shift text means inCS2 has no value for that atom, so the reference button is
        // hidden.
        if ( shift_str.length() == 0 ) {

          cs2_ref_Button[cnt].setVisible(false);

        } else {
          shift = Float.parseFloat(shift_str); 
          // Values outside (-99, 99) hide the button; values inside are clamped to the row's range
          // before drawing.
          if ( shift > -99 && shift < 99 ) {
            if ( shift > shiftAxisRange[i] ) shift = shiftAxisRange[i];
            if ( shift < -shiftAxisRange[i] ) shift = -shiftAxisRange[i];
            cs2_ref_Button[cnt].setToolTipText(String.format("%7.3f",shift));
            // Example: range 4.0 and shift 2.0 give 2.0 * 300 / 8.0 = 75, so pos = 200 + 75 - 2 =
            // 273; the -2 centres the 5-pixel button on the value.
            pos = start_zero_pos + (int)(shift * line_width/(shiftAxisRange[i]*2.0)) - 2;
            cs2_ref_Button[cnt].setVisible(true);
            // The "-1" text becomes the button's action command, which the hover listener reads to
            // tell reference buttons from hits.
            cs2_ref_Button[cnt].setText("-1");               
            cs2_ref_Button[cnt].setBounds(pos, grid_height*cnt+8, 5, grid_height-8);
          } else cs2_ref_Button[cnt].setVisible(false);
        }

        // The hit column name is the atom plus "_R" and j+2, so j = -1 reads "CA_R1" for CA and j
        // = 1 reads "CA_R3".
        db_entries = pred_full.getEntries("RESID", ""+currentResID, atomList[i]+"_R"+(j+2));
        db_entries_W = pred_full.getEntries("RESID", ""+currentResID, "W");

        for(int k = 0; k < db_entries.length; k++) {

          button_index = cnt*10+k;

          if ( db_entries_W[k].compareTo("1.000") == 0 )
            cs2_db_Button[button_index].setBackground(Color.green);
          else cs2_db_Button[button_index].setBackground(Color.red);

          shift = Float.parseFloat(db_entries[k]);

          // Shifts above 999 hide the button; it is still placed, at the clamped position.
          if ( shift > 999) 
            cs2_db_Button[button_index].setVisible(false);
          else cs2_db_Button[button_index].setVisible(true);

          if ( shift > shiftAxisRange[i] ) shift = shiftAxisRange[i];
          if ( shift < -shiftAxisRange[i] ) shift = -shiftAxisRange[i];

          pos = start_zero_pos + (int)(shift * line_width/(shiftAxisRange[i]*2.0)) - 2;
          cs2_db_Button[button_index].setBounds(pos, grid_height*cnt+8, 5, grid_height-8);
          // The tooltip holds the clamped shift, which the hover listener copies into the value
          // label.
          cs2_db_Button[button_index].setToolTipText(String.format("%7.3f",shift));

          // Matching the foreground to the background hides any text on the small button.
          cs2_db_Button[button_index].setForeground(cs2_db_Button[button_index].getBackground());
        }
        // Slots beyond this residue's hit count are hidden so nothing from the previous residue
        // remains.
        for(int k = db_entries.length; k < 10; k++) cs2_db_Button[cnt*10+k].setVisible(false);

        cnt++;

        } // j

      } // i 

    } // show secondary CS data

  }
    
  /**
   * Creates all menu items with Ctrl accelerators and their listeners, groups them into File,
   * Display, Tools and Help, and attaches the bar to the applet when it is flat, else to mainWin.
   * The three check items start checked from the show_* flags; init then enables each one by which
   * tables loaded.
   */
  void initMenu() {

    SeqMenu = new JCheckBoxMenuItem("Sequence Window");
    SeqMenu.setSelected(show_seqFrame);
    SeqMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.CTRL_MASK));
    SeqMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            SeqMenuActionPerformed(evt);
            }
        });
 
    rcissMenu = new JCheckBoxMenuItem("S2&SS&MICS Prediction Window");
    rcissMenu.setSelected(show_rciSSFrame);
    rcissMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, ActionEvent.CTRL_MASK));
    rcissMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            rciSSMenuActionPerformed(evt);
            }
        });

    secCSMenu = new JCheckBoxMenuItem("Secondary Shift Window");
    secCSMenu.setSelected(show_2ndCSFrame);
    secCSMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, ActionEvent.CTRL_MASK));
    secCSMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            secCSMenuActionPerformed(evt);
            }
        });

    viewerMenu  = new JMenuItem("Output File Window");
    viewerMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, ActionEvent.CTRL_MASK));
    viewerMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            viewerMenuActionPerformed(evt);
            }
        });


    fileOpenMenu = new JMenuItem("Open Prediction Files...");
    fileOpenMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
    fileOpenMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            fileOpenMenuActionPerformed(evt);
            }
        });

    urlOpenMenu = new JMenuItem("Open Prediction Files (URL)...");
    urlOpenMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
    urlOpenMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            urlOpenMenuActionPerformed(evt);
            }
        });

    refPDBOpenMenu = new JMenuItem("Open Reference Structure...");
    refPDBOpenMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
    refPDBOpenMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            refPDBOpenMenuActionPerformed(evt);
            }
        });

    refPDBurlOpenMenu = new JMenuItem("Open Reference Strucutre (URL)...");
    refPDBurlOpenMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
    refPDBurlOpenMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            refPDBurlOpenMenuActionPerformed(evt);
            }
        });

    quitMenu = new JMenuItem("Quit");
    quitMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
    quitMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            shutdown();
            }
        });


    // Builds restraint text from every residue whose CLASS is "Good": one remark line, then per
    // residue two "assign" blocks, one for φ over C of i-1, N, CA and C of i, and one for ψ over
    // N, CA, C of i and N of i+1. Each block ends with the mean and twice the clamped spread; the
    // text is shown in a new viewer that can save it.
    toXplorToolMenu = new JMenuItem( "Convert to Xplor Angle Restraint" );
    toXplorToolMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
    toXplorToolMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {

          GDBviewer xplorOuputViewer;
          GDBreader temp;
          String[] ResID, Phi, Psi, DPhi, DPsi;  
          int resID;
          float phi, psi, dphi, dpsi;  
          String s;

          if (pred == null ) return;

          temp = new GDBreader();
          // The five columns are read with the same "Good" filter, so index i in each refers to
          // the same residue.
          ResID = pred.getEntries("CLASS", "Good", "RESID"); 
          Phi = pred.getEntries("CLASS", "Good", "PHI"); 
          Psi = pred.getEntries("CLASS", "Good", "PSI"); 
          DPhi = pred.getEntries("CLASS", "Good", "DPHI"); 
          DPsi = pred.getEntries("CLASS", "Good", "DPSI"); 

          s="# REMARK  error margins are set to conservative default values of double the standard deviation observed in TALOS+, capped at a minimum of +/-20 degree."; 

          temp.addtEntryLine(s); 

          for(int i = 0; i < ResID.length; i++ ) {

            resID = Integer.parseInt(ResID[i]);
            phi = Float.parseFloat(Phi[i]);
            psi = Float.parseFloat(Psi[i]);
            dphi = Float.parseFloat(DPhi[i]);
            dpsi = Float.parseFloat(DPsi[i]);

            // The spread is clamped to 10..35 degrees, so the written width lies between 20 and
            // 70; a spread of 6.4 gives 20.0 and one of 41 gives 70.0.
            if ( dphi < 10.0f) dphi = 10.0f;
            if ( dphi > 35.0f) dphi = 35.0f;
            if ( dpsi < 10.0f) dpsi = 10.0f;
            if ( dpsi > 35.0f) dpsi = 35.0f;

            s = String.format("assign (resid %4d and name C    ) (resid %4d and name N    )",
              resID-1, resID);
            temp.addtEntryLine(s);
            s = String.format("       (resid %4d and name CA   ) (resid %4d and name C    )    1.0 %6.1f %6.1f 2",
              resID, resID, phi, 2.0f*dphi); 
            temp.addtEntryLine(s); 

            s = String.format("assign (resid %4d and name N    ) (resid %4d and name CA   )", resID, resID);
            temp.addtEntryLine(s); 

            s = String.format("       (resid %4d and name C    ) (resid %4d and name N    )    1.0 %6.1f %6.1f 2",
              resID, resID+1,  psi, 2.0f*dpsi); 
            temp.addtEntryLine(s);

          }

          // The viewer gets the same loading mode and folder as the main window so its save dialog
          // starts there.
          xplorOuputViewer = new GDBviewer(isfInBrowser);

          xplorOuputViewer.currentPath = currentPath;
          xplorOuputViewer.dialogTitle = "Save as Xplor Angle Restraint";
          xplorOuputViewer.fileDescripton = "Xplor Angle Restraint File (*.tab)";

          xplorOuputViewer.addGDB(temp);

          xplorOuputViewer.init();
          xplorOuputViewer.setSize(610,755);
          xplorOuputViewer.setLocation(0, 0);
          xplorOuputViewer.setVisible(true);
          xplorOuputViewer.setTitle("Angle Restraints for Xplor");

         }
     });

    // Writes two lines per "Good" residue, for φ and ψ, each with lower and upper bounds of mean ∓
    // twice the clamped spread; φ = -60 with spread 12 gives -84.0 and -36.0. The residue name
    // goes through oneLetter2threeLetter, which yields "XXX" for unknown letters.
    toCyanaToolMenu = new JMenuItem( "Convert to Cyana Angle Restraint" );
    toCyanaToolMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
    toCyanaToolMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {

          GDBviewer cyanaOuputViewer;
          GDBreader temp;
          String[] ResID, RName, Phi, Psi, DPhi, DPsi;
          int resID; 
          float phi, psi, dphi, dpsi;  
          String s;

          if (pred == null ) return;
          temp = new GDBreader();
          ResID = pred.getEntries("CLASS", "Good", "RESID"); 
          RName = pred.getEntries("CLASS", "Good", "RESNAME"); 
          Phi = pred.getEntries("CLASS", "Good", "PHI"); 
          Psi = pred.getEntries("CLASS", "Good", "PSI"); 
          DPhi = pred.getEntries("CLASS", "Good", "DPHI"); 
          DPsi = pred.getEntries("CLASS", "Good", "DPSI"); 

          for(int i = 0; i < ResID.length; i++ ) {

            resID = Integer.parseInt(ResID[i]);
            phi = Float.parseFloat(Phi[i]);
            psi = Float.parseFloat(Psi[i]);
            dphi = Float.parseFloat(DPhi[i]);
            dpsi = Float.parseFloat(DPsi[i]);

            if ( dphi < 10.0f) dphi = 10.0f;
            if ( dphi > 35.0f) dphi = 35.0f;
            if ( dpsi < 10.0f) dpsi = 10.0f;
            if ( dpsi > 35.0f) dpsi = 35.0f;

            s = String.format("%4d  %4s  PHI  %8.1f%8.1f", resID, oneLetter2threeLetter(RName[i].toUpperCase()), phi - 2.0*dphi, phi + 2.0*dphi);
            temp.addtEntryLine(s); 
            s = String.format("%4d  %4s  PSI  %8.1f%8.1f", resID, oneLetter2threeLetter(RName[i].toUpperCase()), psi - 2.0*dpsi, psi + 2.0*dpsi);
            temp.addtEntryLine(s);
          }

          cyanaOuputViewer = new GDBviewer(isfInBrowser);

          cyanaOuputViewer.currentPath = currentPath;
          cyanaOuputViewer.dialogTitle = "Save as CYANA Angle Restraint";
          cyanaOuputViewer.fileDescripton = "CYANA Angle Restraint File (*.tab)";

          cyanaOuputViewer.addGDB(temp);

          cyanaOuputViewer.init();
          cyanaOuputViewer.setSize(610,755);
          cyanaOuputViewer.setLocation(0, 0);
          cyanaOuputViewer.setVisible(true);
          cyanaOuputViewer.setTitle("Angle Restraints for CYANA");

         }
     });

    // Shows a message dialog whose content is an array of labels, which JOptionPane stacks one per
    // line.
    aboutMenu = new JMenuItem( "About" );
    aboutMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {

          ArrayList msgs = new ArrayList();
          msgs.add(new JLabel("JRAMA+: A JAVA viwer for TALOS+/MICS predictions from NMR chemical shifts"));
          msgs.add(new JLabel("Version " + version_info));
          msgs.add(new JLabel("Build " + build_info));
          msgs.add(new JLabel(" "));

          msgs.add(new JLabel("Reference:"));
          msgs.add(new JLabel("[TALOS+]"));
          msgs.add(new JLabel("J. Doe, R. Roe, M. Moe, and K. Kay:"));
          msgs.add(new JLabel("TALOS plus: A hybrid method for predicting protein torsion angles from NMR chemical shifts."));
          msgs.add(new JLabel("J. Biomol. NMR 44, 213-223 (2009)."));
          msgs.add(new JLabel("web:    http://nmr-lab.example/software/TALOS+/"));
          msgs.add(new JLabel("server: http://nmr-lab.example/nmrserver/talos/"));

          msgs.add(new JLabel(" "));
          msgs.add(new JLabel("[MICS]"));
          msgs.add(new JLabel("J. Doe, and K. Kay:"));
          msgs.add(new JLabel("Identification of helix capping motifs and beta-turns from NMR chemical shifts "));
          msgs.add(new JLabel("J. Biomol. NMR 52, 211-232 (2012)."));
          msgs.add(new JLabel("web:    http://nmr-lab.example/software/MICS/"));
          msgs.add(new JLabel("server: http://nmr-lab.example/nmrserver/mics/"));


          msgs.add(new JLabel(" "));
          msgs.add(new JLabel("Using Java " + System.getProperty("java.version", "(unknown version)")));
          // Reading java.home may be refused under a security manager; the path label is then left
          // out.
          try {
            msgs.add(new JLabel(System.getProperty("java.home", "(path not found)")));
          } catch (SecurityException ex) {}          

          JOptionPane.showMessageDialog(null,
            msgs.toArray(),
            "About TALOS+",
            JOptionPane.INFORMATION_MESSAGE
            );


          }
     });


    JMenu fileMenu = new JMenu( "File" );
    fileMenu.add( fileOpenMenu );
    fileMenu.add( refPDBOpenMenu );
    fileMenu.add( urlOpenMenu );
    fileMenu.add( refPDBurlOpenMenu );
    fileMenu.add( new JSeparator() );
    fileMenu.add( quitMenu );
 
    JMenu displayMenu = new JMenu( "Display" );
    displayMenu.add( SeqMenu );
    displayMenu.add( rcissMenu );  
    displayMenu.add( secCSMenu );
    displayMenu.add( new JSeparator() );
    displayMenu.add( viewerMenu );

    JMenu toolMenu = new JMenu( "Tools" );
    toolMenu.add( toXplorToolMenu );
    toolMenu.add( toCyanaToolMenu );

    JMenu helpMenu = new JMenu( "Help" );
    helpMenu.add( aboutMenu );  

    theMenuBar = new JMenuBar();
    theMenuBar.add( fileMenu );
    theMenuBar.add( displayMenu );
    theMenuBar.add( toolMenu );
    theMenuBar.add( helpMenu );

    // The bar goes to the applet only in the flat case, matching where Main put the panels.
    if ( theApplet != null && isAppletFlat ) theApplet.setJMenuBar( theMenuBar );
    else mainWin.setJMenuBar( theMenuBar );

  }

  /**
   * Adds each loaded table to a new viewer in a fixed order and shows it only when the summary
   * table loaded; closing the viewer clears show_viewerFrame.
   */
  void initViewer() {

    gdbViewer = new GDBviewer( isfInBrowser );
    gdbViewer.dialogTitle = "Save TALOS+ Prediction File";
    gdbViewer.fileDescripton = "TALOS+ Prediction Files (*.tab)";

    if (pred != null && !pred.isNull()) gdbViewer.addGDB(pred); 
    if (pred_full != null && !pred_full.isNull()) gdbViewer.addGDB(pred_full);
    if (pred_abp != null && !pred_abp.isNull()) gdbViewer.addGDB(pred_abp);
    if (pred_ss != null && !pred_ss.isNull()) gdbViewer.addGDB(pred_ss);
    if (inCS2 != null && !inCS2.isNull()) gdbViewer.addGDB(inCS2);

    gdbViewer.init();
    gdbViewer.setSize(610,755);
    gdbViewer.setLocation(0, 0);
    if (pred != null && !pred.isNull())
      gdbViewer.setVisible(true);
    gdbViewer.setTitle("TALOS+ Prediction Files");

    gdbViewer.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        show_viewerFrame = false;
      }
    });

  }

  /**
   * The flag copies the check state and the chart window follows it.
   */
  private void rciSSMenuActionPerformed(ActionEvent evt){

    if ( rcissMenu.isSelected() ) show_rciSSFrame = true;
    else show_rciSSFrame = false; 

    s2Frame.setVisible(show_rciSSFrame);

  }

  /**
   * The flag copies the check state and the sequence window follows it.
   */
  private void SeqMenuActionPerformed(ActionEvent evt){

    if ( SeqMenu.isSelected() ) show_seqFrame = true;
    else show_seqFrame = false;

    seqFrame.setVisible(show_seqFrame);


  }

  /**
   * Builds the shift window first if no frame exists, then shows or hides it by the check state.
   */
  private void secCSMenuActionPerformed(ActionEvent evt){    
    if (cs2Frame == null) init_2ndCS_Plot();
 
    if ( secCSMenu.isSelected() ) show_2ndCSFrame = true;
    else show_2ndCSFrame = false;

    cs2Frame.setVisible(show_2ndCSFrame);

  }


  /**
   * Needs a loaded summary table; the viewer is built on first use and a click while it is showing
   * changes nothing.
   */
  private void viewerMenuActionPerformed(ActionEvent evt) {

    if ( pred == null || pred.isNull()) return;

    if ( gdbViewer == null ) initViewer(); 
    if ( gdbViewer.isVisible()) return;
    gdbViewer.setVisible(true);

  }

  /**
   * Lets the user pick the summary table, derives the four companion names from its text before
   * the last ".tab", and reloads only when every companion file exists. The chosen folder is kept
   * in currentPath for later choosers and the converter viewers.
   */
  private void fileOpenMenuActionPerformed(ActionEvent evt) {
    JFileChooser chooser  = new JFileChooser();
    String      tabname, rootName, sep, s;

    FileFilter tabFilter = new FileFilter() { 
      public boolean accept( File f ) {
        return (f.getName().toLowerCase().endsWith(".tab") || f.isDirectory());  
      }
      public String getDescription() { return "TALOS+ Prediction Summary Files (*.tab)";  }

    };

    chooser.setDialogTitle( "Open TALOS+ Prediction Summary File" );
    chooser.setCurrentDirectory(new File(currentPath));
    chooser.setFileFilter(tabFilter);
    int r = chooser.showOpenDialog( contentPane );
    if ( r == JFileChooser.APPROVE_OPTION ) {

      tabname = chooser.getSelectedFile().getPath();
      sep = File.separator;
      // The folder is kept only when a separator follows the first character; "/data/run/pred.tab"
      // gives "/data/run".
      if (tabname.lastIndexOf(sep) > 0)
         currentPath = tabname.substring(0,tabname.lastIndexOf(sep));
      // As for a URL, the name must contain ".tab".
      if (tabname.lastIndexOf(".tab")==-1) {
          JOptionPane.showMessageDialog(mainWin, "Invalid file "+tabname);
          return;
      }
      // derive the companion file names from the summary file name
      rootName = tabname.substring(0,tabname.lastIndexOf(".tab"));
      pred_Name = tabname;
      pred_fullName = rootName+"All.tab";
      pred_abpName  = rootName+"ABP.tab";
      pred_ssName = rootName+"SS.tab";
      inCS2_Name = rootName+"AdjCS.tab";

      File fFull = new File(pred_fullName);
      File fABP  = new File(pred_abpName);
      File fSS   = new File(pred_ssName);
      File finCS2 = new File(inCS2_Name);

      s = "";
      s += (fFull.exists() ? "" : fFull+" \n      ");
      s += (fABP.exists()  ? "" : pred_abpName+" \n      ");
      s += (fSS.exists()   ? "" : pred_ssName+" \n      ");
      s += (finCS2.exists()    ? "" : inCS2_Name+" \n");

      // Any missing companion makes s longer than one character; the dialog lists the missing
      // names and nothing is reloaded.
      if ( s.length() > 1) {

        s = "TALOS+ prediction summary file "+pred_Name+" is selected, but some files are missing:\n\n      "+s+"\n";
        JOptionPane.showMessageDialog(mainWin, s);

      } else {

       // Empties the sequence panel and both chart panels and drops the old charts before init
       // rebuilds them, so no residue button or chart from the previous tables remains.
       isfInBrowser = false;

       // remove all previous stuff from panels.
       seqButtonPanel.removeAll();
       seqButton = null;
       rci_chart = null;
       ss_chart = null;
       rci_chartPanel = null;
       ss_chartPanel = null;

       s2Panel.removeAll();
       cs2Panel.removeAll();

       init();

      }


    }

  }

  /**
   * Without loaded predictions it asks the user to open them first, then shows the structure
   * chooser either way; the current residue is redrawn only when a summary table is loaded.
   */
  private void refPDBOpenMenuActionPerformed(ActionEvent evt) {

    if (pred == null || pred.isNull()) {

      JOptionPane.showMessageDialog(mainWin, "Please read TALOS+ prediction files first!");
      fileOpenMenu.doClick();

    }

    JFileChooser chooser  = new JFileChooser();
    String      refPDB_Name ;

    FileFilter pdbFilter = new FileFilter() { 
      public boolean accept( File f ) {
        return (f.getName().toLowerCase().endsWith(".pdb") || f.isDirectory());  
      }
      public String getDescription() { return "PDB Files (*.pdb)";  }

    };

    chooser.setDialogTitle( "Open PDB File to Reference Structure" );
    chooser.setCurrentDirectory(new File(currentPath));
    chooser.setFileFilter(pdbFilter);
    int r = chooser.showOpenDialog( contentPane );
    if ( r == JFileChooser.APPROVE_OPTION ) {

      refPDB_Name = chooser.getSelectedFile().getPath();
      refPDB = new PDBreader(refPDB_Name);

      if ( pred != null && !pred.isNull()) selectResidue(currentResID);
    }

  }


  /**
   * Asks for the summary table's URL, derives the four companion URLs from the text before its
   * last ".tab", checks all five with HEAD requests and reloads in URL mode only when every one
   * answers.
   */
  private void urlOpenMenuActionPerformed(ActionEvent evt) {

    String      taburl, s, rootName ;

    s = (String)JOptionPane.showInputDialog(
      mainWin,
      "URL to TALOS+ prediction file (pred.tab):",
      "Open TALOS+ Prediction Result from URL",
      JOptionPane.PLAIN_MESSAGE,
      null,
      null,
      ""); 

    if ((s != null) && (s.length() > 0)) {     

      taburl = s;

      if (taburl.lastIndexOf(".tab")==-1) {
          JOptionPane.showMessageDialog(mainWin, "Invalid url "+taburl);
          return;
      }

      rootName = taburl.substring(0,taburl.lastIndexOf(".tab"));


      // A malformed URL is only printed and the dialog ends without changes.
      try {
        pred_url = new URL(taburl);
        pred_full_url = new URL(rootName+"All.tab");
        pred_abp_url = new URL(rootName+"ABP.tab");
        pred_ss_url  = new URL(rootName+"SS.tab");
        inCS2_url = new URL(rootName+"AdjCS.tab");
      } catch (MalformedURLException e) {
        System.out.println("a MalformedURLException happened.");
        e.printStackTrace();
        return;
      }

      s = "";
      // Unlike the file menu, the summary table itself is checked too, since nothing has confirmed
      // that it exists.
      s += (isURLexists(pred_url) ? "" : taburl+" \n      ");
      s += (isURLexists(pred_full_url) ? "" : rootName+"All.tab"+" \n      ");
      s += (isURLexists(pred_abp_url)  ? "" : rootName+"ABP.tab"+" \n      ");
      s += (isURLexists(pred_ss_url)   ? "" : rootName+"SS.tab"+" \n      ");
      s += (isURLexists(inCS2_url)    ? "" : rootName+"AdjCS.tab"+" \n");

      if ( s.length() > 1 ) {

        s = "TALOS+ prediction summary file "+rootName+" is selected, but some files are missing:\n\n      "+s+"\n";
        JOptionPane.showMessageDialog(mainWin, s);

      } else {

        isfInBrowser = true;
     
        seqButtonPanel.removeAll();
        seqButton = null;
        rci_chart = null;
        ss_chart = null;
        rci_chartPanel = null;
        ss_chartPanel = null;
        s2Panel.removeAll();
        cs2Panel.removeAll();

        init();

      }

    }

  }


  /**
   * Like the prediction URL menu: asks for a structure URL, keeps it only when a HEAD request
   * answers 200, and redraws the current residue.
   */
  private void refPDBurlOpenMenuActionPerformed(ActionEvent evt) {

    if (pred == null || pred.isNull()) {

      JOptionPane.showMessageDialog(mainWin, "Please read TALOS+ prediction files (URL) first!");
      urlOpenMenu.doClick();

    }

    String      s ;

    s = (String)JOptionPane.showInputDialog(
      mainWin,
      "URL to PDB file of Reference Structure (ref.tab):",
      "Open PDB File of Reference Structure from URL",
      JOptionPane.PLAIN_MESSAGE,
      null,
      null,
      ""); 

    if ((s != null) && (s.length() > 0)) {     

      try {
        refPDB_url = new URL(s);
        refPDB_Name = refPDB_url.getFile();
      } catch (MalformedURLException e) {
        System.out.println("a MalformedURLException happened.");
        e.printStackTrace();
        return;
      }

      if ( isURLexists(refPDB_url) ) {
        refPDB = new PDBreader(refPDB_url);
        if ( pred != null && !pred.isNull())
          selectResidue(currentResID);
      } else { 
        JOptionPane.showMessageDialog(mainWin, "Reference PDB file "+s+" is not reachable!");
      }

    }

  }


  /**
   * Places the fixed parts of the plot in the layered pane: the background at the default layer,
   * zero lines, average lines, Q labels and hit markers at layer 1, and the ellipse and reference
   * marker at layer 2, which draws above them.
   */
  void initRama_Plot() {

    ramaBackgroud.setIcon(ramaImageIcon); 

    ramaPanel.add(ramaBackgroud);
    // 361 pixels cover -180 to 180 degrees inclusive at one pixel per degree.
    ramaBackgroud.setBounds(0, 0, 361, 361);
 
    ramaPanel.add(phiLabel);
    ramaPanel.add(psiLabel);

    // Starting label positions; selectResidue moves them to the average angles.
    phiLabel.setBounds(10, 365, 100, 15);
    psiLabel.setBounds(365, 10, 100, 15);

    phiLabel.setToolTipText("Average Phi angle");
    psiLabel.setToolTipText("Average Psi angle");
 
    phiLabel.setFont(new Font("Arial Black", Font.PLAIN, 11));
    psiLabel.setFont(new Font("Arial Black", Font.PLAIN, 11));

    // cross hair at the origin
    rama_cross_h.setOpaque(true);
    rama_cross_h.setBackground(Color.gray);
    ramaPanel.add(rama_cross_h, new Integer(1));
    rama_cross_h.setBounds(0, 180, 361, 1);

    rama_cross_v.setOpaque(true);
    rama_cross_v.setBackground(Color.gray);
    ramaPanel.add(rama_cross_v, new Integer( 1));
    rama_cross_v.setBounds(180, 0, 1, 361);

    pred_cross_h.setOpaque(true);
    pred_cross_h.setBackground(Color.orange);
    ramaPanel.add(pred_cross_h, new Integer( 1));
    // The average lines start at the top-left corner and are moved to the average by
    // selectResidue.
    pred_cross_h.setBounds(0, 0, 361, 1);

    pred_cross_v.setOpaque(true);
    pred_cross_v.setBackground(Color.orange);
    ramaPanel.add(pred_cross_v, new Integer(1));
    pred_cross_v.setBounds(0, 0, 1, 361);

    QA_Label = new JLabel("");
    QA_Label.setForeground(Color.orange);
    ramaPanel.add(QA_Label, new Integer(1));
    QA_Label.setBounds(50, 200, 60, 15);

    QB_Label = new JLabel("");
    QB_Label.setForeground(Color.orange);
    ramaPanel.add(QB_Label, new Integer(1));
    QB_Label.setBounds(10, 2, 60, 15);

    QP_Label = new JLabel("");
    QP_Label.setForeground(Color.orange);
    ramaPanel.add(QP_Label, new Integer(1));
    QP_Label.setBounds(220, 150, 60, 15);

    ramaPanel.add(ellipse, new Integer(2));

    // draw dot at the rama contours
    int button_width  = 7;
    int button_heigh  = 7;

    // Each marker starts red, hidden and white-bordered, with its index as action command so a
    // click toggles that hit.
    for(int i = 0; i < best10Button.length; i++) {

      ramaPanel.add(best10Button[i], new Integer(1));
      best10Button[i].setBackground(Color.red);
      best10Button[i].setBorder(BorderFactory.createLineBorder(Color.white));
      best10Button[i].setSize(button_width, button_heigh);
      best10Button[i].addActionListener(new best10ButtonListener());
      best10Button[i].addMouseListener(new best10ButtonMouseListener());
      best10Button[i].setActionCommand(i + "");
      best10Button[i].setVisible(false);
    }

    // The reference marker gets its "-1" text as action command, which the hover listener uses; it
    // has no action listener, so clicking it changes nothing.
    ramaPanel.add(refPDBButton, new Integer(2));
    refPDBButton.setBackground(Color.blue);
    refPDBButton.setBorder(BorderFactory.createLineBorder(Color.white));
    refPDBButton.setSize(button_width, button_heigh);  
    refPDBButton.setText("-1");
    refPDBButton.addMouseListener(new best10ButtonMouseListener());
    refPDBButton.setVisible(false);

  }

  /**
   * Builds one 40 by 20 button per entry of residList except the last, ten per row, each coloured
   * by its CLASS; "None" residues are disabled. The frame title lists the residue range.
   */
  void initSequence_Plot() {


    if (pred != null && !pred.isNull() && pred.residList!= null ) {

      int seqLen = pred.residList.length - 1;

      minResID = pred.r1;
      maxResID = pred.rN;

      seqButton = new JButton[seqLen];

      int button_width  = 40;
      int button_heigh  = 20;

      for(int i = 0; i < seqLen; i++) {

        seqButton[i] = new JButton(pred.residList[i] + Integer.toString(i+pred.firstResID));
        seqButton[i].setMargin(new Insets(0, 0, 0, 0));
        seqButton[i].setFont(new Font("Arial", Font.PLAIN, 10));
        seqButton[i].setSize(button_width,  button_heigh);
        // Button i sits at column i%10 and row i/10; button 23 lands at (120, 40).
        seqButton[i].setLocation(button_width*(i%10), button_heigh*(i/10));  
        seqButton[i].setOpaque(true);
        seqButton[i].setActionCommand(Integer.toString(i+pred.firstResID));
        seqButton[i].addActionListener(new seqButtonListener());
        seqButtonGroup.add(seqButton[i]);
        seqButtonPanel.add(seqButton[i]);

        String CLASS = pred.getEntry("RESID", Integer.toString(i+pred.firstResID), "CLASS");

        if (CLASS.compareTo("None") == 0) {
          seqButton[i].setEnabled(false);
        } else if (CLASS.compareTo("Warn") == 0) {
          seqButton[i].setBackground(Color.yellow);
        } else if (CLASS.compareTo("Good") == 0) {
          seqButton[i].setBackground(Color.green);
        } else if (CLASS.compareTo("Bad") == 0) {
          seqButton[i].setBackground(Color.red);
        } else if (CLASS.compareTo("Dyn") == 0) {
          seqButton[i].setBackground(light_blue);
        } 

      }

      seqFrame.setResizable(false);
      seqFrame.setVisible(show_seqFrame);
      // Ten buttons wide and two rows more than the full rows; 45 residues give a frame of 406 by
      // 126 pixels.
      seqFrame.setSize(button_width*10+6, button_heigh*(2+seqLen/10)+6);
      seqFrame.setLocation(contentPane.location().y+contentPane.size().width+20, contentPane.location().x);
      seqFrame.setTitle("TALOS " + pred_Name +" Residues "+minResID+" to "+maxResID);
      // Closing the window unchecks its menu item so the check state stays in step with
      // visibility.
      seqFrame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          SeqMenu.setSelected(false);
          show_seqFrame = false;
        }
      });
 
    } else {
      SeqMenu.setEnabled(false);
      show_seqFrame = false;
    } 

  }

  /**
   * Appends a half-sine hump from resID to resID+2 in steps of 0.01, peaking near resID+1 at the
   * given height, and then a closing zero at resID+2.
   */
  void setTurnShape( XYSeries xydataset, int resID, float height ) {

    double step = 0.01; 

    for(double i = 0.0; i <= 2.0; i+=step) {
      xydataset.add(resID+i, height*Math.sin(i*Math.PI/2.0)); 
    }
    xydataset.add(resID+2, 0.0);

  } 

  /**
   * Builds the chart window from pred's S2 column and pred_ss's columns: an S2 line chart, a
   * structure bar chart with cap arrows, and, when any cap or turn score passes its cutoff, five
   * turn charts. It also fills S2 and the Q_* arrays that selectResidue and the chart listeners
   * use in titles, so it must run after initSequence_Plot has set maxResID.
   */
  void initRCI_Plot() {

    if ( pred == null || pred_ss == null || pred.isNull()) {

      rcissMenu.setEnabled(false);
      show_rciSSFrame = false; 
      return;
    }

    // Only cap and turn scores above 0.2 are plotted.
    double NCap_cut = 0.2;
    double CCap_cut = 0.2;
    double turn_cut = 0.2;

    s2Frame.setVisible(show_rciSSFrame);
    s2Frame.setLocation(seqFrame.getLocation().x, seqFrame.getLocation().y+seqFrame.getSize().height+5);

    String resID_List[] = pred.getAllEntries("RESID");
    String s2_List[] = pred.getAllEntries("S2");
    int resID;
    float s2, score;

    S2 = new String[maxResID+1];

    XYSeries rci_dataset = new XYSeries("RCI");

    for(int i = 0; i < resID_List.length; i++) {
      resID =  Integer.parseInt(resID_List[i]);
      s2 = Float.parseFloat(s2_List[i]);
      // S2 values outside (0, 1) are left out of both the line and the S2 array, so a value of 1.0
      // is skipped.
      if ( s2 <= 0.0f || s2 >= 1.0f ) continue;
      rci_dataset.add(resID, s2);
      S2[resID] = s2_List[i];
    }

    resID_List = pred_ss.getAllEntries("RESID");
    String ss_List[] = pred_ss.getAllEntries("SS_CLASS");
    String QH_List[] = pred_ss.getAllEntries("Q_H");
    String QE_List[] = pred_ss.getAllEntries("Q_E");
    String QL_List[] = pred_ss.getAllEntries("Q_L");

    String QNCAP_List[] = pred_ss.getAllEntries("Q_NCAP");
    String QCCAP_List[] = pred_ss.getAllEntries("Q_CCAP");

    String QT1_List[] = pred_ss.getAllEntries("Q_T1@2");
    String QT2_List[] = pred_ss.getAllEntries("Q_T2@2");

    String QT1p_List[] = pred_ss.getAllEntries("Q_T1p@2");
    String QT2p_List[] = pred_ss.getAllEntries("Q_T2p@2");

    String QT8_List[] = pred_ss.getAllEntries("Q_T8@2");

    XYSeries ss_H_dataset = new XYSeries("SS_H");
    XYSeries ss_E_dataset = new XYSeries("SS_E");
    XYSeries cap_N_dataset = new XYSeries("N_CAP");
    XYSeries cap_C_dataset = new XYSeries("C_CAP");

    XYSeries bTurn_1_dataset = new XYSeries("Turn I@2,3"); 
    XYSeries bTurn_2_dataset = new XYSeries("Turn II");
    XYSeries bTurn_1p_dataset = new XYSeries("Turn Ip"); 
    XYSeries bTurn_2p_dataset = new XYSeries("Turn IIp");
    XYSeries bTurn_8_dataset = new XYSeries("Turn VIII"); 

    Q_H = new String[maxResID+1];
    Q_E = new String[maxResID+1];
    Q_L = new String[maxResID+1];

    Q_NC = new String[maxResID+1];
    Q_CC = new String[maxResID+1];

    Q_T1 = new String[maxResID+1];
    Q_T2 = new String[maxResID+1];
    Q_T8 = new String[maxResID+1];
    Q_T1p = new String[maxResID+1];
    Q_T2p = new String[maxResID+1];


    show_micsPanels = true;

    for(int i = 0; i <resID_List.length; i++) {
      resID =  Integer.parseInt(resID_List[i]);

      Q_H[resID]  = QH_List[i]; 
      Q_E[resID]  = QE_List[i]; 
      Q_L[resID]  = QL_List[i];

      Q_NC[resID] = QNCAP_List[i];
      Q_CC[resID] = QCCAP_List[i];

      Q_T1[resID] = QT1_List[i];
      Q_T2[resID] = QT2_List[i];
      Q_T8[resID] = QT8_List[i];

      Q_T1p[resID] = QT1p_List[i];
      Q_T2p[resID] = QT2p_List[i];

      // A residue whose SS_CLASS is not "E" (or "H") still gets a zero bar, so both series hold
      // one point per residue.
      if ( ss_List[i].compareTo("E") == 0) ss_E_dataset.add(resID, Float.parseFloat(QE_List[i]));
      else ss_E_dataset.add(resID, 0.0);
      if ( ss_List[i].compareTo("H") == 0) ss_H_dataset.add(resID, Float.parseFloat(QH_List[i]));
      else ss_H_dataset.add(resID, 0.0);

      // A null cap entry skips both cap scores for that residue.
      if ( QNCAP_List[i] != null) {

        score = Float.parseFloat(QNCAP_List[i]);
        if ( score > NCap_cut ) cap_N_dataset.add(resID, score);
 
        score = Float.parseFloat(QCCAP_List[i]);
        if ( score > CCap_cut ) cap_C_dataset.add(resID, score);
 
      }

      if ( QT1_List[i] != null) {
        score = Float.parseFloat(QT1_List[i]);
        // Turns are plotted at resID+0.5 so the two-residue-wide bar in createBetaTurnChart spans
        // resID-0.5 to resID+1.5.
        if ( score > turn_cut ) bTurn_1_dataset.add(resID+0.5, score);  
      }

      if ( QT2_List[i] != null) {
        score = Float.parseFloat(QT2_List[i]);
        if ( score > turn_cut ) bTurn_2_dataset.add(resID+0.5, score);
      }

      if ( QT1p_List[i] != null) {
        score = Float.parseFloat(QT1p_List[i]);
        if ( score > turn_cut ) bTurn_1p_dataset.add(resID+0.5, score);
      }

      if ( QT2p_List[i] != null) {
        score = Float.parseFloat(QT2p_List[i]);
        if ( score > turn_cut ) bTurn_2p_dataset.add(resID+0.5, score);
      }

      if ( QT8_List[i] != null) {
        score = Float.parseFloat(QT8_List[i]);
        if ( score > turn_cut ) bTurn_8_dataset.add(resID+0.5, score);
      }

    }

    // With no cap or turn score above its cutoff the five turn charts are not built, and the
    // cleared flag makes selectResidue and the listeners skip them.
    if ( bTurn_8_dataset.getItemCount() == 0
      && bTurn_2p_dataset.getItemCount() == 0
      && bTurn_1p_dataset.getItemCount() == 0 
      && bTurn_2_dataset.getItemCount() == 0 
      && bTurn_1_dataset.getItemCount() == 0 
      && cap_C_dataset.getItemCount() == 0
      && cap_N_dataset.getItemCount() == 0
    ) show_micsPanels = false; 

    rci_chart = createRCIChart(rci_dataset);
    rci_chart.setTitle("Predicted RCI S2 value [" + 
        currentResID + " " + pred.residList[currentResID-pred.firstResID]
        + ": " + S2[currentResID] + "]");
    rci_chartPanel = new ChartPanel(rci_chart);
    s2Panel.add(rci_chartPanel);

    ss_chart = createSSChart(ss_H_dataset, ss_E_dataset, cap_N_dataset, cap_C_dataset);
    ss_chart.setTitle("Predicted Secondary Structure [" + 
      currentResID + " " + pred.residList[currentResID-pred.firstResID]
      + ": " + Q_H[currentResID] + "|" + Q_E[currentResID] + "|" + Q_L[currentResID]  + "]");
    ss_chartPanel = new ChartPanel(ss_chart);
    s2Panel.add(ss_chartPanel);

    if (show_micsPanels) {

      turn1_chart = createBetaTurnChart(bTurn_1_dataset);
      turn1_chart.setTitle("MICS Predicted Beta-turn I (@2) [" +
         currentResID + " " + pred.residList[currentResID-pred.firstResID]
         +  ": " + Q_T1[currentResID] + "|" + Q_T2[currentResID] + "]");
      turn1_chartPanel = new ChartPanel(turn1_chart);
      s2Panel.add(turn1_chartPanel);

      turn2_chart = createBetaTurnChart(bTurn_2_dataset);
      turn2_chart.setTitle("MICS Predicted Beta-turn II (@2) [" + 
         currentResID + " " + pred.residList[currentResID-pred.firstResID]
         +  ": " + Q_T1[currentResID] + "|" + Q_T2[currentResID] + "]");
      turn2_chartPanel = new ChartPanel(turn2_chart);
      s2Panel.add(turn2_chartPanel);

      turn1p_chart = createBetaTurnChart(bTurn_1p_dataset);
      turn1p_chart.setTitle("MICS Predicted Beta-turn I' (@2) [" + 
         currentResID + " " + pred.residList[currentResID-pred.firstResID]
         +  ": " + Q_T1[currentResID] + "|" + Q_T2[currentResID] + "]");
      turn1p_chartPanel = new ChartPanel(turn1p_chart);
      s2Panel.add(turn1p_chartPanel);

      turn2p_chart = createBetaTurnChart(bTurn_2p_dataset);
      turn2p_chart.setTitle("MICS Predicted Beta-turn II' (@2) [" + 
         currentResID + " " + pred.residList[currentResID-pred.firstResID]
         +  ": " + Q_T1[currentResID] + "|" + Q_T2[currentResID] + "]");
      turn2p_chartPanel = new ChartPanel(turn2p_chart);
      s2Panel.add(turn2p_chartPanel);

      turn8_chart = createBetaTurnChart(bTurn_8_dataset);
      turn8_chart.setTitle("MICS Predicted Beta-turn VIII (@2) [" +
         currentResID + " " + pred.residList[currentResID-pred.firstResID]
         +  ": " + Q_T1[currentResID] + "|" + Q_T2[currentResID] + "]");
      turn8_chartPanel = new ChartPanel(turn8_chart);
      s2Panel.add(turn8_chartPanel);

    } 

    // One grid row per chart panel: two without the turn charts, seven with them. Seven panels
    // give a frame 750 pixels high; the preferred width is 6 pixels per pred_ss row, so 120 rows
    // give 720 and the scroll pane scrolls sideways.
    int s2PanelCount = s2Panel.getComponentCount();
    s2Frame.setSize(new Dimension(550, 100*s2PanelCount+50));
    s2Panel.setPreferredSize(new Dimension(resID_List.length*6, 100*s2PanelCount));      
    GridLayout s2PanelLayout = new GridLayout(s2PanelCount, 1);
    s2Panel.setLayout(s2PanelLayout);
    s2Panel.setVisible(show_rciSSFrame);
    // After a reopen the frame keeps its size, so the new charts are laid out here.
    s2Frame.validate();

    // The listeners are attached after the panels exist, and the turn listeners only when the turn
    // charts were built.
    rci_chartPanel.addChartMouseListener(new rciChartMouseListener());
    ss_chartPanel.addChartMouseListener(new ssChartMouseListener());

    if ( show_micsPanels) {
      turn1_chartPanel.addChartMouseListener(new turnChartMouseListener());
      turn2_chartPanel.addChartMouseListener(new turnChartMouseListener());
      turn1p_chartPanel.addChartMouseListener(new turnChartMouseListener());
      turn2p_chartPanel.addChartMouseListener(new turnChartMouseListener());
      turn8_chartPanel.addChartMouseListener(new turnChartMouseListener());
    }

    // Closing the window unchecks its menu item and clears show_rciSSFrame.
    s2Frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        rcissMenu.setSelected(false);
        show_rciSSFrame = false;
      }
    });

  }


  /**
   * Lays out the shift window: 18 rows, three per atom in atomList for i-1, i and i+1, each with a
   * name, a baseline, a zero tick at its centre, a value label, one reference button and ten hit
   * buttons. The buttons are only created and wired here; selectResidue places, colours and shows
   * them.
   */
  void init_2ndCS_Plot() {

    if (pred == null || inCS2 == null || pred.isNull() || inCS2.isNull() ) {

      secCSMenu.setEnabled(false);
      show_2ndCSFrame = false; 
      return;

    }

    cs2Frame.setVisible(show_2ndCSFrame);

    Dimension dim = null;
    Point loc = null;

    // The window goes just under the applet or mainWin, whichever holds the plot.
    if ( theApplet != null && isAppletFlat ) {
      loc = theApplet.getLocation();
      dim = theApplet.getSize();
    } else {
      loc = mainWin.getLocation();
      dim = mainWin.getSize();
    }

    cs2Frame.setLocation(loc.x, loc.y+dim.height+5);
    // 300 + 110 = 410 pixels wide and 19 * 22 + 15 = 433 high, enough for 18 rows.
    cs2Frame.setSize(line_width+100+10, 19*grid_height+15);

    JLabel cs2NameLabels[] = new JLabel[18];
    cs2ValueLabels = new JLabel[18];
    JLabel horizntalLineLabels[] = new JLabel[18];
    JLabel verticalLineLabels[] = new JLabel[18];

    cs2_ref_Button = new JButton[18];
    cs2_db_Button = new JButton[180];

    int cnt = 0, button_index;
    String str;

    for(int i = 0; i < atomList.length; i++) { 
      for(int j= -1; j <= 1; j++) { 

        if ( j == 0 ) str = "";
        else if ( j == -1 ) str = "-1";
        else str = "+1"; 

        // The row name is the atom plus its neighbour suffix, so the row for N and j = -1 (row 3)
        // reads "N(i-1)".
        cs2NameLabels[cnt] = new JLabel(atomList[i]+"(i"+str+")",SwingConstants.RIGHT);

        cs2NameLabels[cnt].setHorizontalAlignment(SwingConstants.LEFT);
        cs2NameLabels[cnt].setVerticalAlignment(SwingConstants.BOTTOM);

        cs2NameLabels[cnt].setBounds(0, grid_height*cnt, 50, grid_height);
        cs2NameLabels[cnt].setFont(new Font("Arial Black", Font.PLAIN, 11));
        cs2NameLabels[cnt].setVisible(true);
        cs2Panel.add(cs2NameLabels[cnt]);

        horizntalLineLabels[cnt] = new JLabel();
        horizntalLineLabels[cnt].setOpaque(true);
        // The baseline is drawn at the bottom of each row.
        horizntalLineLabels[cnt].setBounds(50, grid_height*(cnt+1), line_width, 1);
        horizntalLineLabels[cnt].setBackground(Color.black);
        horizntalLineLabels[cnt].setVisible(true);
        cs2Panel.add(horizntalLineLabels[cnt]);

        verticalLineLabels[cnt] = new JLabel();
        verticalLineLabels[cnt].setOpaque(true);
        // The zero tick sits at x = 200 and leaves the top 6 pixels of the row open.
        verticalLineLabels[cnt].setBounds(50+line_width/2, grid_height*cnt+6, 1, grid_height-6);
        verticalLineLabels[cnt].setBackground(Color.black);       
        verticalLineLabels[cnt].setVisible(true);
        cs2Panel.add(verticalLineLabels[cnt]);

        cs2ValueLabels[cnt] = new JLabel("",SwingConstants.RIGHT);
        cs2ValueLabels[cnt].setBounds(line_width+50, grid_height*cnt, 50, grid_height);   
        cs2ValueLabels[cnt].setVisible(true);
        cs2ValueLabels[cnt].setFont(new Font("Arial Black", Font.PLAIN, 11));
        cs2ValueLabels[cnt].setOpaque(true);
        cs2Panel.add(cs2ValueLabels[cnt]);

        cs2_ref_Button[cnt] = new JButton();
        cs2_ref_Button[cnt].setBackground(Color.blue);
        cs2Panel.add(cs2_ref_Button[cnt]);
        // Reference buttons only react to hovering; they have no action listener.
        cs2_ref_Button[cnt].addMouseListener(new best10ButtonMouseListener());

        for(int k = 0; k < 10; k++) {

          // Row cnt, hit k maps to cnt*10 + k; row 17, hit 9 gives 179, the last slot.
          button_index = cnt*10+k;

          cs2_db_Button[button_index] = new JButton();
          cs2Panel.add(cs2_db_Button[button_index]);
          cs2_db_Button[button_index].setBorder(BorderFactory.createLineBorder(Color.gray));
          // The command k makes a click here toggle hit k through best10ButtonListener, the same
          // as clicking marker k on the plot.
          cs2_db_Button[button_index].setActionCommand(k + "");
          cs2_db_Button[button_index].addActionListener(new best10ButtonListener());
          cs2_db_Button[button_index].addMouseListener(new best10ButtonMouseListener());


        }

        cnt++;

      }
    }
    // After a reopen the removed markers would stay on screen until the panel is drawn anew.
    cs2Panel.repaint();

    // Closing unchecks the menu item and disposes the frame; the menu item can show the same frame
    // again later.
    cs2Frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        secCSMenu.setSelected(false);
        show_2ndCSFrame = false;
        cs2Frame.dispose();
      }
    });

  }


  /**
   * Builds the S2 line chart on a black plot with the y axis fixed to 0..1 and white crosshairs
   * that the mouse listeners move.
   */
  JFreeChart createRCIChart(XYSeries rci_dataset ) {

    NumberAxis yAxis1 = new NumberAxis();
    yAxis1.setTickLabelFont(new Font("Arial", Font.PLAIN, 12));
    yAxis1.setRange(0.0, 1.0);

    NumberAxis xAxis1 = new NumberAxis();
    xAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    xAxis1.setAutoRangeIncludesZero(false);
    xAxis1.setTickLabelFont(new Font("Arial", Font.PLAIN, 12));
    // The x range firstResID to maxResID+1 is the same on every chart, so one residue ID lines up
    // across all of them.
    xAxis1.setRange(pred.firstResID, maxResID+1);
    xAxis1.setTickUnit(new NumberTickUnit(5));
  
    XYSplineRenderer xysplinerenderer = new XYSplineRenderer();
    xysplinerenderer.setSeriesPaint(0, Color.green);
    xysplinerenderer.setSeriesShape(0, new Ellipse2D.Float(-2F, -2F, 4.0F, 4.0F));

    XYPlot rciplot = new XYPlot(new XYSeriesCollection(rci_dataset), xAxis1, yAxis1, xysplinerenderer);

    rciplot.setBackgroundPaint(Color.black);
    rciplot.setDomainGridlinePaint(Color.black);
    rciplot.setRangeGridlinePaint(Color.lightGray);
    rciplot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
    // Unlocked crosshairs stay where the listeners place them instead of jumping to the nearest
    // data point.
    rciplot.setDomainCrosshairVisible(true);
    rciplot.setDomainCrosshairPaint(Color.white);
    rciplot.setDomainCrosshairStroke(new BasicStroke(1.5f));
    rciplot.setDomainCrosshairLockedOnData( false );
    rciplot.setRangeCrosshairVisible(true);
    rciplot.setRangeCrosshairPaint(Color.white);
    rciplot.setRangeCrosshairStroke(new BasicStroke(1.5f));
    rciplot.setRangeCrosshairLockedOnData( false );

    // The starting marker is replaced by selectResidue on each residue change.
    ValueMarker valuemarker = new ValueMarker(currentResID);
    valuemarker.setPaint(Color.orange);
    valuemarker.setStroke(new BasicStroke(1.5f));
    rciplot.addDomainMarker(valuemarker);

    // The chart is built without a legend.
    return new JFreeChart(
      "Predicted RCI-S2 value ", 
       new Font("Arial", Font.PLAIN, 16),
       rciplot,
       false);

  }

  /**
   * Builds the structure chart: the E series as 0.8-wide cyan bars in dataset 0, the H series as
   * red bars in dataset 1, and the N and C cap scores as yellow arrow annotations drawn in front
   * of the H bars.
   */
  JFreeChart createSSChart(XYSeries H_dataset, XYSeries E_dataset, XYSeries NC_dataset, XYSeries CC_dataset) {

    ClusteredXYBarRenderer xybarrenderer = new ClusteredXYBarRenderer();
    xybarrenderer.setGradientPaintTransformer(
      new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
    xybarrenderer.setPaint(new GradientPaint(0, 0, Color.cyan, 0, 0, new Color(0, 255, 255, 150)));
   
    xybarrenderer.setDrawBarOutline(false);
    xybarrenderer.setShadowVisible(false);

    ClusteredXYBarRenderer xybarrenderer2 = new ClusteredXYBarRenderer();
    xybarrenderer2.setShadowVisible(false);
    xybarrenderer2.setDrawBarOutline(false);

    xybarrenderer2.setGradientPaintTransformer(
      new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
    xybarrenderer2.setPaint(new GradientPaint(0, 0, Color.red, 0, 0, new Color(255, 0, 0, 150)));
    
    ClusteredXYBarRenderer xybarrenderer3 = new ClusteredXYBarRenderer();
    xybarrenderer3.setGradientPaintTransformer(
      new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
    xybarrenderer3.setSeriesPaint(0, new GradientPaint(0, 0, Color.blue, 0, 0, Color.blue));
    xybarrenderer3.setDrawBarOutline(false);
    xybarrenderer3.setShadowVisible(false);

    ClusteredXYBarRenderer xybarrenderer4 = new ClusteredXYBarRenderer();
    xybarrenderer4.setShadowVisible(false);
    xybarrenderer4.setDrawBarOutline(false);
    xybarrenderer4.setGradientPaintTransformer(
      new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
    xybarrenderer4.setSeriesPaint(0, new GradientPaint(0, 0, Color.yellow, 0, 0, Color.yellow));
 
    NumberAxis xAxis1 = new NumberAxis();
    xAxis1.setAutoRangeIncludesZero(false);
    xAxis1.setTickLabelFont(new Font("Arial", Font.PLAIN, 12));
    xAxis1.setRange(pred.firstResID, maxResID+1);
    xAxis1.setTickUnit(new NumberTickUnit(5));

    NumberAxis yAxis1 = new NumberAxis();
    yAxis1.setAutoRangeIncludesZero(false);
    yAxis1.setTickLabelFont(new Font("Arial", Font.PLAIN, 12));

    XYSeriesCollection ssXYSeriesCollection = new XYSeriesCollection();
    ssXYSeriesCollection.addSeries(E_dataset);
    XYPlot ssplot = new XYPlot(new XYBarDataset(ssXYSeriesCollection, 0.8),
      xAxis1, yAxis1, xybarrenderer);

    XYSeriesCollection ssXYSeriesCollection2 = new XYSeriesCollection();
    ssXYSeriesCollection2.addSeries(H_dataset);
    ssplot.setDataset(1, new XYBarDataset(ssXYSeriesCollection2, 0.8));
    ssplot.setRenderer(1, xybarrenderer2);

    // Each arrow's stem is 0.3 wide from 0 up to score-0.15, under a 1.0-wide head with its tip at
    // (x, score); x = 30 and score 0.8 give a head base at 0.65 from 29.5 to 30.5 and a tip at
    // (30, 0.8).
    XYPolygonAnnotation Ncap_AN[] = new XYPolygonAnnotation[NC_dataset.getItemCount()];

    for(int i = 0; i < NC_dataset.getItemCount(); i++) {

      double score = NC_dataset.getY(i).doubleValue();
      // Zero scores get no arrow and leave their slot in the array null.
      if (score == 0.0) continue;

      int x = NC_dataset.getX(i).intValue();   
      Ncap_AN[i] = new XYPolygonAnnotation(
        new double[]{x-0.5, score-0.15, x-0.15, score-0.15, x-0.15, 0.0, 
          x+0.15, 0.0, x+0.15, score-0.15, x+0.5, score-0.15, x, score},
        null,null,new Color(255, 255, 0, 200));
      // The tooltip shows the cap probability text stored under that residue ID.
      Ncap_AN[i].setToolTipText("Ncap residue "+x +", Prob="+Q_NC[x]);
      xybarrenderer2.addAnnotation(Ncap_AN[i],Layer.FOREGROUND);

    }  

    XYPolygonAnnotation Ccap_AN[] = new XYPolygonAnnotation[CC_dataset.getItemCount()];

    for( int i = 0; i < CC_dataset.getItemCount(); i++) {

      double score = CC_dataset.getY(i).doubleValue();
      if (score == 0.0) continue;

      int x = CC_dataset.getX(i).intValue();
      Ccap_AN[i] = new XYPolygonAnnotation(
        new double[]{x-0.5, score-0.15, x-0.15, score-0.15, x-0.15, 0.0, 
          x+0.15, 0.0, x+0.15, score-0.15, x+0.5, score-0.15, x, score},
        null,null,new Color(255, 255, 0, 200));
      Ccap_AN[i].setToolTipText("Ccap residue "+x + ", Prob="+Q_CC[x]);
      xybarrenderer2.addAnnotation(Ccap_AN[i],Layer.FOREGROUND);

    }  

    ssplot.setBackgroundPaint(Color.black);
    ssplot.setDomainGridlinePaint(Color.black);
    ssplot.setRangeGridlinePaint(Color.lightGray);
    ssplot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
    ssplot.setDomainCrosshairVisible(true);
    ssplot.setDomainCrosshairPaint(Color.white);
    ssplot.setDomainCrosshairStroke(new BasicStroke(1.5f));
    ssplot.setRangeCrosshairVisible(true);
    ssplot.setRangeCrosshairPaint(Color.white);
    ssplot.setRangeCrosshairStroke(new BasicStroke(1.5f));

    ValueMarker valuemarker = new ValueMarker(currentResID);
    valuemarker.setPaint(Color.orange);
    valuemarker.setStroke(new BasicStroke(1.5f));
    ssplot.addDomainMarker(valuemarker);

    return new JFreeChart(
       "Predicted Secondary Structure and Structural Motifs", 
       new Font("Arial", Font.PLAIN, 16),                    
       ssplot,
       false);

  }

  /**
   * Draws each turn as a dark bar two residues wide over the middle pair and light one-residue
   * bars on both sides. A point at 20.5 gives a dark bar over 19.5..21.5 (residues 20 and 21) and
   * light bars over 18.5..19.5 and 21.5..22.5 (residues 19 and 22), covering four residues in all.
   */
  JFreeChart createBetaTurnChart(XYSeries turn_dataset) {


    Color turn_color = new Color(51, 153, 255, 200);
    Color turn_color_bright = new Color(51, 153, 255, 100);

    ClusteredXYBarRenderer xybarrenderer = new ClusteredXYBarRenderer();
    xybarrenderer.setGradientPaintTransformer(
      new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
    xybarrenderer.setPaint(new GradientPaint(0, 0, turn_color, 0, 0, turn_color));
    xybarrenderer.setDrawBarOutline(false);
    xybarrenderer.setShadowVisible(false);

    Font font = new Font("Arial", Font.PLAIN, 12);

    NumberAxis xAxis1 = new NumberAxis();
    xAxis1.setAutoRangeIncludesZero(false);
    xAxis1.setTickLabelFont(font);
    xAxis1.setRange(pred.firstResID, maxResID+1);
    xAxis1.setTickUnit(new NumberTickUnit(5));

    NumberAxis yAxis1 = new NumberAxis();
    yAxis1.setAutoRangeIncludesZero(false);
    yAxis1.setRange(0.0, 1.1);
    yAxis1.setTickLabelFont(font);

    XYSeriesCollection turn23XYSeriesCollection = new XYSeriesCollection();
    turn23XYSeriesCollection.addSeries(turn_dataset);
    // Width 2.0 around the resID+0.5 points set in initRCI_Plot gives the dark middle bar.
    XYPlot turnplot = new XYPlot(new XYBarDataset(turn23XYSeriesCollection, 2.0),
      xAxis1, yAxis1, xybarrenderer);
 
    ClusteredXYBarRenderer xybarrenderer2 = new ClusteredXYBarRenderer();
    xybarrenderer2.setShadowVisible(false);
    xybarrenderer2.setDrawBarOutline(false);
    xybarrenderer2.setGradientPaintTransformer(
      new StandardGradientPaintTransformer(GradientPaintTransformType.HORIZONTAL));
    xybarrenderer2.setPaint(new GradientPaint(0, 0, turn_color_bright, 0, 0, turn_color_bright));

    // Each turn point adds side points 1.5 to the left and right at the same height for the light
    // bars.
    XYSeries T14 = new XYSeries("Turn @1&4");
    for(int i = 0; i < turn_dataset.getItemCount(); i++) {
      T14.add(turn_dataset.getX(i).doubleValue()-1.5,turn_dataset.getY(i));
      T14.add(turn_dataset.getX(i).doubleValue()+1.5,turn_dataset.getY(i));
    }

    XYSeriesCollection turn14XYSeriesCollection = new XYSeriesCollection();
    turn14XYSeriesCollection.addSeries(T14);
    turnplot.setDataset(1, new XYBarDataset(turn14XYSeriesCollection, 1.0));
    turnplot.setRenderer(1, xybarrenderer2);

    turnplot.setBackgroundPaint(Color.black);
    turnplot.setDomainGridlinePaint(Color.black);
    turnplot.setRangeGridlinePaint(Color.lightGray);
    turnplot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
    turnplot.setDomainCrosshairVisible(true);
    turnplot.setDomainCrosshairPaint(Color.white);
    turnplot.setDomainCrosshairStroke(new BasicStroke(1.5f));
    turnplot.setRangeCrosshairVisible(true);
    turnplot.setRangeCrosshairPaint(Color.white);
    turnplot.setRangeCrosshairStroke(new BasicStroke(1.5f));

    ValueMarker valuemarker = new ValueMarker(currentResID);
    valuemarker.setPaint(Color.orange);
    valuemarker.setStroke(new BasicStroke(1.5f));
    turnplot.addDomainMarker(valuemarker);

    return new JFreeChart(
       "Predicted Beta Turns ",
       new Font("Arial", Font.PLAIN, 16),
        turnplot,
        false);
 

  } 

  /**
   * Sends a HEAD request and treats only a 200 reply as present. Any exception, including a URL
   * that does not open an HTTP connection, is printed and counts as absent.
   */
  public static boolean isURLexists(URL URLName){
    try {
      // This setting is static and affects every HttpURLConnection in the VM; with it off, a
      // redirect reply counts as absent.
      HttpURLConnection.setFollowRedirects(false);
      HttpURLConnection con = (HttpURLConnection)URLName.openConnection();
      con.setRequestMethod("HEAD");
      return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
    }
    catch (Exception e) {
       e.printStackTrace();
       return false;
    }
  }    

  /**
   * Maps the twenty standard one-letter codes to three-letter names; any other text, including a
   * lower-case letter, gives "XXX".
   */
  String oneLetter2threeLetter(String aa) {

   if ( aa.compareTo("A") == 0 ) return "ALA";
   else if ( aa.compareTo("C") == 0 ) return "CYS";
   else if ( aa.compareTo("D") == 0 ) return "ASP";
   else if ( aa.compareTo("E") == 0 ) return "GLU";
   else if ( aa.compareTo("F") == 0 ) return "PHE";
   else if ( aa.compareTo("G") == 0 ) return "GLY";
   else if ( aa.compareTo("H") == 0 ) return "HIS";
   else if ( aa.compareTo("I") == 0 ) return "ILE";
   else if ( aa.compareTo("K") == 0 ) return "LYS";
   else if ( aa.compareTo("L") == 0 ) return "LEU";
   else if ( aa.compareTo("M") == 0 ) return "MET";
   else if ( aa.compareTo("N") == 0 ) return "ASN";
   else if ( aa.compareTo("P") == 0 ) return "PRO";
   else if ( aa.compareTo("Q") == 0 ) return "GLN";
   else if ( aa.compareTo("R") == 0 ) return "ARG";
   else if ( aa.compareTo("S") == 0 ) return "SER";
   else if ( aa.compareTo("T") == 0 ) return "THR";
   else if ( aa.compareTo("V") == 0 ) return "VAL";
   else if ( aa.compareTo("W") == 0 ) return "TRP";
   else if ( aa.compareTo("Y") == 0 ) return "TYR";
   else return "XXX";

  }

  /**
   * Averages angles on the circle by summing unit vectors, so 170 and -170 give 180 instead of 0.
   * An empty array gives 9999, and entries above 999 are skipped.
   */
  float getAvgAngle( float ang[] ) {

    float xs = 0.0f, ys = 0.0f;

    if ( ang.length == 0) return 9999.0f;

    for(int i = 0; i < ang.length; i++) {
      if ( ang[i] > 999.0f) continue;
      xs += Math.cos(ang[i]*Math.PI/180.0);
      ys += Math.sin(ang[i]*Math.PI/180.0);
    }

    // atan2 keeps the result within -180 to 180 degrees.
    return (float)(Math.atan2(ys, xs)*180.0/Math.PI); 

  }

  /**
   * Sample spread around the circular mean, each difference wrapped into -180..180 first; for 170
   * and -170 the mean is 180, both differences become ±10, and the result is √(200/1) ≈ 14.1.
   */
  float getSTDAngle( float ang[]) {
    
    float dev = 0.0f, d, avg = getAvgAngle(ang);

    // Fewer than two angles give 9999, since the divisor n-1 would be zero.
    if ( ang.length <= 1) return 9999.0f;

    for(int i = 0; i <ang.length; i++) {

      // make sure we count for the shortest path here 
      d = ang[i] - avg; 
      if ( d > 180.0f ) d -= 360.0f;
      else if ( d < -180.0f ) d += 360.0f;
      dev += d*d;  
    }

    return (float)Math.sqrt(dev / (ang.length-1));

  }

    /**
     * Creates every long-lived component and the three secondary frames, sets up the class,
     * navigation and exit buttons, and assembles mainPanel. It colours contentPane, so Main must
     * assign contentPane before calling it.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        ramaPanel =  new JLayeredPane();
        ramaBackgroud   = new JLabel();
        phiLabel = new JLabel("Phi");
        psiLabel = new JLabel("Psi");

        rama_cross_h = new JLabel();
        rama_cross_v = new JLabel();

        pred_cross_h = new JLabel();
        pred_cross_v = new JLabel();

        ellipse = new DrawEllipseComponent();    

        // Ten markers, the most hits selectResidue can draw for one residue.
        best10Button = new JButton[10];
        for(int i = 0; i < best10Button.length; i++)
          best10Button[i] = new JButton("");
        refPDBButton = new JButton("");

        ramaButtonPanel = new JPanel();
        classButtonGroup = new ButtonGroup();
        goodButton = new JButton();
        ambiguousButton = new JButton();
        dynamicButton = new JButton();
        badButton = new JButton();
        noneButton = new JButton();

        prevButton = new JButton();
        nextButton = new JButton();
        exitButton = new JButton();

        seqButtonGroup = new ButtonGroup();

        // sequence viewer window
        seqFrame = new JFrame();
        seqButtonPanel = new JPanel();

        // secondary structure and motif prediction window
        s2Frame = new JFrame();

        s2Panel = new JPanel();

        s2Frame.setTitle("Predicted Secondary Structures and Motifs");

        cs2Frame  = new JFrame();
        cs2Frame.setResizable(false);
        cs2Frame.setTitle("TALOS Secondary Shift Distribution");

        cs2Panel = new JLayeredPane();

        //---- ambiguousButton ----
        ambiguousButton.setText("Ambiguous");
        ambiguousButton.setFont(new Font("Arial Black", Font.PLAIN, 11));
        ambiguousButton.setMargin(new Insets(0,0,0,0));
        ambiguousButton.setPreferredSize(new Dimension(85,20));
        ambiguousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ambiguousButtonActionPerformed(e);
            }
        });

        //---- goodButton ----
        goodButton.setText("Good");
        goodButton.setFont(new Font("Arial Black", Font.PLAIN, 11));
        goodButton.setMargin(new Insets(0,0,0,0));
        goodButton.setPreferredSize(new Dimension(85,20));
        goodButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                goodButtonActionPerformed(e);
            }
        });

        //---- dynamicButton ----
        dynamicButton.setText("Dynamic");
        dynamicButton.setFont(new Font("Arial Black", Font.PLAIN, 11));
        dynamicButton.setMargin(new Insets(0,0,0,0));
        dynamicButton.setPreferredSize(new Dimension(85,20));
        dynamicButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dynamicButtonActionPerformed(e);
            }
        });

        //---- badButton ----
        badButton.setText("Bad");
        badButton.setFont(new Font("Arial Black", Font.PLAIN, 11));
        badButton.setMargin(new Insets(0,0,0,0));
        badButton.setPreferredSize(new Dimension(85,20));
        badButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                badButtonActionPerformed(e);
            }
        });

        //---- noneButton ----
        noneButton.setText("Unclassified");
        noneButton.setFont(new Font("Arial Black", Font.PLAIN, 11));
        noneButton.setMargin(new Insets(0,0,0,0));
        noneButton.setPreferredSize(new Dimension(85,20));
        noneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                noneButtonActionPerformed(e);
            }
        });


        //---- prevButton ----
        prevButton.setText("Previous");
        prevButton.setFont(new Font("Arial Black", Font.PLAIN, 11));
        prevButton.setMargin(new Insets(0,0,0,0));
        prevButton.setPreferredSize(new Dimension(85,20));
        prevButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                prevButtonActionPerformed(e);
            }
        });

        //---- nextButton ----
        nextButton.setText("Next");
        nextButton.setFont(new Font("Arial Black", Font.PLAIN, 11));
        nextButton.setMargin(new Insets(0,0,0,0));
        nextButton.setPreferredSize(new Dimension(85,20));
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextButtonActionPerformed(e);
            }
        });

        //---- exitButton ----
        exitButton.setText("Exit");
        exitButton.setFont(new Font("Arial Black", Font.PLAIN, 11));
        exitButton.setMargin(new Insets(0,0,0,0));
        exitButton.setPreferredSize(new Dimension(85,20));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitButtonActionPerformed(e);
            }
        });

        //======== ramaButtonPanelLayout ========
        GridLayout ramaButtonPanelLayout = new GridLayout(0, 5, 5, 5);
        ramaButtonPanel.setLayout(ramaButtonPanelLayout);
        ramaButtonPanel.add(goodButton);
        ramaButtonPanel.add(badButton);
        ramaButtonPanel.add(ambiguousButton);
        ramaButtonPanel.add(dynamicButton);
        ramaButtonPanel.add(noneButton);
        JButton inVisibleButton1 = new JButton("");
        inVisibleButton1.setVisible(false);
        ramaButtonPanel.add(inVisibleButton1);
        ramaButtonPanel.add(prevButton);
        ramaButtonPanel.add(nextButton);
        ramaButtonPanel.add(exitButton);
        // The class buttons share one ButtonGroup, the one selectResidue selects by CLASS.
        classButtonGroup.add(goodButton);
        classButtonGroup.add(ambiguousButton);
        classButtonGroup.add(badButton);
        classButtonGroup.add(dynamicButton);
        classButtonGroup.add(noneButton);

        ramaPanel.setOpaque(true);
        ramaPanel.setPreferredSize(new Dimension(430, 400));

        contentPane.setBackground(new Color(204, 204, 204));

        //======== mainPanel ========

        mainPanel.setPreferredSize(new Dimension(430, 481));
        mainPanel.add(ramaPanel, BorderLayout.BEFORE_LINE_BEGINS);
        mainPanel.add(ramaButtonPanel, BorderLayout.SOUTH);
        GridLayout seqPanelLayout = new GridLayout(0, 10);
        seqButtonPanel.setLayout(seqPanelLayout);
        seqButtonPanel.setPreferredSize(new Dimension(480, 300));

        seqFrame.add(seqButtonPanel);
 
        // The chart panel sits in a scroll pane because its preferred width grows with the residue
        // count.
        s2scrollPanel = new JScrollPane(s2Panel);
        s2Frame.add(s2scrollPanel);

        cs2Panel.setOpaque(true);
        cs2Frame.add(cs2Panel);  

  }// initComponents

 
 
    private void exitButtonActionPerformed(ActionEvent evt){

      shutdown();

    }

    /**
     * Marks the current residue "Warn". The check on the sequence button's foreground, which holds
     * the current class colour, skips a write when the class is already "Warn"; otherwise pred and
     * the viewer are updated and the button recoloured. The closing doClick runs no redraw, since
     * seqButtonListener ignores the current ID.
     */
    private void ambiguousButtonActionPerformed(ActionEvent e){
       
      if ( pred == null || pred.residList == null) return;
      if ( seqButton[currentResID-pred.firstResID] == null ) return;

      goodButton.setBackground(null);
      badButton.setBackground(null);
      dynamicButton.setBackground(null);
      noneButton.setBackground(null); 
      ambiguousButton.setBackground(Color.yellow);

      if ( seqButton[currentResID-pred.firstResID].getForeground().equals(Color.yellow)) return;

      pred.setEntry("RESID", ""+currentResID, "CLASS", "Warn");
      pred_modified = true;

      if ( gdbViewer != null )
        gdbViewer.updateGDB(pred);

      seqButton[currentResID-pred.firstResID].setForeground(Color.yellow);

      seqButton[currentResID-pred.firstResID].doClick();

     
    }

    /**
     * Same steps as the "Warn" handler, for the "Good" class and green.
     */
    private void goodButtonActionPerformed(ActionEvent e) {
      
      if ( pred == null || pred.residList == null) return;
      if ( seqButton[currentResID-pred.firstResID] == null ) return;

      ambiguousButton.setBackground(null);
      badButton.setBackground(null);
      dynamicButton.setBackground(null);
      noneButton.setBackground(null); 
      goodButton.setBackground(Color.green);

      if ( seqButton[currentResID-pred.firstResID].getForeground().equals(Color.green)) return;

      pred.setEntry("RESID", ""+currentResID, "CLASS", "Good");
      pred_modified = true;

      if ( gdbViewer != null )
        gdbViewer.updateGDB(pred);

      seqButton[currentResID-pred.firstResID].setForeground(Color.green);

      seqButton[currentResID-pred.firstResID].doClick();

    }

    /**
     * Same steps as the "Warn" handler, for the "Bad" class and red.
     */
    private void badButtonActionPerformed(ActionEvent e) {
     
      if ( pred == null || pred.residList == null) return;
      if ( seqButton[currentResID-pred.firstResID] == null ) return;

      goodButton.setBackground(null);
      ambiguousButton.setBackground(null);
      dynamicButton.setBackground(null);
      noneButton.setBackground(null); 
      badButton.setBackground(Color.red);

      if ( seqButton[currentResID-pred.firstResID].getForeground().equals(Color.red)) return;

      pred.setEntry("RESID", ""+currentResID, "CLASS", "Bad");
      pred_modified = true;

      if ( gdbViewer != null )
        gdbViewer.updateGDB(pred);

      seqButton[currentResID-pred.firstResID].setForeground(Color.red);

      seqButton[currentResID-pred.firstResID].doClick();
 
    }

    /**
     * Same steps as the "Warn" handler, for the "None" class and gray.
     */
    private void noneButtonActionPerformed(ActionEvent e){
      
      if ( pred == null || pred.residList == null) return;
      if ( seqButton[currentResID-pred.firstResID] == null ) return;

      goodButton.setBackground(null);
      ambiguousButton.setBackground(null);
      badButton.setBackground(null);
      dynamicButton.setBackground(null);
      noneButton.setBackground(Color.gray);

      if ( seqButton[currentResID-pred.firstResID].getForeground().equals(Color.gray)) return;

      pred.setEntry("RESID", ""+currentResID, "CLASS", "None");
      pred_modified = true;

      if ( gdbViewer != null )
        gdbViewer.updateGDB(pred);

      seqButton[currentResID-pred.firstResID].setForeground(Color.gray);

      seqButton[currentResID-pred.firstResID].doClick();

    }

    /**
     * Moves to the previous residue through its sequence button, stopping at the first button.
     */
    private void prevButtonActionPerformed(ActionEvent e){
     
      if ( pred == null || pred.residList == null) return;
      if ( seqButton[currentResID-pred.firstResID] == null ) return;
      if ( currentResID-pred.firstResID-1 < 0 || seqButton[currentResID-pred.firstResID-1] == null ) return;

      seqButton[currentResID-pred.firstResID-1].doClick();

    }

    /**
     * Moves to the next residue through its sequence button, stopping at the last button.
     */
    private void nextButtonActionPerformed(ActionEvent e) {

      if ( pred == null || pred.residList == null) return;
      if ( seqButton[currentResID-pred.firstResID] == null ) return;
      if ( currentResID-pred.firstResID+1 >= seqButton.length || seqButton[currentResID-pred.firstResID+1] == null ) return;

      seqButton[currentResID-pred.firstResID+1].doClick();
    
    }

    /**
     * Same steps as the "Warn" handler, for the "Dyn" class and light_blue.
     */
    private void dynamicButtonActionPerformed(ActionEvent e) {
   
      if ( pred == null || pred.residList == null) return;
      if ( seqButton[currentResID-pred.firstResID] == null ) return;

      goodButton.setBackground(null);
      ambiguousButton.setBackground(null);
      badButton.setBackground(null);
      noneButton.setBackground(null); 
      dynamicButton.setBackground(light_blue);

      if ( seqButton[currentResID-pred.firstResID].getForeground().equals(light_blue)) return;

      pred.setEntry("RESID", ""+currentResID, "CLASS", "Dyn");
      pred_modified = true;

      if ( gdbViewer != null )
        gdbViewer.updateGDB(pred);

      seqButton[currentResID-pred.firstResID].setForeground(light_blue);

      seqButton[currentResID-pred.firstResID].doClick();
    
    }

    public void windowActivated (WindowEvent ev) {}
    public void windowClosed (WindowEvent ev) {}

    /**
     * Closing mainWin ends this instance; the other window events need no handling.
     */
    public void windowClosing (WindowEvent ev) {

      shutdown();

    }
    public void windowDeactivated (WindowEvent ev) {}
    public void windowDeiconified (WindowEvent ev) {}
    public void windowIconified (WindowEvent ev) {}
    public void windowOpened (WindowEvent ev) {}

}

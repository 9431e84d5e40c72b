package privono;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GUI_MainWindow extends JFrame implements ActionListener {

	// Programmstart
	public static void main(String[] args) {
		new GUI_MainWindow("IRing");
	}

	// Menue
	private JMenuItem mi_file;
	private JMenuItem mi_file2;
	private JMenuItem mi_output;	
	private JMenuItem mi_exit;	

	// Filechooser und root der Baumstruktur
	private JFileChooser fc_file = new JFileChooser();
	private PrivonoNode rootnode;
	
	// Ausgabefenster
	private GUI_Output output;

	// Reaktion auf die Menueeintraege
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mi_file) {
			int returnVal = fc_file.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Each file becomes its own child node sized by its length; passing null keeps the
				// root from being attached to any parent.
				rootnode = addNodes(null, fc_file.getSelectedFile());

				// Ausgabefenster aufrufen fuellen und anzeigen
				output.setGeometry(rootnode);
				// setGeometry replaces the previous tree; the window is only shown here, never
				// hidden.
				if (!output.isVisible()) {
					output.setVisible(true);
				}
			}
		}
		
		if (e.getSource() == mi_file2) {
			int returnVal = fc_file.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Same tree of directories, but all plain files of one directory are merged into
				// one node, so rings have far fewer segments.
				rootnode = addNodes2(null, fc_file.getSelectedFile());

				// Ausgabefenster aufrufen fuellen und anzeigen
				output.setGeometry(rootnode);
				if (!output.isVisible()) {
					output.setVisible(true);
				}
			}
		}
		
		// Wenn ich auf exit draucken, Ausgabefenster schliessen und Programm beenden
		if (e.getSource() == mi_exit) {
			// Both frames are disposed so that the output window does not stay open after the menu
			// window is gone.
			output.dispose();
			this.dispose();
		}

		// Wenn auf ausgabefenster anzeigen geklicht wird
		if (e.getSource() == mi_output) {
			if (!output.isVisible()) {
				output.setVisible(true);
			}
		}
	}

	// Foldernamen in der Baumstruktur abspeichern
	// returns the dir treated as the newly aquired child node
	// Zeichnet alle Dateien einzeln
	private PrivonoNode addNodes(PrivonoNode curTop, File dir) {
		// Directory nodes carry size 0; only files get a length.
		PrivonoNode curDir = new PrivonoNode(dir.getPath(), 0);
		if (curTop != null) { // should only be null at root
			curTop.addChild(curDir);
		}
		File[] files = dir.listFiles();
		// nicht lesbare Verzeichnisse liefern null
		if (files == null) {
			return curDir;
		}
		for (int i = 0; i < files.length; i++) {
			// Verzeichnisse rekursiv einlesen, Dateien einzeln anlegen
			if (files[i].isDirectory()) {
				addNodes(curDir, files[i]);
			} else {
				PrivonoNode node = new PrivonoNode(
						files[i].toString(), files[i].length());
				curDir.addChild(node);
			}
		}
		return curDir;
	}
	
	// Zeichnet alle Dateien als eine
	
	private PrivonoNode addNodes2(PrivonoNode curTop, File dir) {
	    // returns the dir treated as the newly aquired child node
	    PrivonoNode curDir = new PrivonoNode(dir.getPath(),0);

	    if (curTop != null) { // should only be null at root
	        curTop.addChild(curDir);
	    }
	    File[] files = dir.listFiles();
	    // nicht lesbare Verzeichnisse liefern null
	    if (files == null) {
	        return curDir;
	    }
	    	// Sum of the file lengths directly in this directory; subdirectories are not counted
	    	// here.
	    	long filelength = 0;
	        for (int i = 0; i < files.length; i++) {
		        // Verzeichnisse rekursiv einlesen, Dateigroessen aufsummieren
            if(files[i].isDirectory()) {
                addNodes2(curDir, files[i]);
            }else {
                 	 filelength += files[i].length();
       	     }
	    }
	    	// A directory whose files are all empty, or that has no files, gets no "Dateien" node.
	    	if(filelength > 0){
		    	PrivonoNode node = new PrivonoNode("Dateien", filelength);
            curDir.addChild(node);
    		}
	    return curDir;
	  }
	
	public GUI_MainWindow(String caption) {
		super(caption);
		
		// Filechooser konfigurieren
		fc_file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Beim schliessen das Programm beenden
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		// Menue erstellen
		JMenuBar menubar = new JMenuBar();
		JMenu menu = new JMenu("Datei");
		menu.setMnemonic('D');
		mi_file = new JMenuItem(
				"Datensatz (Verzeichnis - Dateien einzeln) laden",
				'l');
		mi_file.addActionListener(this);
		mi_file2 = new JMenuItem(
				"Datensatz (Verzeichnis - Dateien zusammengefasst) laden ", 't');
		mi_file2.addActionListener(this);
		// The summarised variant is added first, so it appears above the per-file entry in the
		// menu.
		menu.add(mi_file2);
		menu.add(mi_file);
		mi_output = new JMenuItem("Ausgabefenster anzeigen",
				'a');
		mi_output.addActionListener(this);
		menu.add(mi_output);
		mi_exit = new JMenuItem("Beenden", 'e');
		mi_exit.addActionListener(this);
		menu.add(mi_exit);
		menubar.add(menu);
		setJMenuBar(menubar);

		// Fenster sichtbar machen
		pack();
		// The size is set after pack(), so the window is always an 800 x 60 bar.
		setSize(new Dimension(800,
				60));
		setResizable(false);
		setVisible(true);

		// Ausgabefenster vorbereiten
		output = new GUI_Output();
		// Places the output window directly below the 60-pixel-high menu window.
		output.setLocation(0, 60);
	}
}

/*
 * Drives the real menu window and its output window end to end. Each test builds a GUI_MainWindow
 * on the Swing event thread, then acts through menu items, the shared file chooser or synthetic
 * MouseEvents. It checks the outcome by reading private fields through reflection, so renaming a
 * field such as rootnode, geometry, selected or scale breaks these tests. Files are written into a
 * fresh temporary folder, and the mouse tests first load a sample tree so that rings exist to hit.
 */
package privono;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each test drives a real menu window and its output window; the mouse tests dispatch
// MouseEvents to the output window, whose centre lies at (400, 300).
public class IRingTest {

	/**
	 * A new folder is created before each test and deleted after it, so files written by one test
	 * never show up in another test's tree.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GUI_MainWindow window;
	private GUI_Output output;

	@Before
	public void open() throws Exception {
		// invokeAndWait returns only after the constructor has run, so window is set before its
		// output field is read.
		SwingUtilities.invokeAndWait(() -> window = new GUI_MainWindow("IRing"));
		output = (GUI_Output) field(window, "output");
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			output.dispose();
			window.dispose();
		});
	}

	/**
	 * getDeclaredField looks only at the object's runtime class, not its superclasses; an unknown
	 * name fails the test as a RuntimeException wrapping the reflection error.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private File file(String path, int bytes) throws IOException {
		File f = new File(tmp.getRoot(), path);
		// Parent directories are created first so nested paths like sub/b.txt work; the file holds
		// bytes zero bytes, so its length is exactly bytes.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[bytes]);
		return f;
	}

	/**
	 * Matches by suffix because node names are full paths; the first matching child in list order
	 * wins.
	 */
	private static GeometryNode child(GeometryNode node, String nameEnd) {
		for (GeometryNode c : node.children) {
			if (c.getName().endsWith(nameEnd)) {
				return c;
			}
		}
		throw new AssertionError("no child " + nameEnd);
	}

	// Klickt den Menueeintrag und beantwortet den Dateidialog (dir null: Abbrechen)
	private void choose(String menuItem, File dir) throws Exception {
		JFileChooser chooser = (JFileChooser) field(window, "fc_file");
		JMenuItem item = (JMenuItem) field(window, menuItem);
		// invokeLater rather than invokeAndWait, because the click opens a modal chooser and would
		// block this thread until the dialog is answered; the loop below polls until the dialog is
		// up.
		SwingUtilities.invokeLater(item::doClick);
		while (!chooser.isShowing()) {
			Thread.sleep(20);
		}
		SwingUtilities.invokeAndWait(() -> {
			if (dir == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(dir);
				chooser.approveSelection();
			}
		});
		// Queued after the answer, this repaint runs only once the menu action has finished with
		// the chosen directory, so callers see the loaded tree.
		SwingUtilities.invokeAndWait(() -> output.paint(null));
	}

	// Zeichnet neu und liest die Farbe eines Bildpunkts, beides im EDT
	private int pixel(int x, int y) throws Exception {
		int[] rgb = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			output.paint(null);
			// Masks off the alpha byte so the result can be compared with 0xFFFFFF for white.
			rgb[0] = ((BufferedImage) field(output, "bimg")).getRGB(x, y) & 0xFFFFFF;
		});
		return rgb[0];
	}

	// a.bin (3000 bytes) and sub/b.txt (1000 bytes), loaded one segment per file
	private GeometryNode loadSample() throws Exception {
		file("a.bin", 3000);
		file("sub/b.txt", 1000);
		choose("mi_file", tmp.getRoot());
		return (GeometryNode) field(output, "geometry");
	}

	private void mouse(int id, int button, int x, int y, int clicks) throws Exception {
		// Any button other than BUTTON1 is sent with the right-button mask; drags report NOBUTTON
		// as the changed button and carry the held button only in the modifiers.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		int changed = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button;
		SwingUtilities.invokeAndWait(() -> output.dispatchEvent(
				new MouseEvent(output, id, 0, mask, x, y, clicks, false, changed)));
	}

	// Bildschirmpunkt im Abstand radius vom Mittelpunkt, in der Mitte des Segments
	private static int[] at(GeometryNode node, double radius) {
		// Angles are in degrees and y is subtracted because screen y grows downward; for a segment
		// from 0 to 90 at radius 70 this gives 45 degrees and the point (449, 251).
		double angle = Math.toRadians((node.getAlpha() + node.getOmega()) / 2);
		return new int[] { (int) Math.round(400 + radius * Math.cos(angle)),
				(int) Math.round(300 - radius * Math.sin(angle)) };
	}

	private void click(int[] p, int clicks) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, p[0], p[1], clicks);
		// A click count of 2 on this pair makes the output treat it as a double click.
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, p[0], p[1], clicks);
	}

	@Test
	public void startOpensMenuWindowAndPreparesOutputBelow() throws Exception {
		// main builds a second menu window; the loop picks the displayable one that is not the
		// window from setup, and if several match, the last one wins.
		SwingUtilities.invokeAndWait(() -> GUI_MainWindow.main(new String[0]));
		GUI_MainWindow started = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof GUI_MainWindow && f != window && f.isDisplayable()) {
				started = (GUI_MainWindow) f;
			}
		}
		GUI_Output prepared = (GUI_Output) field(started, "output");
		try {
			assertEquals("IRing", started.getTitle());
			assertTrue(started.isVisible());
			assertEquals(800, started.getWidth());
			assertEquals(60, started.getHeight());
			JMenu menu = started.getJMenuBar().getMenu(0);
			assertEquals("Datei", menu.getText());
			assertEquals(4, menu.getItemCount());
			assertFalse(prepared.isVisible());
			// The output's y of 60 equals the menu window's height, which places it directly
			// below.
			assertEquals(60, prepared.getY());
		} finally {
			prepared.dispose();
			started.dispose();
		}
	}

	@Test
	public void loadEachFileBuildsTreeAndRings() throws Exception {
		GeometryNode geometry = loadSample();
		PrivonoNode root = (PrivonoNode) field(window, "rootnode");
		assertEquals(tmp.getRoot().getPath(), root.getName());
		// Directories have size 0; their bytes show up only in the branch size, 3000 + 1000 =
		// 4000.
		assertEquals(0, root.getSize());
		assertEquals(4000, root.getBranchSize());
		assertEquals(0, child(root, "sub").getSize());
		assertEquals(3000, child(root, "a.bin").getSize());
		assertEquals(1000, child(child(root, "sub"), "b.txt").getSize());

		assertTrue(output.isVisible());
		assertEquals(360.0, geometry.getOmega() - geometry.getAlpha(), 1e-9);
		GeometryNode a = child(geometry, "a.bin");
		GeometryNode b = child(child(geometry, "sub"), "b.txt");
		// Angles are shares of the 4000 bytes: 3000/4000 of 360 is 270 and 1000/4000 is 90. The
		// depth of 2 counts root, sub and b.txt.
		assertEquals(270.0, a.getOmega() - a.getAlpha(), 1e-9);
		assertEquals(90.0, b.getOmega() - b.getAlpha(), 1e-9);
		assertEquals(2, b.getDistance2root());
	}

	@Test
	public void deepestRingIsDrawn() throws Exception {
		GeometryNode b = child(child(loadSample(), "sub"), "b.txt");
		// Ring 2, der aeusserste, liegt zwischen 60 und 80
		int[] p = at(b, 70);
		assertNotEquals(0xFFFFFF, pixel(p[0], p[1]));
	}

	@Test
	public void loadMergedSumsFilesPerDirectory() throws Exception {
		file("a.bin", 3000);
		file("b.txt", 1000);
		file("sub/c.txt", 500);
		file("empty/zero.txt", 0);
		// mi_file2 merges each directory's files into one Dateien child. The root gets Dateien
		// (3000 + 1000), sub and empty. The empty directory holds only a zero-byte file and gets
		// no child.
		choose("mi_file2", tmp.getRoot());
		PrivonoNode root = (PrivonoNode) field(window, "rootnode");
		assertEquals(3, root.getChildCount());
		assertEquals(4000, child(root, "Dateien").getSize());
		assertEquals(500, child(child(root, "sub"), "Dateien").getSize());
		assertEquals(0, child(root, "empty").getChildCount());
		assertTrue(output.isVisible());
		GeometryNode files = child((GeometryNode) field(output, "geometry"), "Dateien");
		// 4000 of the 4500 bytes in total gives 4000/4500 × 360 = 320 degrees.
		assertEquals(320.0, files.getOmega() - files.getAlpha(), 1e-9);
	}

	@Test
	public void showOutputDrawsCrossWithoutData() throws Exception {
		SwingUtilities.invokeAndWait(((JMenuItem) field(window, "mi_output"))::doClick);
		assertTrue(output.isVisible());
		// The two points 20 px below and to either side of centre lie on the diagonals of the
		// cross. A point on the horizontal through the centre stays white.
		assertNotEquals(0xFFFFFF, pixel(420, 320));
		assertNotEquals(0xFFFFFF, pixel(380, 320));
		assertEquals(0xFFFFFF, pixel(430, 300));
	}

	@Test
	public void quitDisposesBothWindows() throws Exception {
		SwingUtilities.invokeAndWait(((JMenuItem) field(window, "mi_exit"))::doClick);
		assertFalse(window.isDisplayable());
		assertFalse(output.isDisplayable());
	}

	@Test
	public void clickSelectsSegmentAndClickOutsideRingsSelectsNothing() throws Exception {
		GeometryNode sub = child(loadSample(), "sub");
		// Radius 50 lies in ring 1, which holds sub. A press alone is enough to select it and set
		// the left-button flag.
		int[] p = at(sub, 50);
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, p[0], p[1], 1);
		assertSame(sub, field(output, "selected"));
		assertTrue((Boolean) field(sub, "selected"));
		assertTrue((Boolean) field(output, "mouse_button_left_down"));
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, p[0], p[1], 1);
		assertFalse((Boolean) field(output, "mouse_button_left_down"));

		// ausserhalb aller Ringe: keine Auswahl mehr
		click(at(sub, 150), 1);
		assertNull(field(output, "selected"));
		assertFalse((Boolean) field(sub, "selected"));
	}

	@Test
	public void doubleClickHidesAndShowsChildren() throws Exception {
		GeometryNode sub = child(loadSample(), "sub");
		GeometryNode b = child(sub, "b.txt");
		// The single click selects sub; each double click after that toggles the visibility of its
		// children.
		click(at(sub, 50), 1);
		click(at(sub, 50), 2);
		assertFalse(b.getVisibility());
		assertFalse((Boolean) field(sub, "children_visible"));
		click(at(sub, 50), 2);
		assertTrue(b.getVisibility());
		assertTrue((Boolean) field(sub, "children_visible"));
	}

	@Test
	public void leftDragPans() throws Exception {
		loadSample();
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 100, 100, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 130, 120, 0);
		// The offset equals the drag delta from the press point: 130 − 100 and 120 − 100.
		assertEquals(30, field(output, "translation_x"));
		assertEquals(20, field(output, "translation_y"));
	}

	@Test
	public void rightDragRotatesAndZooms() throws Exception {
		loadSample();
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 100, 100, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 110, 100, 0);
		// 10 px to the right gives 5 degrees, half a degree per pixel.
		assertEquals(5.0, (Double) field(output, "rotation"), 1e-9);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 110, 150, 0);
		assertEquals(0.5, (Double) field(output, "scale"), 1e-9);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 110, 400, 0);
		// The expected values fit 0.01 of scale per vertical pixel, with scale held at 0.01
		// instead of reaching zero or going negative.
		assertEquals(0.01, (Double) field(output, "scale"), 1e-9);
		// von 0.01 ein Pixel weiter nach unten ergaebe genau 0
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 110, 401, 0);
		assertEquals(0.01, (Double) field(output, "scale"), 1e-9);
	}

	@Test
	public void dragOnSelectedSegmentChangesRingWidth() throws Exception {
		GeometryNode sub = child(loadSample(), "sub");
		ThicknessList list = (ThicknessList) field(output, "thicknesslist");
		// Ring 1 liegt zwischen 40 und 60: innere Haelfte, zweimal geklickt
		int[] p = at(sub, 45);
		// The first click only selects; the next press on the now selected segment starts
		// distortion mode.
		click(p, 1);
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, p[0], p[1], 1);
		assertTrue((Boolean) field(output, "distortion_mode"));
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, p[0], p[1] + 100, 0);
		// Pressing in the inner half moves ring 1's inner edge, which getRadius(1) returns, from
		// 40 to 30.
		assertEquals(30.0, list.getRadius(1), 1e-9);
		// ueber die Grenze von modify hinaus: nichts aendert sich
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, p[0], p[1] + 400, 0);
		assertEquals(30.0, list.getRadius(1), 1e-9);
		// The release ends this drag, so the next press starts a fresh one.
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, p[0], p[1] + 400, 0);

		// aeussere Haelfte (jetzt 30 bis 60) verschiebt die Aussenkante
		p = at(sub, 55);
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, p[0], p[1], 1);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, p[0], p[1] - 100, 0);
		assertEquals(30.0, list.getRadius(1), 1e-9);
		// The outer edge of ring 1 is getRadius(2); it moves from 60 to 70 while the inner edge
		// stays at 30.
		assertEquals(70.0, list.getRadius(2), 1e-9);
	}

	@Test
	public void unlistableDirectoryBecomesNodeWithoutChildren() throws Exception {
		File missing = new File(tmp.getRoot(), "missing");
		for (String name : new String[] { "addNodes", "addNodes2" }) {
			Method add = GUI_MainWindow.class.getDeclaredMethod(name, PrivonoNode.class, File.class);
			add.setAccessible(true);
			// Both private builders get a null parent and a directory that does not exist. Each
			// still returns a node named by the path, with no children, instead of throwing.
			PrivonoNode node = (PrivonoNode) add.invoke(window, null, missing);
			assertEquals(missing.getPath(), node.getName());
			assertEquals(0, node.getChildCount());
		}
	}

	@Test
	public void cancelInChooserChangesNothing() throws Exception {
		file("a.bin", 10);
		// Cancelling leaves everything unset, although a file exists in the folder.
		choose("mi_file", null);
		assertNull(field(window, "rootnode"));
		assertNull(field(output, "geometry"));
		assertFalse(output.isVisible());
	}
}

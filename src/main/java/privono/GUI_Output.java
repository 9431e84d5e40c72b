package privono;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class GUI_Output extends JFrame {
	// Backbuffer
	private BufferStrategy bufferStrategy;
	private BufferedImage bimg;

	// Geometrie des Interrings
	private GeometryNode geometry;

	// Transformation des interrings: Skalierung, Drehung, Translation
	private AffineTransform at;

	// Geometrie der Innenradien der Ringe
	private ThicknessList thicknesslist;

	// momentan ausgewaehlter Ring
	private GeometryNode selected;

	private double rotation = 0.0;
	private double scale = 1.0;
	private int translation_x = 0;
	private int translation_y = 0;

	private boolean mouse_button_left_down = false;
	private boolean mouse_button_right_down = false;
	private boolean distortion_mode = false; // Modus einer ringbreitenmod.
	private boolean inner_edge = false;

	// nicht aendern, sind Mauspositionen
	private int old_mouse_x = 0;
	private int old_mouse_y = 0;
	private int mouse_x = 0;
	private int mouse_y = 0;

	public GUI_Output() {
		super("IRing - Ausgabefenster");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBackground(Color.white);
		setLayout(null);

		// pack() makes the frame displayable, which createBufferStrategy needs even though the
		// window is not shown yet.
		pack();
		setSize(new Dimension(800,
				600));

		// Backbuffer vorbereiten
		createBufferStrategy(2);
		bufferStrategy = getBufferStrategy();

		// Mouselisteners hinzufuegen
		addMouseListener(new MyMouseListener());
		addMouseMotionListener(new MyMouseMotionListener());
	}

	// add EventListeners
	class MyMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent event) {
			if (event.getButton() == MouseEvent.BUTTON1) {
				mouse_button_left_down = true;
				old_mouse_x = event.getX();
				old_mouse_y = event.getY();

				// Entscheiden ob neuer Ring ausgewaehlt wurde oder um einen
				// Modus zu aktivieren
				GeometryNode newselected = getCandidate(old_mouse_x, old_mouse_y);

				// First click selects a ring. Clicking the same ring again switches to width
				// modification. Clicking another ring, or empty space, changes the selection and
				// leaves that mode.
				if (selected == null) {
					selected = newselected;
				} else if (selected.equals(newselected)) {
					distortion_mode = true; // ringbreitenmodifikation aktiv
				} else {
					selected = newselected;
					distortion_mode = false;
				}

				// falls ein ring ausgewählt wurde dann markieren und in buffer
				// schreiben
				// Hint für ringbreitenmodifikation
				if (selected != null)
					repaint();

				// Falls ein Ring ausgewäht wurde und 2x draufgeklickt wurde
				// dann ausblenden hinzu bzw. einblenden
				if (event.getClickCount() > 1 && selected != null) {
					selected.toggleVisibilityOfChildren();

					// durch eins geklickt wurde
				} else if (selected != null) {
					geometry.clearAllSelections();
					selected.enableSelection();
				} else if (geometry != null) {
					geometry.clearAllSelections();
				}
			}

			if (event.getButton() == MouseEvent.BUTTON3) {
				mouse_button_right_down = true;
				old_mouse_x = event.getX();
				old_mouse_y = event.getY();
			}
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			if (event.getButton() == MouseEvent.BUTTON1) {
				mouse_button_left_down = false;
				repaint(); // Namensanzeige wieder entfernen
			}
			if (event.getButton() == MouseEvent.BUTTON3) {
				mouse_button_right_down = false;
			}
		}
	}

	// Mauslistener fuer das komplette Ausgabefenster

	class MyMouseMotionListener extends MouseMotionAdapter {
		@Override
		public void mouseDragged(MouseEvent event) {
			if (mouse_button_right_down) {
				mouse_x = event.getX();
				mouse_y = event.getY();
				// Integer division in degrees: a drag of 5 pixels adds 2 degrees, and the odd
				// pixel is dropped because old_mouse_x is reset below.
				rotation = rotation
						+ (mouse_x - old_mouse_x) / 2;
				// Dragging down by 50 pixels lowers the scale by 0.5; dragging up enlarges.
				scale = scale - ((double) mouse_y - old_mouse_y)
						/ 100;
				// A negative scale would mirror the ring, so it is held at a small positive value.
				if (scale < 0.01)
					scale = 0.01;
				old_mouse_x = mouse_x;
				old_mouse_y = mouse_y;
				repaint();
			}

			if (mouse_button_left_down) {
				if (!distortion_mode) {
					mouse_x = event.getX();
					mouse_y = event.getY();
					translation_x = translation_x
							+ (mouse_x - old_mouse_x);
					translation_y = translation_y
							+ (mouse_y - old_mouse_y);
					old_mouse_x = mouse_x;
					old_mouse_y = mouse_y;
					repaint();
				} else {
					mouse_x = event.getX();
					mouse_y = event.getY();
					int diff_y = mouse_y - old_mouse_y;
					int diff_x = mouse_x - old_mouse_x;
					// Moving down or left grows the value. For example, 4 pixels down and 1 to the
					// right gives 3.
					int len = diff_y - diff_x;

					// selected is not null here, because distortion_mode is only set when a ring
					// was clicked twice. A selected ring means setGeometry has run, so
					// thicknesslist exists.
					thicknesslist.modify(selected.getDistance2root(), len,inner_edge);
					old_mouse_x = mouse_x;
					old_mouse_y = mouse_y;
					repaint(); // mit geaenderter Ringbreite neu zeichnen
				}
			}
		}
	}

	// Create a BufferedImage for use in double-buffering
	public Graphics2D createGraphics2D(int w, int h) {
		// The image is reused unless the window size changed.
		if (bimg == null || bimg.getWidth() != w || bimg.getHeight() != h) {
			bimg = (BufferedImage) createImage(w, h);
		}
		Graphics2D g2 = bimg.createGraphics();
		g2.setBackground(getBackground());
		g2.clearRect(0, 0, w, h);
		return g2;
	}

	// dreht den Ring intern im BufferedImage im gegeb. Graphics2D die gesetztn
	// Translation etc.
	// wenn vorhanden
	private void drawPrivono(Dimension d, Graphics2D g2) {
		if (bimg != null) {
			// Transformationsmatrix erzeugen
			at = AffineTransform.getTranslateInstance(d.width / 2, d.height / 2);
			at.translate(translation_x, translation_y);
			at.scale(scale, scale);
			at.rotate(Math.toRadians(rotation));

			// Without loaded data, an 80-unit cross marks the centre.
			if (geometry == null){
				Line2D one = new Line2D.Double(-40, -40, 40, 40);
				Line2D two = new Line2D.Double(-40, 40, 40, -40);
				g2.draw(at.createTransformedShape(one));
				g2.draw(at.createTransformedShape(two));
			} else {
				geometry.drawIt(thicknesslist, at, g2);
			}
		}
	}

	// Graphics2D wird in den BufferedeImage gezeichnet, danach wird das Bild
	// dargestellt,
	// nicht aendern beim Konkuentenneuzeichnen
	@Override
	public void paint(Graphics g) {
		Dimension d = getSize();
		Graphics2D g2 = createGraphics2D(d.width, d.height);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		// Stroke
		BasicStroke stroke = new BasicStroke(0.5f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		g2.setStroke(stroke);

		drawPrivono(d, g2);
		g2.dispose();
		// The finished image is copied into the back buffer first, so the name label below is
		// drawn on top of it.
		Graphics2D g3 = (Graphics2D) bufferStrategy.getDrawGraphics();

		g3.drawImage(bimg, 0, 0, this);

		// Name des Rings der durch das Mouseevent selektiert wurde und dann
		// angezeigt wird
		if (mouse_button_left_down) {
			if (selected != null) {
				// The width is estimated at 8 pixels per character, so "abc" gives a 24-pixel box.
				int estimate = selected.getName().length()*8;
				// The box starts 3 pixels left of and 15 pixels above the text baseline, and is 23
				// pixels high.
				g3.drawRect ( old_mouse_x - 3, old_mouse_y - 15,estimate,23);
				g3.setPaint(new Color(240, 220, 160, 170));
				g3.fillRect(old_mouse_x - 3, old_mouse_y - 15, estimate, 23);
				g3.setPaint(Color.black);
				g3.drawString(selected.getName(), old_mouse_x, old_mouse_y);

			}
		}

		g3.dispose();
		bufferStrategy.show();
	}

	// Erzeugt aus rootnode des Inputbaums die Geometrie des Interringliedknoten
	public void setGeometry(PrivonoNode root) {
		// The root's own branch size is used as the divisor, so the root spans a full 360 degrees.
		geometry = generateGeometry(null, root, 0, 0.0, root.getBranchSize());
		thicknesslist = new ThicknessList((geometry.getMaxDepth() + 1), 20.0,5);
	}

	// Hilfsfunktion, um sich Rekursiv die Geometrie des interrings generieren zu
	// lassen.
	private GeometryNode generateGeometry(GeometryNode curTop, PrivonoNode root,
			int distance2root, double alpha, long total_size) {

		// returns the dir treated as the newly aquired child node
		double omega = alpha + 360.0 * root.getBranchSize() / total_size;
		GeometryNode curDir = new GeometryNode(alpha, distance2root, root.getName(), root.getBranchSize(),omega);

		if (curTop != null) { // should only be null at root
			curTop.addChild(curDir);
		}

		Vector<GeometryNode> vec = root.children;

		if (vec.size() > 0) {
			// no leaf
			// create childs
			for (int i = 0; i < vec.size(); i++) {
				PrivonoNode irnode = (PrivonoNode) vec.get(i);
				// falls Node children hat, Geometrie rekursiv erzeugen
				if (irnode.getChildCount() > 0) {
					// Rekursiver Aufruf

					generateGeometry(curDir, irnode,
							distance2root + 1, alpha, total_size);

					// alpha neu setzen auf Grundlage des vorher verarbeiteten
					// Knoten

					omega = alpha + 360.0 * irnode.getBranchSize() / total_size;
					alpha = omega;

				} else {
					// hat kein childs also nur Geometrie anlegen
					// alpha und omega neu setzen
					omega = alpha + 360.0 * irnode.getBranchSize() / total_size;
					GeometryNode node = new GeometryNode(alpha,
							distance2root + 1,
							irnode.getName(), irnode.getBranchSize(),
							omega);
					curDir.addChild(node);

					alpha = omega; // omega vom vorherigen knoten muss alpha
									// vom nächsten sein
				}
			}
		}

		// With children, the node's end angle becomes the end of its last child.
		curDir.setOmega(omega);

		return curDir;
	}

	private GeometryNode getCandidate(double x, double y) {
		Point2D p = new Point2D.Double(x, y);
		Point2D ip = null;

		double dist = 0;
		int distance2root = 0;
		double angle = 0.0;

		try {
				// Maps the screen point back into ring coordinates. If at is still null, the
				// exception is caught, and search(0, 0) finds nothing because it compares alpha
				// strictly.
				ip = at.inverseTransform(p, null);
				dist = Math.sqrt((ip.getX() * ip.getX() + (ip.getY() * ip.getY())));
				// Distanz zum Root bein einfachen Privono
				distance2root = thicknesslist.getLayer(dist);
				inner_edge = thicknesslist.isInnerBorder(distance2root, dist);

			// Ueberpruefen wir hier, ob die maus eher auf der
			// inner boarder liegt oder anderer seits

			// Winkel alpha berechnen
			x = ip.getX() / dist;
			// Screen y points down; negating it gives counter-clockwise angles like those of
			// Arc2D.
			y = ip.getY() / -dist;
			// acos only gives 0 to 180 degrees, so points in the lower half are mapped onto 180 to
			// 360. At the exact centre, dist is 0 and the angle is NaN, which matches no node.
			angle = Math.toDegrees(Math.acos(x));

			if (y < 0) {
				angle = 360 - angle; // Umrechnen auf 360 Grad Winkel von
										// 0 bis 360
			}
		} catch (Exception e) {
			// Transformation nicht vorhanden oder nicht invertierbar
		}

		// search the clicked Ring
		GeometryNode node = null;
		// A negative layer means the point is in no ring.
		if (geometry != null && distance2root>-1) {
			node = geometry.search(distance2root, angle);
		}

		return node;
	}

}

/*
 * Models one segment of a ring diagram as a tree node. Each node owns an angular range from alpha
 * to omega in degrees and a ring index distance2root, and its children sit in the next ring
 * outward. drawIt walks the tree depth first, drawing each visible node as an annular wedge
 * between the ThicknessList radii for its ring and the next. search maps a ring index and angle
 * back to a node; the visibility and selection flags change only how drawIt paints.
 */
package privono;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.Vector;

public class GeometryNode {
	public Vector<GeometryNode> children;
	
	private String name;
	private long size;

	private double alpha;
	private double omega;

	private int distance2root;
	private boolean visible = true;
	/**
	 * Records whether the direct children were hidden by toggleVisibilityOfChildren; drawIt reads
	 * it only to paint the white hidden marker, while actual hiding goes through each child's
	 * visible flag.
	 */
	private boolean children_visible;
	private boolean selected;

	public GeometryNode() {
		name = null;
		size = 0;
		alpha = 0.0;
		omega = 360;
		distance2root = 0;
		children     = new Vector<GeometryNode>();
		children_visible = true;
		selected = false;
	}
	
	public GeometryNode(double alpha,int distance2root, String name, long size,double omega) {
		this.name = name;
		this.size = size;
		this.alpha = alpha;
		this.omega = omega;
		this.distance2root = distance2root;
		children     = new Vector<GeometryNode>();
		children_visible = true;
		selected = false;
	}
	

	public GeometryNode(String name, long size) {
		this.name = name;
		this.size = size;
		children = new Vector<GeometryNode>();
		alpha = 0.0;
		// Unlike the default constructor, the range starts empty, so until setAlpha and setOmega
		// are called the node draws as a zero-width wedge and search never matches it.
		omega = 0.0;
		distance2root = 0;
		children_visible = true;
	}
	
	// Fügt alle Kinder aus einem Array hinzu
	public static void addChildren(GeometryNode node,  GeometryNode[] elements) {	
		for(GeometryNode element : elements){
			  node.children.add(element);
			}
	}
	
	// Fügt ein neues Kind hinzu
	public void addChild(GeometryNode node) {
		children.add(node);
	}
	
	// Wenn die Anzahl der Kinder 0 dann ist es ein Blatt
	public boolean isleaf(){
		if(getChildCount() == 0){
			return true;
		}
		return false;
	}
	
	//returned totale Größe eines Knotens jeweils im Root
	public long getBranchSize() {
	    // Own size plus the recursive totals of all children. Example: size 0 with leaf children
	    // of 3 and 5 gives 8.
	    long cum_size = size; 
		if (this.getChildCount() > 0) {
			for (int i = 0; i < children.size(); i++) {
				cum_size = cum_size + children.get(i).getBranchSize();
			}
			return cum_size;
		} else {
			return cum_size;
		}
	}
	
	// Löscht alle Markierungen im Teilbaum
	public void clearAllSelections(){
		selected = false;
		if (getChildCount() > 0) {
			for(int i = 0; i < children.size(); i++) {
		   	   children.get(i).clearAllSelections();
			} 
		} else {
           return;
		}
	}

	// Sucht den Knoten der gegebenen Ebene, in dessen Winkelbereich angle liegt
	public GeometryNode search(int distance2root, double angle) {
		GeometryNode ret = null;

		// Descent stops at the requested ring, so nodes below a match are never visited. Bounds
		// are strict: an angle exactly on alpha or omega matches nothing here.
		if (this.distance2root == distance2root) {
			if (alpha < angle && omega > angle) {
				ret = this;
			}
		} else {
			if (getChildCount() > 0) {
				for (int i = 0; i < children.size(); i++) {
					GeometryNode candidate = children.get(i).search(distance2root, angle);

					// If several children return a node, the last one in child order is kept.
					if (candidate != null) {
						ret = candidate;
					}
				}
			}
		}
		return ret;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSize(long size) {
		this.size=size;
	}
	
	public int getChildCount() {
		return children.size();
	}
	
	public GeometryNode getChildAt(int i) {
		return children.elementAt(i);
	}
	
	public int getIndexOfChild(GeometryNode  node) {
		return children.indexOf(node);
	}	
			
	public double getAlpha() {
		return alpha;
	}

	public int getDistance2root() {
		return distance2root;
	}
	
	public double getOmega() {
		return omega;
	}
	
	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}
	
	public void setDistance2root(int distance2root) {
		this.distance2root = distance2root;
	}
	
	public void setOmega(double omega) {
		this.omega = omega;
	}
	
	// Maximale Tiefe des Teilbaums
	public int getMaxDepth(){
		// Starts from this node's own ring index, so a leaf returns its distance2root rather than
		// zero.
		int ret = this.distance2root;
		
		if(getChildCount() > 0) {
			for(int i = 0; i < children.size(); i++) {
				int can = children.get(i).getMaxDepth();
				if(can > ret) {
					ret = can;
				}
			}
		}
		return ret;
	}
	
	// Rainbow Methode, damit die Farben verteilt werden
	//
	private Color getColor(double angle) {
	    // Maps degrees onto a color wheel: red at 0, green at 120, blue at 240, red again at 360,
	    // blending the two neighbors linearly. Example: 60 gives r 0.5, g 0.5, b 0. Angles outside
	    // 0 to 360 match no branch and stay black before brightening.
	    float r = 0, g = 0, b = 0;
	    if( angle >= 0 && angle < 120) {
	       r = (float)-angle/120 + 1;
	       if( r < 0 ) { r = 0; }
	       g = (float)angle/120;
	       if(g>1){g=1;}
	       }
	    else if( angle >= 120 && angle < 240 ) {
	       g = (float)-(angle-120)/120 + 1;
	       if( g < 0 ) { g = 0; }
	       b = (float)(angle - 120)/120;
	       if(b>1){b=1;}
	       }
	    else if( angle >= 240 && angle <=360 ) {
	       b = (float)-(angle-240)/120 + 1;
	       if( b < 0 ) { b = 0; }
	       r = (float)(angle-240)/120;
	       if(r>1){r=1;}
	       }
	    
	   // Grundfarbe die hinzugerechnet wird
	   float brightness = 0.2f;
	   // Adding 0.2 per channel and clamping at 1 lightens every color; the 60 degree example
	   // becomes 0.7, 0.7, 0.2.
	   r += brightness;
	   g += brightness;
	   b += brightness;
	   if (r >1){r=1;}
	   if (g >1){g=1;}
	   if (b >1){b=1;} 
	    
	   return new Color(r, g, b);
	  }

	public void setVisibility(boolean visible){
		this.visible = visible;
	}
	
	public boolean getVisibility(){
		return visible;
	}
	
	// Ring ausblenden
	public void toggleVisibilityOfChildren(){
		if (getChildCount() > 0) {
			for(int i = 0; i < children.size(); i++) {
		   	   // Only direct children are flipped, but since drawIt skips an invisible node with
		   	   // its whole subtree, deeper rings disappear too while keeping their own flags.
		   	   // Calling it twice restores the previous state.
		   	   children.get(i).setVisibility(!children.get(i).getVisibility());
			} 
		    children_visible = !children_visible;
		} 
	}
	
	// Markiere einen Ring 
	public void enableSelection() {
		this.selected = true;
	}

	// Hauptmethode zum Zeichnen des Interrings
	public void drawIt(ThicknessList tlist, AffineTransform at,Graphics2D g2) {
		// Zeichnet zuerst das Segment dieses Knotens, danach rekursiv
		// die Kinder im naechsten Ring
		if (visible) {
			// Ring n spans getRadius(n) to getRadius(n+1), so the list is asked for one index past
			// the deepest ring.
			double outer = tlist.getRadius(this.distance2root + 1);
			Arc2D segment = new Arc2D.Double(0-outer,0-outer,2*outer,2*outer,this.alpha,this.omega-this.alpha,Arc2D.PIE);

			// Weiss uebermalen damit ein Ring daraus wird
			double inner = tlist.getRadius(this.distance2root);
			Ellipse2D whitespace = new Ellipse2D.Double(0-inner,0-inner,2*inner,2*inner);

			// Innenkreis vom Kreissegment abziehen
			Area areaSegment = new Area(segment);
			Area areaWhitespace = new Area(whitespace);
			// Shapes are built around the untransformed origin and mapped through at only when
			// filled or drawn.
			areaSegment.subtract(areaWhitespace);

			// Hier koennen noch Farben verandert werden um die aktuelle Breite 
			//  dargestellt zu bekommen
			g2.setPaint(getColor(((this.alpha + this.omega)/2)));
			g2.fill(at.createTransformedShape(areaSegment));
		 	//Umrandung
			g2.setPaint(Color.BLACK);
			g2.draw(at.createTransformedShape(areaSegment)); 
			
			//Root farbe
			if(this.distance2root == 0){
				// The root segment is filled again, covering the black outline just drawn.
				g2.setPaint(getColor(((this.alpha + this.omega)/2)));
				g2.fill(at.createTransformedShape(areaSegment));
				
			}

			if (getChildCount() > 0) {
				for(int i = 0; i < children.size(); i++) {
			   		children.get(i).drawIt(tlist,at,g2);
				} 

				// Wenn das ausgeblendet wurde dann auch darstellen das sie 
				//  ausgeblendet wurden
				if (!children_visible) {
					Stroke temp = g2.getStroke();
					BasicStroke stroke = new BasicStroke(
							5.0f, BasicStroke.CAP_ROUND, 
							BasicStroke.JOIN_ROUND);
					g2.setStroke(stroke);
					g2.setPaint(Color.WHITE);
					
					double a = this.alpha;
					double o = this.omega;
		
					// Trimming 1.5 degrees off each end keeps the marker off the borders; alpha
					// 20, omega 30 gives an arc from 21.5 to 28.5. Spans of 5 degrees or less keep
					// full width.
					if (this.omega - this.alpha > 5 ) {
						a = this.alpha + 1.5;
						o = this.omega - 1.5;
					}
					
					// The marker follows the ring's middle, rounded to a whole unit; inner 40,
					// outer 60 gives radius 50.
					double middle = Math.round(inner+(outer-inner)/2);
					Arc2D segment2 = new Arc2D.Double(0-middle,0-middle,2*middle,2*middle,a,o-a,Arc2D.OPEN);
					g2.draw(at.createTransformedShape(segment2));
					g2.setStroke(temp);			
		
				}
		
				// wenn das Segment markiert ist, weisse Umrandung zeichnen
				if (selected) {
					
					// etwas kleineres Segment innerhalb der Ringgrenzen
					double outer2 = outer - 1.0;
					double a = this.alpha;
					double o = this.omega;
 
					// The inset is skipped for a full 360 degree span as well as narrow ones, so a
					// full-circle highlight stays closed.
					if (this.omega - this.alpha > 5 && this.omega - this.alpha < 360) {
						a = this.alpha + 1.5;
						o = this.omega - 1.5;
					}

					// Das neue Segment erstellen und dann in Areas umwandeln
					// damit die Transformatinen passen
					Arc2D segment2 = new Arc2D.Double(0-outer2, 0-outer2, 2 * outer2, 2 * outer2, a, o - a, Arc2D.PIE);
					
					double inner2 = inner + 1.0;
					Ellipse2D whitespace2 = new Ellipse2D.Double(0-inner2,0-inner2,2 * inner2, 2 * inner2);
					Area areaSegment2 = new Area(segment2);
					
					Area areaWhitespace2 = new Area(whitespace2);
					areaSegment2.subtract(areaWhitespace2);
					// Saving and restoring the stroke keeps later segments on the thin outline
					// stroke.
					Stroke temp = g2.getStroke(); // save current stroke
					BasicStroke stroke = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
					g2.setStroke(stroke);
					g2.setPaint(Color.WHITE); // weisse Umrandung
					g2.draw(at.createTransformedShape(areaSegment2));
					g2.setStroke(temp);
				}
			}
		}
	}
}

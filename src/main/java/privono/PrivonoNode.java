package privono;

// Knoten des Eingabebaums: Name und Groesse in Bytes, die Kinder und
// Groessen liefert GeometryNode
public class PrivonoNode extends GeometryNode {

	public PrivonoNode(String name, long size) {
		super(name, size);
	}
}

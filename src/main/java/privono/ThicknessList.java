package privono;

public class ThicknessList {
	
	private double [] thickness;
	private double default_thickness;
	private double minimum_thickness;
	
	public ThicknessList(int size, double default_thickness, double minimum_thickness) {
		thickness = new double[size];
		this.default_thickness = default_thickness;
		this.minimum_thickness = minimum_thickness;
		for (int i=0;i<size;i++) {
			thickness[i] = this.default_thickness;
		}
	}
	
	/**
	 * Radius at the inner edge of a layer is the base default_thickness plus every layer below it.
	 * With default 2 and thicknesses {2,2,2}, layer 2 gives 6 and index 3, the outer edge of the
	 * outermost layer, gives 8. An index below 0 or further out gives only the base.
	 */
	public double getRadius(int distance2root) {
		double ret=default_thickness;
		if ( (distance2root>-1)&&(distance2root<=thickness.length) ) {
			for (int i=0;i<distance2root;i++){
				ret += thickness[i];
			}
			return ret;
		}
		else {
			return ret;
		}
		
	}
	
	public int getLayer(double distance) {
		if (distance>default_thickness) {
			double cumul = default_thickness;
			int i=0;
			boolean success=false;
			for (i=0;i<thickness.length;i++) {
				// Both bounds are strict, so a distance exactly on a layer edge returns -1.
				if ( (distance>cumul) && (distance<cumul+thickness[i])) {
					success=true;
					break;
				}
				cumul+=thickness[i];
			}
			if (success) {
				return i;
			}
			else{
				return -1;
			}
		}
		else{
			if(distance>0){ return 0;}
			else{ return -1;}
		}	
	}
	
	/**
	 * Returns true when distance lies in the inner half of the layer. The layer must be a valid
	 * index or the array access throws.
	 */
	public boolean isInnerBorder(int layer, double distance) {
		double dist = getRadius(layer);
		dist += thickness[layer]/2;
		if (distance < dist) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void modify(int layer, double amount, boolean direction){
		amount = amount/10;	//scaling the input amount down.
		if (direction) { //change thickness from that layer towards the root
			double minimum = (layer*minimum_thickness) + default_thickness;
			double maximum = (layer*default_thickness) + default_thickness;
			double actual = getRadius(layer);
			double newsize = actual - amount;
			if ((newsize>minimum)&&(newsize<maximum)){
				thickness[layer] += amount;
				if (thickness[layer]<0) thickness[layer] = 0;
				for (int i=0;i<layer;i++) {
					thickness[i] -= amount/layer;
				}
			}
			else{
				return; //do nothing
			}
		}
		else{
			if (layer < thickness.length){
				double minimum = ((layer+1)*default_thickness) + default_thickness;
				double maximum = (thickness.length*default_thickness) + default_thickness;		
				double actual = getRadius(layer+1);
				amount = -amount; //inverted for the outward direction
				double newsize = actual + amount;
				if ((newsize>minimum)&&(newsize<maximum)){
					thickness[layer] += amount;
					if (thickness[layer]<0) thickness[layer] = 0;
					for (int i=layer+1;i<thickness.length;i++){
						thickness[i] -= amount/(thickness.length-layer-1);
					}
					
				}
				else{
					return; // do nothing
				}
			}
		}
	}
	
	
	
}

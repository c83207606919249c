// Stand-in for droidcharts' Font: label text size for the pie stand-in.
package net.droidsolutions.droidcharts.awt;

public class Font {

	private final float size;

	public Font() {
		this.size = 12f;
	}

	public float getSize() {
		return size;
	}
}

/*
 * Immutable pair naming a section and a row offset within that section's body rows.
 */
package my.android.list;

public class Position {
	private int section;
	private int offset;
	
	public int getSection() {
		return section;
	}
	
	public int getOffset() {
		return offset;
	}

	public Position(int section, int offset) {
		super();
		this.section = section;
		this.offset = offset;
	}

}

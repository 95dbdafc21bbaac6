/*
 * Pairs a byte code, passed to the TypeBase constructor, with a Class.
 */
package app.analytics;

public class TypedClassRef extends TypeBase {
	public final Class type;
	
	public TypedClassRef(byte code, Class type) {
		super(code);
		this.type = type;
	}
}

package app.analytics;

/**
 * Base of the typed references, made with their one-byte type code.
 */
public class TypeBase {
	public TypeBase(byte code) {
	}
}

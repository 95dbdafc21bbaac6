package app.analytics;

/**
 * Base of the typed references: keeps the one-byte type code given at construction.
 */
public class TypeBase {
	public final byte code;

	public TypeBase(byte code) {
		this.code = code;
	}
}

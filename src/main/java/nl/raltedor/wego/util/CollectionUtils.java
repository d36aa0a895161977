package nl.raltedor.wego.util;

import java.util.Collection;

public final class CollectionUtils {

	/**
	 * True when the collection holds at least one element; null counts as empty.
	 */
	public static boolean isFilled(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}
}

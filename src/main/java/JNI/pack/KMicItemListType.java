/*
 * Holds the generic type List<KMicItem> so Gson can turn a JSON array into that list.
 */
package JNI.pack;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.model.KMicItem;

import java.util.List;

final class KMicItemListType extends TypeToken<List<KMicItem>>{ }

/*
 * Holds the generic type List<KRoomUserInfo> for Gson; getVipUsers uses it to parse the VIP list.
 */
package JNI.pack;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.model.KRoomUserInfo;

import java.util.List;

final class KRoomVipListType extends TypeToken<List<KRoomUserInfo>>{ }

/*
 * Orders session items by mType in descending order, treating any two items whose mType is 100 or
 * less as equal.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.SessionItem;

import java.util.Comparator;

public class SessionItemComparator implements Comparator
{
  public int compare(Object object1, Object object2)
  {
    return compareSessionItems((SessionItem)object1, (SessionItem)object2);
  }
  
  public int compareSessionItems(SessionItem sessionItem1, SessionItem sessionItem2)
  {
    // Types 150 and 120 give 120 - 150 = -30, so 150 sorts first.
    return (sessionItem1.mType <= 100) && (sessionItem2.mType <= 100) ? 0 : sessionItem2.mType - sessionItem1.mType;
  }
}

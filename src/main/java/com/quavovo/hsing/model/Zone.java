package com.quavovo.hsing.model;

import java.io.Serializable;

/**
 * A region from GetZoneList. A parent zone holds subzones; only subzones are picked, and they keep
 * their parent's name.
 */
public class Zone implements Serializable {

	public int id;
	public String name;
	public boolean mIsParent;
	public String mParentName;
	public int mChildrenCount;
	public boolean mIsCheck;
}

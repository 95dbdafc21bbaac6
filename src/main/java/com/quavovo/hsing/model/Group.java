/*
 * Serializable group holding an id, a name, counts, tags and a member list. getName builds a
 * display name and getGroupMember finds a member by uid.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable
{

	public int id;
	public String name;
	public int manager;
	public int person;
	public int max_person;
	public ArrayList<String> tags;
	public int Auth;
	public ArrayList<GroupMemberBean> members;

	public Group()
	{
	}

	@Override
	public String toString()
	{
		return "Group [id=" + id + ", name=" + name + ", manager=" + manager
				+ ", members=" + members + "]";
	}

	/** 获取群显示名：优先用群名，其次用群友名 */
	public String getName()
	{
		// With no name, joins the member names with commas: members A and B give "A,B". A null or
		// empty member list gives "".
		String obj = null;
		if (name != null && name.length()!=0)
		{
			obj = name;
		} else
		{
			StringBuffer buffer = new StringBuffer();
			if (members != null)
			for (GroupMemberBean gm : members)
			{
				UserInfo user = null;
				if (user != null)
				{
					buffer.append(user.nick + ",");
					gm.name = user.nick;
				} else
					buffer.append(gm.name + ",");
			}
			// Removes the trailing comma left by the last append; skipped when nothing was
			// appended.
			if (buffer.length() > 0)
				buffer.deleteCharAt(buffer.toString().length() - 1);
			obj = buffer.toString();
		}
		return obj;
	}

	
	public boolean isGroupOwner()
	{
		return false;
	}

	/**
	 * Linear scan that returns the first member whose uid matches. Returns null when none matches
	 * or when members is null.
	 */
	public GroupMemberBean getGroupMember(int uid)
	{
		GroupMemberBean member = null;
		if (members != null)
		{
			int size = members.size();
			for (int i = 0; i < size; i++)
			{
				GroupMemberBean gm = members.get(i);
				if (gm.uid == uid)
				{
					member = gm;
					break;
				}
			}
		}
		return member;
	}

}

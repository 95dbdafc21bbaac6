/*
 * Callbacks for group updates carrying action and reason, and for named group notices.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.Group;

public interface GroupOperationListener {
    public abstract void onGroupUpdated(int action_type,int reason,Group group);
    public abstract void onGroupNotice(int groupId,String name,int action_type);
}

/*
 * Runs on the UI thread after a role swap is reported to AdminVipFragment. It may toast which
 * privilege the current user lost, then removes the source user from the fragment's list and
 * refreshes the empty view. Finally it posts event 9206 with cacheHit set so that room user lists
 * refresh. It reads and writes the fragment's currentRole, which onUserInt sets before a manager
 * or mute action.
 */
package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.views.ToastUtils;

class AdminRemoveRunnable implements Runnable {
    final AdminVipFragment fragment;
    final KRoomUserInfo operator;
    final KRoomUserInfo target;

    AdminRemoveRunnable(AdminVipFragment adminVipFragment, KRoomUserInfo kRoomUserInfo1, KRoomUserInfo kRoomUserInfo2) {
        fragment = adminVipFragment;
        operator = kRoomUserInfo1;
        target = kRoomUserInfo2;
    }

    @Override
    public void run() {
        // The runnable is queued, so the fragment may be gone by the time it runs, and touching
        // its views then would fail.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached())
            return;

        if (operator.getRole() == 10 &&
                target.getUid() == HSingApplication.getInstance().getUid()) {
            // 需要判断是否是执行了取消房管、贵宾，禁言，提示执行了哪一项
            if (fragment.currentRole == 0) {
                fragment.currentRole = fragment.adapter.getRole();
            }
            if (fragment.currentRole == 400) {
                ToastUtils.show(fragment.getActivity(), R.string.has_cancel_manager);
            } else if (fragment.currentRole == 300) {
                ToastUtils.show(fragment.getActivity(), R.string.has_cancel_vip);
            } else if (fragment.currentRole == 2000) {
                ToastUtils.show(fragment.getActivity(), R.string.has_cancel_mute);
            }
        }
        fragment.adminVipList.remove(operator);

        // 判断是否显示nodata
        fragment.updateEmptyView();

        EventDispatcher.Event event = new EventDispatcher.Event(9206);
        event.cacheHit = true;
        EventDispatcher.getInstance().post(event);
    }
}

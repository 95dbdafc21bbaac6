/*
 * Timer task that logs in again as type 4 against the gateway domain. It starts from the stored
 * account's number and password. When a current user with a positive uid and a non-null token
 * exists, it uses that uid as the name and the token as the password instead, then calls
 * ProtoInterface.login, which needs the keep-alive thread to be alive.
 */
package JNI.pack;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.TimerTask;

class ReloginTask extends TimerTask {
    final ProtoInterface proto;
    final GTAccount account;

    ReloginTask(ProtoInterface protoInterface, GTAccount account) {
        this.proto = protoInterface;
        this.account = account;
    }

    @Override
    public void run() {
        AppLog.info("ProtoInterface", "to last time " + (System.currentTimeMillis() - proto.lastLoginTime));
        String url = ApiUrls.gatewayDomain;
        String loginName = account.number;
        String password = account.password;
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        String token = HSingApplication.getInstance().getToken();
        // For example, a current user with uid 123 and a token gives login(4, gatewayDomain,
        // "123", token); with no current user, the stored number and password are used.
        if (user != null && user.uid > 0 && token != null) {
            loginName = String.valueOf(user.uid);
            password = token;
            AppLog.info("TEST", "relogin  " + loginName);
        }
        // login throws if the keep-alive thread is not alive; an exception thrown from a TimerTask
        // ends the Timer's thread, so no later task on that timer runs.
        proto.login(4, url, loginName, password);
    }
}

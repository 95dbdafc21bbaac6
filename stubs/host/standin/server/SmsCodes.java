package standin.server;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONException;

import standin.server.StandInServer.Request;
import standin.server.State.Account;
import standin.server.State.SmsCode;

import static standin.server.StandInServer.rescode;

/**
 * The SMS-code pages of the stand-in server (api2), for the SMS registration and the older phone
 * binding: a code is "sent" in a cookie session (no SMS goes out: the phone's inbox is
 * State.smsCodes) and checked in the same session; a checked code then lets the phone be registered,
 * or bound by a signed-in user (bind_mobile comes without the cookie), once.
 */
final class SmsCodes {
    static final String SESSION = "PHPSESSID";

    private final StandInServer server;
    private final State state;
    private final SecureRandom random = new SecureRandom();

    SmsCodes(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("api2:send_msg_code", this::send);
        server.on("api2:check_msg_code", this::check);
        server.on("api2:register_user_by_mobile", this::registerByMobile);
    }

    private Object send(Request r) throws JSONException {
        String mobile = r.get("mobile");
        if (mobile == null || !mobile.matches("\\+\\d+-\\d{6,}")) {
            return rescode(402, "bad mobile");
        }
        String session = r.cookies.get(SESSION);
        if (session == null) {
            session = UUID.randomUUID().toString().replace("-", "");
            r.setCookies.put(SESSION, session);
        }
        SmsCode sms = new SmsCode();
        sms.session = session;
        sms.code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(mobile, sms);
        server.save();
        return rescode(200, "ok");
    }

    private Object check(Request r) throws JSONException {
        SmsCode sms = state.smsCodes.get(r.get("mobile"));
        if (sms == null || !sms.session.equals(r.cookies.get(SESSION)) || !sms.code.equals(r.get("code"))) {
            return rescode(401, "wrong code");
        }
        sms.checked = true;
        server.save();
        return rescode(200, "ok");
    }

    /** True once after a code sent to this mobile was checked: the code is used up. */
    static boolean useCheckedCode(State state, Request r) {
        SmsCode sms = state.smsCodes.get(r.get("mobile"));
        if (sms == null || !sms.checked) {
            return false;
        }
        state.smsCodes.remove(r.get("mobile"));
        return true;
    }

    private Object registerByMobile(Request r) throws JSONException {
        if (state.byMobile(r.get("mobile")) != null) {
            return rescode(401, "account exists");
        }
        if (r.get("passwd") == null || r.get("passwd").isEmpty()) {
            return rescode(402, "password missing");
        }
        if (!useCheckedCode(state, r)) {
            return rescode(403, "phone not checked");
        }
        Account account = new Account();
        account.uid = state.nextUid++;
        account.mobile = r.get("mobile");
        account.passwd = r.get("passwd");
        account.nick = r.get("nick") == null ? "" : r.get("nick");
        account.sex = r.getInt("sex", 0);
        account.birthday = r.get("birthday") == null ? "" : r.get("birthday");
        account.zone = r.getInt("zone", 0);
        account.country = Integer.parseInt(account.mobile.substring(1, account.mobile.indexOf('-')));
        state.accounts.add(account);
        server.save();
        return rescode(200, "ok").put("uid", account.uid);
    }
}

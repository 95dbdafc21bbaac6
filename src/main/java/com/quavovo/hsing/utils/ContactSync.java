/*
 * Reads phone numbers from the device contacts, normalizes them, and posts them as a JSON array to
 * the friends-by-mobile endpoint to find matching users, reporting the outcome through a
 * dispatched event. syncContactsInBackground runs the whole job on the long-task executor via
 * ContactSyncTask, while uploadContacts queries contacts on its calling thread. If nothing usable
 * is read, the event is posted at once as a success; otherwise ContactsUploadHandler posts it when
 * the request completes.
 */
package com.quavovo.hsing.utils;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSync
{
    public static void syncContactsInBackground()
    {
        TaskExecutors.getInstance().executeLong(new ContactSyncTask());
    }

    public static void uploadContacts()
    {
        EventDispatcher.Event evt = new EventDispatcher.Event(801);

        String cs = readPhoneContacts();

        if (TextUtils.isEmpty(cs))
        {
            evt.success = true;
            EventDispatcher.getInstance().post(evt);
        }
        else
        {
            // cacheHit starts false, and the handler sets it true only when the reply yields rows.
            evt.cacheHit = false;

            RequestParams params = new RequestParams();

            params.put("uid", HSingApplication.getInstance().getUid());
            params.put("mobiles", cs);

            // Asynchronous POST; the handler receives evt and posts it itself on both success and
            // failure.
            HttpHelper2.requestAsync(ApiUrls.friendsByMobileUrl, HttpHelper2.HttpMethod.POST, params, null, 0, 0, null, new ContactsUploadHandler(true, evt));
        }
    }

    private static String readPhoneContacts()
    {
        Cursor cursor = null;

        String jsonStirng = null;
        try
        {
            JSONArray contactsArray = new JSONArray();

            // Queries every phone data row, projecting the display name as column 0 and the number
            // stored in data1 as column 1.
            cursor = HSingApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { "display_name", "data1" }, null, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String phoneNumber = cursor.getString(1);

                    if (!TextUtils.isEmpty(phoneNumber))
                    {
                        phoneNumber = phoneNumber.trim();

                        phoneNumber = TextFormatUtils.removeSpacesAndDashes(phoneNumber);
                        // A number without a leading plus gets +886- prepended, so 0912345678
                        // becomes +886-0912345678, while +15551234 is kept as is.
                        if (!phoneNumber.startsWith("+")) {
                            phoneNumber = "+886-" + phoneNumber;
                        }

                        // Skips the user's own number by comparing the normalized string with the
                        // current user's mobile.
                        if (!phoneNumber.equals(UserInfoManager.getInstance().getCurrentUser().mobile))
                        {
                            String contactName = cursor.getString(0);
                            AppLog.info("contacts", "name=" + contactName + ",number=" + phoneNumber);

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("mobile", phoneNumber);
                            // Prefixing an empty string turns a null display name into the text
                            // null, so the uname key is still written.
                            jsonObject.put("uname", "" + contactName);
                            contactsArray.put(jsonObject);
                        }
                    }
                }
                jsonStirng = contactsArray.toString();
                // Every kept entry's mobile starts with a plus, so a string without one is the
                // empty array [], and null is returned so the caller treats it as nothing to
                // upload.
                if (!jsonStirng.contains("+"))
                    jsonStirng = null;
            }
        }
        catch (Exception e)
        {
            // Any exception leaves jsonStirng null, which uploadContacts handles the same way as
            // having no contacts.
            e.printStackTrace();
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }

        }
        finally
        {
            // Runs on every path; the isClosed check skips the close when the catch block already
            // closed the cursor.
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return jsonStirng;
    }
}

/*
 * Fetches charm rankings (whichRank 1) or contribution rankings (whichRank 2) for a daily, weekly
 * or monthly period and hands the parsed users to the listener registered for that period.
 * requestRanking passes whichRank as the HttpHelper2 request code and the period as the tag.
 * onResult reads both back to choose the cache file and the parser, writes the raw response array
 * to that file, and notifies the listener. notifyCachedRanking later reads the same file, so
 * cached data exists only for a period and rank pair that has had a successful response.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.CharmItem;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.model.ContributionItem;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharmRankingLoader implements HttpHelper2.ResultCallback {
    /**
     * One listener slot per period. onResult and notifyCachedRanking pick the slot by the type
     * string.
     */
    public DailyRankingListener dailyListener;
    public WeeklyRankingListener weeklyListener;
    public MonthlyRankingListener monthlyListener;

    /**
     * Null is ignored, so the clear methods are the only way to empty a slot.
     */
    public void setDailyListener(DailyRankingListener dailyListener) {
        if (dailyListener != null) this.dailyListener = dailyListener;
    }

    public void setWeeklyListener(WeeklyRankingListener weeklyListener) {
        if (weeklyListener != null) this.weeklyListener = weeklyListener;
    }

    public void setMonthlyListener(MonthlyRankingListener monthlyListener) {
        if (monthlyListener != null) this.monthlyListener = monthlyListener;
    }

    public void clearDailyListener() {
        if (dailyListener != null) this.dailyListener = null;
    }

    public void clearWeeklyListener() {
        if (weeklyListener != null) this.weeklyListener = null;
    }

    public void clearMonthlyListener() {
        if (monthlyListener != null) this.monthlyListener = null;
    }

    /**
     * 向后台请求最新排行，whichRank 为 1 时是魅力榜，为 2 时是贡献榜。
     */
    public void requestRanking(String type, int whichRank) {
        RequestParams params = new RequestParams();
        /**
         * type分别有:
         * 为"daily",为"weekly"。为"monthly"
         */
        params.put("type", type);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        // whichRank selects the server action, and any value other than 1 or 2 sends no request.
        // The same whichRank and type come back in onResult as requestCode and tag.
        switch (whichRank) {
            case 1:
                params.put("action", "GetUserCharmRanking");
                HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET,
                        params, this, whichRank, type);
                break;
            case 2:
                params.put("action", "GetUserContributeRanking");
                HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET,
                        params, this, whichRank, type);
                break;
            default:
                break;
        }
    }

    public void notifyCachedRanking(String type, int whichRank) {
        String charmRankCacheText = FileUtils
                .readFileToString(getCacheFile(type, whichRank));
        ArrayList<CharmUserItem> rankUsers = new ArrayList<>();
        // isVerified is true only when the whole cached array parsed and held at least one item.
        // Any exception while parsing leaves it false, and rankUsers then still holds the items
        // parsed before the failure.
        boolean isVerified = false;
        try {
            JSONArray charmRankDataArray = new JSONArray(charmRankCacheText);
            int count = charmRankDataArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = charmRankDataArray.getJSONObject(i);
                CharmUserItem item = null;
                // Rank 1 parses with CharmItem and rank 2 with ContributionItem. Any other value
                // adds a null entry for each element.
                switch (whichRank) {
                    case 1:
                        item = CharmItem.parseFromJson(object);
                        break;
                    case 2:
                        item = ContributionItem.parseFromJson(object);
                        break;
                    default:
                        break;
                }
                rankUsers.add(item);
            }
            isVerified = rankUsers != null && !rankUsers.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The period's listener is called even when isVerified is false, with whatever was parsed.
        // An unknown type calls no listener.
        switch (type) {
            case "daily":{
                dailyListener.onCachedRankingLoaded(isVerified, rankUsers, type);
                break;
            }
            case "weekly":{
                weeklyListener.onCachedRankingLoaded(isVerified, rankUsers, type);
                break;
            }
            case "monthly":{
                monthlyListener.onCachedRankingLoaded(isVerified, rankUsers, type);
                break;
            }
            default:break;
        }
    }

    /**
     * Maps a rank and period to a file in the download directory. For example, (1, "weekly") gives
     * cache_charm_rank_weekly and (2, "daily") gives contribution_cache_file_daily. Any other pair
     * returns null.
     */
    private File getCacheFile(String type, int whichRank) {
        File file = null;
        switch (whichRank) {
            case 1:{
                switch (type) {
                    case "daily":{
                        file = new File(FileUtils.getDownloadDir(),
                                "cache_charm_rank_daily");
                        break;
                    }
                    case "weekly":{
                        file = new File(FileUtils.getDownloadDir(),
                                "cache_charm_rank_weekly");
                        break;
                    }
                    case "monthly":{
                        file = new File(FileUtils.getDownloadDir(),
                                "cache_charm_rank_monthly");
                        break;
                    }
                    default:break;
                }
                break;
            }
            case 2:{
                switch (type) {
                    case "daily":{
                        file = new File(FileUtils.getDownloadDir(),
                                "contribution_cache_file_daily");
                        break;
                    }
                    case "weekly":{
                        file = new File(FileUtils.getDownloadDir(),
                                "contribution_cache_file_weekly");
                        break;
                    }
                    case "monthly":{
                        file = new File(FileUtils.getDownloadDir(),
                                "contribution_cache_file_monthly");
                        break;
                    }
                    default:break;
                }
                break;
            }
            default:break;
        }
        return file;
    }

    @Override
    public void onResult(int statusCode, String content, int requestCode, Object tag) {
        // Only HTTP 200 is handled. Other statuses, error responses and JSON errors notify no
        // listener.
        if (statusCode == 200) {
            try {
                String type = (String) tag;
                JSONObject responseObj = new JSONObject(content);
                // A "code" field inside response_status marks a failed request, so only its
                // absence counts as success.
                if (!responseObj.getJSONObject("response_status").has("code")) {
                    JSONArray resArray = responseObj.getJSONArray("response_data");
                    // The raw array is written before parsing and replaces the previous cache
                    // (append is false), so notifyCachedRanking can rebuild the same list later.
                    FileUtils.writeLine(getCacheFile(type, requestCode),
                            resArray.toString(), false);
                    ArrayList<CharmUserItem> rankingUsers = new ArrayList<>();

                    int len = resArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject object = resArray.getJSONObject(i);
                        CharmUserItem item = null;
                        switch (requestCode) {
                            case 1:
                                item = CharmItem.parseFromJson(object);
                                break;
                            case 2:
                                item = ContributionItem.parseFromJson(object);
                                break;
                            default:
                                break;
                        }
                        rankingUsers.add(item);
                    }
                    // isGot is true in every call here, because failures return before this point.
                    // A period with no listener is skipped.
                    switch (type) {
                        case "daily":{
                            if (dailyListener != null) {
                                dailyListener.onRankingReceived(true, rankingUsers, type);
                            }
                            break;
                        }
                        case "weekly":{
                            if (weeklyListener != null) {
                                weeklyListener.onRankingReceived(true, rankingUsers, type);
                            }
                            break;
                        }
                        case "monthly":{
                            if (monthlyListener != null) {
                                monthlyListener.onRankingReceived(true, rankingUsers, type);
                            }
                            break;
                        }
                        default:break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The three period interfaces declare the same methods, and tag receives the period string.
     */
    public interface DailyRankingListener {

        void onRankingReceived(boolean isGot, ArrayList<CharmUserItem> rankingUsers,
                               Object tag);

        void onCachedRankingLoaded(boolean isVerified, ArrayList<CharmUserItem> data,
                                   Object tag);
    }

    public interface WeeklyRankingListener {

        void onRankingReceived(boolean isGot, ArrayList<CharmUserItem> rankingUsers,
                               Object tag);

        void onCachedRankingLoaded(boolean isVerified, ArrayList<CharmUserItem> data,
                                   Object tag);
    }

    public interface MonthlyRankingListener{

        void onRankingReceived(boolean isGot, ArrayList<CharmUserItem> rankingUsers,
                               Object tag);

        void onCachedRankingLoaded(boolean isVerified, ArrayList<CharmUserItem> data,
                                   Object tag);
    }
}

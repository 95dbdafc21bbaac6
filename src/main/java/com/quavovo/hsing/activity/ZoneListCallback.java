/*
 * Parses the zone list returned for SelectZoneActivity and fills its grids. Each top-level zone's
 * subzones are added to activity.zones with their parent's name, while the parents themselves are
 * not added. The subzone count of zone 886 goes to zoneCount and that of the other parents to
 * extraCount. fillGrids runs once, after the whole array is read.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.LoadingDialog2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ZoneListCallback implements HttpHelper2.ResultCallback {
    final SelectZoneActivity activity;

    ZoneListCallback(SelectZoneActivity target) {
        this.activity = target;
    }

    @Override
    public void onResult(int rescode, String response, int state, Object user) {
        // The loading dialog is closed before any check, so it goes away on every result.
        LoadingDialog2.dismiss();
        if (rescode == 200 && response != null) {
            try {
                JSONObject response2 = new JSONObject(response);
                boolean hasError = false;
                // Any "code" key in response_status counts as an error, and then nothing is
                // filled.
                if (response2.getJSONObject("response_status").has("code")) {
                    hasError = true;
                }
                {
                    if (!hasError) {
                        JSONArray zone_array = null;
                        // getJSONArray throws instead of returning null, so a missing array ends
                        // in the catch; zones added before that point stay, and fillGrids is not
                        // called.
                        zone_array = response2.getJSONArray("response_data");
                        if (zone_array != null) {
                            for (int i = 0; i < zone_array.length(); i++) {
                                Zone zone = new Zone();
                                JSONObject zone_obj = (JSONObject) zone_array.get(i);
                                zone.id = zone_obj.getInt("id");
                                zone.name = zone_obj.getString("name");
                                zone.mIsParent = true;
                                JSONArray children = zone_obj
                                        .getJSONArray("subzone");
                                if (children != null) {
                                    for (int j = 0; j < children.length(); j++) {
                                        Zone child = new Zone();
                                        JSONObject zone_child_obj = (JSONObject) children.get(j);
                                        child.id = zone_child_obj
                                                .getInt("id");
                                        child.name = zone_child_obj
                                                .getString("name");
                                        child.mParentName = zone.name;
                                        activity.zones.add(child);
                                    }
                                    zone.mChildrenCount = children
                                            .length();
                                    // Every parent other than 886 overwrites extraCount, so the
                                    // last one wins: parents 886 with 34 subzones, then 1 with 5
                                    // and 2 with 3, give zoneCount 34 and extraCount 3.
                                    if(zone.id == 886) {
                                        activity.zoneCount = zone.mChildrenCount;
                                    } else {
                                        activity.extraCount = zone.mChildrenCount;
                                    }
                                }
                            }

                            activity.fillGrids();
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    }

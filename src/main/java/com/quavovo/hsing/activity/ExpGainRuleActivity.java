/*
 * Shows the experience-gain rules as a table. onCreate posts a TaskSetting request of type "exp"
 * with the user's uid and token, and the response goes to ExpGainRuleResponseHandler. loadTasks
 * parses the "response_data" array of a response body into Task objects. When any were parsed,
 * showTasks inflates one table row per task showing its action, value and description.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Task;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpGainRuleActivity extends BasicActivity {
    /**
     * Collects the parsed tasks; it is created in onCreate before the request is sent.
     */
    private ArrayList<Task> tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exp_gain_rule);

        ToolbarUtils.setBackTitleRes(getToolbar(), ExpGainRuleActivity.this, R.string.gain_experience_rule, backListener);

        tasks = new ArrayList<Task>();
        requestTasks();
    }

    private void requestTasks() {
        RequestParams params = new RequestParams();
        params.put("action", "TaskSetting");
        params.put("type", "exp");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        // The response is delivered to an ExpGainRuleResponseHandler that holds this activity.
        HttpHelper2.requestAsync(ApiUrls.indexUrl,
                HttpHelper2.HttpMethod.POST,
                params,
                null,
                0,
                0,
                null,
                new ExpGainRuleResponseHandler(this));
    }

    /**
     * Package-visible, so other code in the same package can pass a response body in. Any parse
     * failure, such as invalid JSON or a missing response_data key, is caught and printed, and the
     * table is left unchanged; an empty array also shows nothing.
     */
    void loadTasks(String string) {
        try {
            JSONObject json = new JSONObject(string);
            JSONArray array = json.getJSONArray("response_data");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    tasks.add(Task.parseTask(object));
                }
                if (tasks.size() > 0) {
                    showTasks();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTasks() {
        TableLayout tableLayout = (TableLayout)findViewById(R.id.activity_exp_gain_rule_layout);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // A 1 dp top margin, converted to pixels, separates consecutive rows.
        params.topMargin = DensityUtils.dpToPxLegacy(getApplicationContext(), 1.0F);
        for (Task task : tasks) {
            // The row is inflated without a parent, so its layout params are set explicitly before
            // it is added to the table.
            TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.table_row_exp_gain_rule, null);
            tableRow.setLayoutParams(params);

            TextView actionText = (TextView)tableRow.findViewById(R.id.exp_gain_rule_action);
            TextView valueText = (TextView)tableRow.findViewById(R.id.exp_gain_rule_value);
            TextView descText = (TextView)tableRow.findViewById(R.id.exp_gain_rule_desc);

            actionText.setText(task.mAction);
            valueText.setText(String.valueOf(task.mValue));
            descText.setText(String.valueOf(task.mDesc));
            tableLayout.addView(tableRow);
        }
    }
}

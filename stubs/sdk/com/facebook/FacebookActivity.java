/*
 * Stand-in for the Facebook SDK 4.x screens (declare it in the manifest). A plain form:
 * for login, the Facebook id and name to sign in as (the result gives them as extras "id" and
 * "name"); for a share or message dialog, the link being shared with Post/Send and Cancel.
 * Back or Cancel ends it with RESULT_CANCELED, as a user closing Facebook's screen would.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_TEXT = "text";

    private EditText idEdit;
    private EditText nameEdit;

    public static Intent loginIntent(Context context) {
        return new Intent(context, FacebookActivity.class);
    }

    /** A share or message dialog: action is the confirm button's word, text the shared link. */
    public static Intent shareIntent(Context context, String action, String text) {
        return new Intent(context, FacebookActivity.class)
                .putExtra(EXTRA_ACTION, action)
                .putExtra(EXTRA_TEXT, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        form.addView(title);
        String action = getIntent().getStringExtra(EXTRA_ACTION);
        Button confirm = new Button(this);
        if (action == null) {
            title.setText("Facebook: sign in");
            idEdit = new EditText(this);
            idEdit.setHint("Facebook id");
            idEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            form.addView(idEdit);
            nameEdit = new EditText(this);
            nameEdit.setHint("Name");
            form.addView(nameEdit);
            confirm.setText("Log in");
        } else {
            title.setText("Facebook: " + getIntent().getStringExtra(EXTRA_TEXT));
            confirm.setText(action);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        form.addView(confirm);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        form.addView(cancel);
        setContentView(form);
    }

    private void confirm() {
        Intent result = new Intent();
        if (idEdit != null) {
            String id = idEdit.getText().toString().trim();
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(id)) {
                idEdit.setError("Facebook id");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                nameEdit.setError("Name");
                return;
            }
            result.putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}

/*
 * Opens RecomModuleActivity for the more view of a module row, sending that module's name and id.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.RecomModuleActivity;

class ModuleClickListener implements View.OnClickListener {
    final HomeRecomAdapter owner;

    ModuleClickListener(final HomeRecomAdapter owner) { super(); this.owner = owner; }

    @Override
    public void onClick(View v) {
        // The tag is the modules index set by bindModuleRow, already adjusted for the banner and
        // issue rows, so it indexes owner.modules directly.
        int mPosition = (Integer)v.getTag();
        Intent intent = new Intent(this.owner.context, RecomModuleActivity.class);
        intent.putExtra("recom_module_name", this.owner.modules.get(mPosition).getModuleName());
        intent.putExtra("recom_module_id", this.owner.modules.get(mPosition).getModuleId());
        this.owner.context.startActivity(intent);
    }
}

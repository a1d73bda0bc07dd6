/*
 * Listener for item selection on an AdapterView; both callbacks have empty bodies, so selecting or
 * clearing an item has no effect.
 */
package com.brivinia.distancelasermeter;

import android.view.View;
import android.widget.AdapterView;

public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

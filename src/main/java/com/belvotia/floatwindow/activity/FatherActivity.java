/*
 * Base for the float-window screens: it supplies the ORMLite SQLiteHelper and a back$onclick
 * handler, usable from layouts, that finishes the activity.
 */
package com.belvotia.floatwindow.activity;

import android.os.Bundle;
import android.view.View;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.belvotia.floatwindow.db$download.SQLiteHelper;

public class FatherActivity extends OrmLiteBaseActivity<SQLiteHelper> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public void back$onclick(View pView)
    {
        finish();
    }
}

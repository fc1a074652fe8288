/*
 * Shows the start screen list: launcher_labels fills the rows, and the parallel launcher_classes
 * array gives the class to open for each row, matched by position. Each lifecycle step is passed
 * on to AdManager, which is set up once per process through a static flag on the first onCreate.
 * The options menu offers About, which shows dialog 0 built by AboutDialogs.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The start screen: lists the sections and the store link, and opens the chosen one through
 * ActivityLauncher.
 */
public class AghaniMisrya2017 extends SherlockListActivity {
    private static final int ABOUT_DIALOG = 0;
    /**
     * Static, so it stays set for later instances in the same process and initManagers runs only
     * on the first onCreate.
     */
    private static boolean adsInitialized = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (!adsInitialized) {
            AdManager.initManagers();
            adsInitialized = true;
        }
        AdManager.onActivityCreated(this);
        this.setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                this.getResources().getStringArray(R.array.launcher_labels)));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // launcher_classes must be in the same order as launcher_labels and at least as long. Row
        // 2 opens the class name at index 2, and a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String className = this.getResources().getStringArray(R.array.launcher_classes)[position];
        // The row's label is read back from the adapter and passed along with the class name.
        ActivityLauncher.launchActivityByName(this, className, (String) listView.getItemAtPosition(position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // Uses the same id as ActionBarHelper.handleOptionsItem, so both routes reach
            // onCreateDialog below.
            this.showDialog(ABOUT_DIALOG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Other ids go to the base class.
        return id == ABOUT_DIALOG ? AboutDialogs.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        // AdManager is told before the base pause, stop and destroy run, the reverse of start and
        // resume, which call super first.
        AdManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        AdManager.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AdManager.onActivitySaveInstanceState(this);
    }
}

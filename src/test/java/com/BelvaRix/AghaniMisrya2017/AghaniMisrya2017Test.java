/*
 * Robolectric tests of the launcher activity. startLauncher creates it through setup, and tap
 * clicks one list row and returns the next intent the activity started. The tests check four
 * things: fifteen section rows come first and the store row last; the store row opens a market
 * link; the about menu item shows a dialog carrying the version; and each section row starts the
 * class listed at the same index in launcher_classes.
 */
package com.BelvaRix.AghaniMisrya2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AghaniMisrya2017Test {

    private AghaniMisrya2017 startLauncher() {
        ActivityController<AghaniMisrya2017> controller = Robolectric.buildActivity(AghaniMisrya2017.class);
        return controller.setup().get();
    }

    private Intent tap(AghaniMisrya2017 launcher, int position) {
        ListView list = launcher.getListView();
        // The row is clicked with no view; its position also serves as its id.
        list.performItemClick(null, position, position);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void listsTheSectionsAndTheStoreLink() {
        AghaniMisrya2017 launcher = startLauncher();
        ListView list = launcher.getListView();
        // Sixteen rows: fifteen sections at positions 0 to 14, then the store entry at 15.
        assertEquals(16, list.getAdapter().getCount());
        assertEquals(launcher.getString(R.string.Market60243_label), list.getAdapter().getItem(15));
    }

    @Test
    public void storeEntryOpensTheMarketLink() {
        AghaniMisrya2017 launcher = startLauncher();
        Intent intent = tap(launcher, 15);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://" + launcher.getString(R.string.Market60243_sublink), intent.getDataString());
    }

    @Test
    public void aboutItemShowsTheAboutDialogWithTheVersion() {
        AghaniMisrya2017 launcher = startLauncher();
        // The menu handler is called directly with an item whose id is R.id.about, so no menu has
        // to be inflated.
        launcher.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(
                launcher, 0, R.id.about, 0, 0, null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertTrue(version.getText().toString().contains("1.0"));
    }

    @Test
    public void eachSectionRowStartsItsRegisteredSection() {
        AghaniMisrya2017 launcher = startLauncher();
        String[] classes = launcher.getResources().getStringArray(R.array.launcher_classes);
        for (int i = 0; i < 15; i++) {
            Intent intent = tap(launcher, i);
            assertEquals("com.BelvaRix.AghaniMisrya2017." + classes[i], intent.getComponent().getClassName());
            // resolveActivity returns null for a class the manifest does not declare; the class
            // name is the message shown when it fails.
            assertNotNull(classes[i], launcher.getPackageManager().resolveActivity(intent, 0));
        }
    }
}

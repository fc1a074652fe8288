/*
 * Runs off the UI thread, parses the saved history XML, and merges its records with the owner's
 * in-memory list under owner.lock. Records from the file come first, then those already in memory,
 * and the LinkedHashSet drops any record equal to an earlier one. Only a merge that changes the
 * list flags historicalRecordsChanged and posts a RefreshRunnable to the owner's handler.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the owner's history file (written by HistoryWriteTask) and puts its records before the
 * ones added since; a missing file means no history yet.
 */
final class HistoryReadTask implements Runnable {
	final ActivityChooserModel owner;

	HistoryReadTask(ActivityChooserModel owner, byte unused) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		FileInputStream in;
		try {
			in = owner.context.openFileInput(owner.historyFileName);
		} catch (FileNotFoundException e) {
			// With no file there is nothing to merge and no stream to close.
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take it from the document itself.
			parser.setInput(in, null);
			List read = new ArrayList();
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
					read.add(new ComponentWeight(parser.getAttributeValue(null, "activity"),
							Long.parseLong(parser.getAttributeValue(null, "time")),
							Float.parseFloat(parser.getAttributeValue(null, "weight"))));
				}
			}
			synchronized (owner.lock) {
				Set merged = new LinkedHashSet(read);
				merged.addAll(owner.historicalRecords);
				// Equal sizes mean every record read was already in memory, so nothing changes.
				// Example: 3 records are read and both in-memory records equal two of them, so the
				// merged size 3 is not 2, and the list becomes those 3 records.
				if (merged.size() != owner.historicalRecords.size()) {
					owner.historicalRecords.clear();
					owner.historicalRecords.addAll(merged);
					owner.historicalRecordsChanged = true;
					owner.handler.post(new RefreshRunnable(this));
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + owner.historyFileName, e);
		} finally {
			// Closing runs whether parsing succeeded or not, and a failed close is ignored.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}

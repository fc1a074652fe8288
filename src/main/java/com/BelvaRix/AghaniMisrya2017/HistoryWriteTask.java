/*
 * Copies the owner's history list under owner.lock, then writes the copy outside the lock as UTF-8
 * XML. The output is a historical-records root with one historical-record element per record,
 * holding the flattened activity component, time and weight, the names HistoryReadTask parses.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Writes a copy of the owner's history records to its history file, read back by HistoryReadTask. */
final class HistoryWriteTask implements Runnable {
	final ActivityChooserModel owner;

	HistoryWriteTask(ActivityChooserModel owner, byte unused) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		List records;
		synchronized (owner.lock) {
			// Copying under the lock keeps the slow file write from blocking threads that change
			// the list.
			records = new ArrayList(owner.historicalRecords);
		}
		try {
			// MODE_PRIVATE replaces any earlier file, so the file holds only this copy.
			FileOutputStream out = owner.context.openFileOutput(owner.historyFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, null);
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (Object record : records) {
					ComponentWeight weight = (ComponentWeight) record;
					serializer.startTag(null, "historical-record");
					serializer.attribute(null, "activity", weight.activity.flattenToString());
					serializer.attribute(null, "time", String.valueOf(weight.time));
					serializer.attribute(null, "weight", String.valueOf(weight.weight));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				// Closes the stream even when serializing throws, and any IOException from writing
				// or closing is logged, not thrown.
				out.close();
			}
		} catch (IOException e) {
			Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + owner.historyFileName, e);
		}
	}
}

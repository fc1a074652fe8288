/*
 * Keeps one chooser model per name that lists the activities able to handle an intent and ranks
 * them by a history of past choices. get creates or reuses a model and queues a background read of
 * its history file. setIntent fills the list from the package manager and sorts it. chooseActivity
 * and setDefaultActivity each append a weighted record, which trims the history, queues a
 * background write and re-sorts. The sorter does the ranking, and observers hear of changes
 * through notifyChanged. The list, the history and their flags are guarded by lock.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {

	static final String TAG = ActivityChooserModel.class.getSimpleName();

	/**
	 * Guards DATA_MODELS, so two callers asking for the same name get the same instance.
	 */
	private static final Object REGISTRY_LOCK = new Object();

	/**
	 * One model per name passed to get; this class only ever adds entries, never removes them.
	 */
	private static final Map DATA_MODELS = new HashMap();

	/**
	 * Taken inside REGISTRY_LOCK in get, so taking the two locks in the reverse order elsewhere
	 * could deadlock.
	 */
	final Object lock = new Object();

	private final List activities = new ArrayList();

	final List historicalRecords = new ArrayList();

	final Context context;

	final String historyFileName;

	private Intent intent;

	private ListsCallback sorter = new RankingSorter(this, (byte) 0);

	private ActivityChooserListener listener;

	/**
	 * Cap on history entries; trimHistoricalRecords drops the oldest ones beyond it.
	 */
	private int historyMaxSize = 50;

	/**
	 * Cleared when a read is queued and set again when a write is queued, so get queues a new read
	 * only after a write.
	 */
	private boolean canReadHistoricalData = true;

	private boolean readHistoricalDataCalled = false;

	/**
	 * Starts true so the first get for a name queues a read; set by adds and trims, and cleared
	 * when a write is queued.
	 */
	boolean historicalRecordsChanged = true;

	final Handler handler = new Handler();

	/**
	 * A single thread shared by every model, so history reads and writes run one at a time in the
	 * order they are queued.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	private ActivityChooserModel(Context context, String fileName) {
		this.context = context.getApplicationContext();
        // A null or empty name is kept as is, and then no history file is read or written.
        if (!TextUtils.isEmpty(fileName)) {
            // The history file always carries the .xml suffix
            if (fileName.endsWith(".xml")) {
                this.historyFileName = fileName;
            } else {
                this.historyFileName = fileName + ".xml";
            }
        } else {
            this.historyFileName = fileName;
        }
	}

	public static ActivityChooserModel get(Context context,
			String dataModelName) {
		synchronized (REGISTRY_LOCK) {
			ActivityChooserModel activityChooser = (ActivityChooserModel) DATA_MODELS.get(dataModelName);
			if (activityChooser == null) {
				activityChooser = new ActivityChooserModel(context, dataModelName);
				DATA_MODELS.put(dataModelName, activityChooser);
			}
			synchronized (activityChooser.lock) {
				// On a new model both flags start true, so the first get for a name reads the
				// history file.
				if (activityChooser.canReadHistoricalData && activityChooser.historicalRecordsChanged) {
					activityChooser.canReadHistoricalData = false;
					activityChooser.readHistoricalDataCalled = true;
					if (!TextUtils.isEmpty(activityChooser.historyFileName)) {
						EXECUTOR.execute(new HistoryReadTask(activityChooser, (byte) 0));
					}
				}
			}
			return activityChooser;
		}
	}

	private boolean addHistoricalRecord(ComponentWeight weight) {
		boolean added;
		synchronized (lock) {
			added = historicalRecords.add(weight);
			if (added) {
				historicalRecordsChanged = true;
				// Trim first so the list is back within historyMaxSize before the write is queued
				// and the activities are re-sorted.
				trimHistoricalRecords();
				// Write the changed history in the background
				synchronized (lock) {
					if (!readHistoricalDataCalled)
						throw new IllegalStateException(
								"No preceding call to #readHistoricalData");
					if (historicalRecordsChanged) {
						historicalRecordsChanged = false;
						canReadHistoricalData = true;
						if (!TextUtils.isEmpty(historyFileName))
							EXECUTOR.execute(new HistoryWriteTask(this, (byte) 0));
					}
				}
				// Re-rank after every added record so the new choice can move its activity.
				sortActivities();
			}
		}
		return added;
	}

	final void trimHistoricalRecords() {
		List records = this.historicalRecords;
		// Records are appended at the end, so the front holds the oldest; 53 records with a cap of
		// 50 give an overflow of 3, and index 0 is removed three times.
		int overflow = records.size() - historyMaxSize;
		if (overflow <= 0)
			return;
		historicalRecordsChanged = true;
		int count = 0;
		while (count < overflow) {
			records.remove(0);
			count++;
		}
	}

	final void sortActivities() {
		synchronized (lock) {
			// Skipped when there is no sorter or nothing to rank, and then observers are not
			// notified.
			if (sorter != null && !activities.isEmpty()) {
				// The sorter gets a read-only view of the history, so it can reorder activities
				// but not change the records.
				sorter.onListsReady(activities, Collections.unmodifiableList(historicalRecords));
				notifyChanged();
			}
		}
	}

	public final int getActivityCount() {
		synchronized (lock) {
			int size = activities.size();
			return size;
		}
	}

	public final ResolveInfo getActivity(int index) {
		synchronized (lock) {
			WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) activities.get(index);
			ResolveInfo resolveInfo = weightedResolveInfo.resolveInfo;
			return resolveInfo;
		}
	}

	public final int getActivityIndex(ResolveInfo resolveInfo) {
		List resolveInfos = activities;
		int resolveInfoCount = resolveInfos.size();
		for (int index = 0; index < resolveInfoCount; index++) {
			WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) resolveInfos.get(index);
			// Matches by reference, so the argument must be a ResolveInfo taken from this list; an
			// equal copy gives -1.
			if (weightedResolveInfo.resolveInfo == resolveInfo) {
				return index;
			}
		}
		return -1;
	}

	public final void setIntent(Intent intent) {
		synchronized (lock) {
			// A different instance rebuilds the list even when the two intents are equal.
			if (this.intent != intent) {
				this.intent = intent;
				activities.clear();
				// A null intent leaves the list empty and only notifies observers, since
				// sortActivities would skip an empty list.
				if (this.intent != null) {
					PackageManager packageManager = context.getPackageManager();
					List<ResolveInfo> resolveInfoList = packageManager
							.queryIntentActivities(this.intent, 0);
					int listSize = resolveInfoList.size();
					int index = 0;
					while (index < listSize) {
						ResolveInfo resolveInfo = (ResolveInfo) resolveInfoList
								.get(index);
						activities.add(new WeightedResolveInfo(this, resolveInfo));
						index++;
					}
					sortActivities();
				} else
					notifyChanged();
			}
		}
	}

	public final void setActivityChooserListener(ActivityChooserListener listener) {
		this.listener = listener;
	}

	public final Intent chooseActivity(int index) {
		WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) activities
				.get(index);
		ComponentName chosenComponent = new ComponentName(
				weightedResolveInfo.resolveInfo.activityInfo.packageName,
				weightedResolveInfo.resolveInfo.activityInfo.name);
		// Copies the model's intent and makes it explicit for the chosen package and class.
		Intent choiceIntent = new Intent(intent);
		choiceIntent.setComponent(chosenComponent);
		if (listener != null) {
			new Intent(choiceIntent);
			// A listener returning true takes over the choice: null is returned and no history
			// record is added.
			boolean handled = listener.onActivityChosen();
			if (handled)
				return null;
		}
		// Each ordinary choice counts with weight 1.0 at the current time.
		ComponentWeight componentWeight = new ComponentWeight(
				chosenComponent, System.currentTimeMillis(), 1.0F);
		addHistoricalRecord(componentWeight);
		return choiceIntent;
	}

	public final ResolveInfo getDefaultActivity() {
		synchronized (lock) {
			ResolveInfo resolveInfo;
			if (!activities.isEmpty()) {
				// The sorted list's first entry is the default, or null when no activity matched.
				resolveInfo = ((WeightedResolveInfo) activities.get(0)).resolveInfo;
			}else {
				resolveInfo = null;
			}
			return resolveInfo;
		}
	}

	public final void setDefaultActivity(int index) {
		// Both index and 0 must be valid positions, so an empty list throws from get.
		WeightedResolveInfo newDefaultResolveInf = (WeightedResolveInfo) activities
				.get(index);
		WeightedResolveInfo oldDefaultResolveInf = (WeightedResolveInfo) activities
				.get(0);
		// Weigh the new default just above the current one
		float weight = oldDefaultResolveInf != null
				? oldDefaultResolveInf.weight - newDefaultResolveInf.weight + 5.0F
				: 1.0F;
		ComponentName defaultName = new ComponentName(
				newDefaultResolveInf.resolveInfo.activityInfo.packageName,
				newDefaultResolveInf.resolveInfo.activityInfo.name);
		ComponentWeight componentWeight = new ComponentWeight(defaultName,
				System.currentTimeMillis(), weight);
		addHistoricalRecord(componentWeight);
	}

}

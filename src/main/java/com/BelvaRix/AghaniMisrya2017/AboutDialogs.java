package com.BelvaRix.AghaniMisrya2017;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
	static AlertDialog createAboutDialog(final Context context) {
		// Get title
		final String title = context.getString(R.string.about_dialog_title,
				context.getString(R.string.app_name));
		// Create content view using the context theme
		final Context dialogContext = new ContextThemeWrapper(context,
				R.style.AboutDialog);
		final View content = View.inflate(dialogContext, R.layout.about_dialog,
				null);
		// Get app version
		final View version = (View) content.findViewById(R.id.app_version);
		// Each lookup is null-checked, so a layout without that id is skipped. A view that exists
		// but is not a TextView would fail the cast.
		if (version != null) {
			((TextView) version).setText(Html.fromHtml(context.getString(
					R.string.about_dialog_app_version, getVersionName(context))));
		}
		final View developer = (View) content.findViewById(R.id.app_developer);
		if (developer != null) {
			((TextView) developer)
					.setText(Html.fromHtml(context.getString(
							R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
			developer.setVisibility(View.VISIBLE);
		}
		// Get build number
		final View build = (View) content.findViewById(R.id.build_version);
		if (build != null) {
			((TextView) build).setText(context.getString(
					R.string.about_dialog_build_version, "4.6.2/336"));
		}
		// Get copyright
		final View copyright = (View) content.findViewById(R.id.copyright);
		if (copyright != null) {
			((TextView) copyright).setText(context.getString(
					R.string.about_dialog_copyright, "2016"));
		}
		// Separator
		final View separator = (View) content.findViewById(R.id.about_separator);
		if (separator != null) {
			separator.setVisibility(View.VISIBLE);
		}
		// Hide the Andromo section
		final View andromo = (View) content.findViewById(R.id.about_andromo);
		if (andromo != null) {
			andromo.setVisibility(View.GONE);
		}
		// Hide the Andromo logo view
		final View andromoLogo = (View) content
				.findViewById(R.id.andromo_logo);
		if (andromoLogo != null) {
			andromoLogo.setVisibility(View.GONE);
		}
		// Hide the Andromo Banner view
		final View andromoBanner = (View) content
				.findViewById(R.id.andromo_banner);
		if (andromoBanner != null) {
			andromoBanner.setVisibility(View.GONE);
		}
		// Hide the custom text view
		final TextView customText = (TextView) content
		.findViewById(R.id.custom_text);
		if (customText != null) {
			customText.setVisibility(View.GONE);
		}
		// Tracking happens when the dialog is built, not when it is shown, so building a dialog
		// that is never shown still records a view.
		AnalyticsHelper.trackAboutScreen();
		// Hide analytics notice
		final View analytics = (View) content
				.findViewById(R.id.analytics_notice);
		if (analytics != null) {
			analytics.setVisibility(View.GONE);
		}
		// Create and return dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext)
				.setTitle(title)
				.setView(content)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon);
		return builder.create();
	}

	/**
	 * Returns this package's versionName, or an empty string when the lookup throws
	 * NameNotFoundException.
	 */
	private static String getVersionName(final Context context) {
		String appVersion = "";
		try {
			final String packageName = context.getPackageName();
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName,
							android.content.pm.PackageManager.GET_META_DATA);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing
		}
		return appVersion;
	}
}

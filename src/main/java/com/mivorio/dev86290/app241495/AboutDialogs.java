/*
 * Builds the app's About dialog: a themed context inflates the about layout, each optional view
 * found in it is filled, shown or hidden, and an AlertDialog with an OK button wraps the result.
 * refreshAnalyticsNotice re-applies the analytics notice visibility on a dialog that already
 * exists, and getAppVersion supplies the version text from the package manager.
 */
package com.mivorio.dev86290.app241495;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{
	static AlertDialog createDialog(final Context context)
	{
		final String dlgTitle = String.format("About %s", context.getString(R.string.app_name));
		// The same themed wrapper inflates the view and builds the AlertDialog, so the AboutDialog
		// style applies to both.
		final Context dlgContext = new ContextThemeWrapper(context, R.style.AboutDialog);

		//noinspection InflateParams
		final View dlgView = View.inflate(dlgContext, R.layout.about_dialog, null);
		TextView txtAppVersion = (TextView) dlgView.findViewById(R.id.app_version);
		// Every lookup is null-checked, so a layout that lacks any of these views still produces a
		// dialog.
		if( txtAppVersion != null )
			txtAppVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));

		TextView txtAppDeveloper = (TextView) dlgView.findViewById(R.id.app_developer);
		if( txtAppDeveloper != null )
		{
			// LinkMovementMethod makes the anchors in the HTML string respond to taps; without it
			// they render as links but do nothing.
			txtAppDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
			txtAppDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
			txtAppDeveloper.setVisibility(View.VISIBLE);
		}

		View aboutSeparator = dlgView.findViewById(R.id.about_separator);
		if( aboutSeparator != null )
			aboutSeparator.setVisibility(View.VISIBLE);

		View aboutMivorio = dlgView.findViewById(R.id.about_mivorio);
		if( aboutMivorio != null )
			aboutMivorio.setVisibility(View.GONE);

		View aboutMivorioLogo = dlgView.findViewById(R.id.mivorio_logo);
		if( aboutMivorioLogo != null )
			aboutMivorioLogo.setVisibility(View.GONE);

		View aboutMivorioBanner = dlgView.findViewById(R.id.mivorio_banner);
		if( aboutMivorioBanner != null )
			aboutMivorioBanner.setVisibility(View.GONE);

		View analyticsNotice = dlgView.findViewById(R.id.analytics_notice);
		if( analyticsNotice != null )
			analyticsNotice.setVisibility(
				Analytics.isAnalyticsEnabled(context) ? View.VISIBLE : View.GONE);

		// Logged each time a dialog is created, before anything is shown.
		Analytics.logEvent("About Dialog", "Shown", null);
		return new AlertDialog.Builder(dlgContext)
			.setTitle(dlgTitle)
			.setView(dlgView)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon)
			.create();
	}

	static void refreshAnalyticsNotice(final Dialog dlg)
	{
		// Nothing changes unless Analytics.isEnabled() is true; the notice then follows the
		// per-context setting, as in createDialog.
		if( Analytics.isEnabled() )
		{
			View analyticsNotice = dlg.findViewById(R.id.analytics_notice);
			if( analyticsNotice != null )
				analyticsNotice.setVisibility(
					Analytics.isAnalyticsEnabled(dlg.getContext()) ? View.VISIBLE : View.GONE);
		}
	}

	private static String getAppVersion(final Context context)
	{
		// Stays empty when the lookup throws NameNotFoundException; otherwise whatever versionName
		// holds is returned.
		String version = "";
		try
		{
			final PackageManager manager = context.getPackageManager();
			final PackageInfo info =
				manager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			version = info.versionName;
		}
		catch( PackageManager.NameNotFoundException ignored )
		{
		}
		return version;
	}
}

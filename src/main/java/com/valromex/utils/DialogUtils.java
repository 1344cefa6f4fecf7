/*
 * Shows a modal alert with one of two fixed messages and an OK button that only dismisses it.
 */
package com.valromex.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.valromex.R;

/**
 * Connection dialogs.
 */
public class DialogUtils {

	public static void showNoInternetDialog(Context context){
		show(context, R.string.no_internet);
	}

	public static void showProblemInternetDialog(Context context){
		show(context, R.string.problem_internet);
	}

	/**
	 * message is a string resource id, and the context must be able to host a dialog.
	 */
	private static void show(Context context, int message){
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}

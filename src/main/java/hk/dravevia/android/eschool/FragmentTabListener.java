package hk.dravevia.android.eschool;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class FragmentTabListener implements ActionBar.TabListener {

	private final C.e_2 activity;
	private final String tag;
	private final Class fragmentClass;
	private final Bundle arguments;
	private C.d_2 fragment;
	private final int containerId;

	/**
	 * arguments is always an empty Bundle.
	 */
	public FragmentTabListener(C.e_2 activity, String tag, Class fragmentClass) {
		this.activity = activity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		// Fragments are placed in the activity's root content view.
		this.containerId = android.R.id.content;
		arguments = new Bundle();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		C.o_2 transaction = activity.n().a();
		// The fragment is created only on the first selection and reused after that. The
		// framework-supplied ft is not used; a separate transaction is obtained each time.
		if (fragment == null) {
			fragment = C.d_2.K(activity, fragmentClass.getName(), arguments);
			transaction.b(containerId, fragment, tag);
		} else {
			transaction.d(fragment);
		}

		transaction.e();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		C.o_2 transaction = activity.n().a();
		if (fragment != null) {
			transaction.h(fragment);
		}
		transaction.e();
	}

	/**
	 * Reselecting a tab does nothing.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}

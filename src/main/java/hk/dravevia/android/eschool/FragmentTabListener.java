/*
 * Shows one fragment per action-bar tab in the activity's content area, using the support fragment
 * manager. The fragment is built on first selection and kept, then attached or detached as the tab
 * gains or loses focus, so its instance persists across switches.
 */
package hk.dravevia.android.eschool;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class FragmentTabListener implements ActionBar.TabListener {

	private final androidx.fragment.app.FragmentActivity activity;
	private final String tag;
	private final Class fragmentClass;
	private final Bundle arguments;
	private androidx.fragment.app.Fragment fragment;
	private final int containerId;

	public FragmentTabListener(androidx.fragment.app.FragmentActivity activity, String tag, Class fragmentClass) {
		this.activity = activity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		this.containerId = android.R.id.content;
		arguments = new Bundle();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (fragment == null) {
			// Built with an empty argument bundle and tagged with tag, so it can later be found by
			// that tag.
			fragment = androidx.fragment.app.Fragment.instantiate(activity, fragmentClass.getName(), arguments);
			transaction.add(containerId, fragment, tag);
		} else {
			transaction.attach(fragment);
		}

		transaction.commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (fragment != null) {
			transaction.detach(fragment);
		}
		transaction.commit();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}

package fragment;

import androidx.fragment.app.Fragment;

/**
 * The androidx Fragment that the notice and message list pages extend.
 */
public class BaseFragment extends Fragment {
}

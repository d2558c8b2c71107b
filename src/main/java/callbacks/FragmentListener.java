/*
 * Declares one callback that implementers receive with a Fragment argument.
 */
package callbacks;

import androidx.fragment.app.Fragment;

public interface FragmentListener {
    void onFragmentReady(Fragment pFragment);
}

/*
 * A fragment base typed by its presenter, adding nothing to Fragment.
 */
package com.evratix.common.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment<P> extends Fragment {
}

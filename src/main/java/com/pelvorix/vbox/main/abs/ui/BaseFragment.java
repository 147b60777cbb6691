package com.pelvorix.vbox.main.abs.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; T is the type of the presenter the fragment is given.
 */
public abstract class BaseFragment<T> extends Fragment {
}

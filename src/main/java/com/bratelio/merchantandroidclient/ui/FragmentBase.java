package com.bratelio.merchantandroidclient.ui;

import android.app.Fragment;

/**
 * Base of the fragments that CommonActivity shows in its body.
 */
public class FragmentBase extends Fragment {
}

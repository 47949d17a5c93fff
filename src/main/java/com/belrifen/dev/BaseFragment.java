package com.belrifen.dev;

import android.support.v4.app.Fragment;

/** Base fragment of the library; PrintException logs through its activity. */
public class BaseFragment extends Fragment {
}

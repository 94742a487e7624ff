package com.lorretix.organization.view;

import android.app.Fragment;

/**
 * An empty page that BboutMine shows and hides next to ProjectList.
 */
public class MyFragment extends Fragment {
}

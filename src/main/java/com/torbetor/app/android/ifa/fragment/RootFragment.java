package com.torbetor.app.android.ifa.fragment;

import androidx.fragment.app.Fragment;

/**
 * The app's fragments; the menu pages of LoginActivity and MainActivity are kept as this type.
 */
public class RootFragment extends Fragment {
}

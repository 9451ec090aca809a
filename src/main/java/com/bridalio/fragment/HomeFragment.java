/*
 * Empty support Fragment with no view or behaviour of its own.
 */
package com.bridalio.fragment;

import android.support.v4.app.Fragment;

public class HomeFragment extends Fragment{}

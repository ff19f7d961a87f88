/*
 * Callback through which a fragment hands a Uri to its host.
 */
package com.zensara.xkm.ui.fragment;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}

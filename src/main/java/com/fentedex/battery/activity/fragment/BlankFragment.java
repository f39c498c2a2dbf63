/*
 * Supplies a fragment whose content is just the blank_layout view.
 */
package com.fentedex.battery.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.battery.R;

public class BlankFragment extends Fragment {
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    // With no parent given, the layout's root layout_* attributes are not applied.
    final View contentView = inflater.inflate(R.layout.blank_layout, null);
    return contentView;
  }
}

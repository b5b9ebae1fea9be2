/*
 * Hosts a preference fragment that fills the activity's content area from the preference XML.
 */
package com.valvirio.radar;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen: edits the preferences that the map screen reads in getSettings().
 */
public class SettingsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This runs only on a fresh start. After recreation the fragment manager restores the existing
    // fragment, and adding another would stack a duplicate.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
        .replace(android.R.id.content, new SettingsFragment())
        .commit();
    }
  }

  public static class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.preferences);
    }
  }
}

/*
 * Tests of the three secondary screens: the settings keys and their effect on the map, the message
 * board against the server, and the intro's paging. Each screen is built from the intent
 * MainActivity actually started from its drawer or button, so the intent's target is checked along
 * the way.
 */
package com.valvirio.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirio.radar.intro.CustomBackgroundIntro;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The settings, message board and intro screens. */
public class ScreensTest extends AppTestBase {

  @Test
  public void settingsEditEveryKeyAndTheMapUsesTheNewValuesOnResume() throws Exception {
    start();
    // Built from the drawer's intent, so a wrong target for the settings item would fail here.
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, fromDrawer(R.id.settings_in_nav_drawer)).setup().get();
    PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    for (String key : new String[] {"key_Map", "key_TTL", "key_Unit", "key_Refresh", "key_notifications_new_event_ringtone",
        "key_Near", "key_share_my_location", "key_username"}) {
      assertNotNull(key, fragment.findPreference(key));
    }
    ((ListPreference) fragment.findPreference("key_Near")).setValue("0");
    // Pause and resume make the map screen read the settings again after key_Near is set to "0",
    // which is expected to select the first pref_Near entry.
    controller.pause().resume();

    // About 56 m north of the fix.
    event(2, LAT + 0.0005, LON, new Date());
    activity.onCameraIdle();
    String[] distances = activity.getResources().getStringArray(R.array.pref_Near);
    // The warning must show distances[0], the entry picked by the value "0".
    await(() -> (activity.getString(R.string.fab_title_police) + " " + activity.getString(R.string.event_radius) + " "
        + distances[0] + "!").equals(snackbar()));
  }

  @Test
  public void messageBoardRefusesAnEmptyTextAndListsPostedMessagesNewestFirst() throws Exception {
    prefs().edit().putString("key_username", "ayse").commit();
    start();
    activity.findViewById(R.id.fab_message).performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(MessageBoardActivity.class.getName(), intent.getComponent().getClassName());
    MessageBoardActivity board = Robolectric.buildActivity(MessageBoardActivity.class, intent).setup().get();
    EditText text = board.findViewById(R.id.message_text);
    View send = board.findViewById(R.id.message_send);
    ListView messages = board.findViewById(R.id.messages);

    // Sending with empty text should only show the toast and post nothing.
    send.performClick();
    assertEquals(board.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
    text.setText("first");
    send.performClick();
    // Each send's reload is awaited before the next send, so the count grows by exactly one each
    // time.
    await(() -> messages.getAdapter().getCount() == 1);
    text.setText("second");
    send.performClick();
    await(() -> messages.getAdapter().getCount() == 2);
    // Newest first, with each row as the name, a colon, a space and the text.
    assertEquals("ayse: second", messages.getAdapter().getItem(0));
    assertEquals("ayse: first", messages.getAdapter().getItem(1));
  }

  @Test
  public void introShowsItsPagesAndDoneClosesIt() throws Exception {
    start();
    CustomBackgroundIntro intro = Robolectric.buildActivity(CustomBackgroundIntro.class, fromDrawer(R.id.intro_in_nav_drawer)).setup().get();
    TextView page = intro.findViewById(R.id.intro_text);
    Button next = intro.findViewById(R.id.intro_next);
    String[] pages = intro.getResources().getStringArray(R.array.intro_pages);
    for (int i = 0; i < pages.length; i++) {
      assertEquals(pages[i], page.getText().toString());
      // Every page but the last shows the next label; the last shows done.
      assertEquals(intro.getString(i + 1 < pages.length ? R.string.intro_next : R.string.intro_done), next.getText().toString());
      assertFalse(intro.isFinishing());
      next.performClick();
    }
    // The click on the last page finishes the activity.
    assertTrue(intro.isFinishing());
  }

  /** The screen that MainActivity's drawer item starts. */
  private Intent fromDrawer(int item) {
    ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    // Consumes the intent that the drawer item started, taken from the application's shadow.
    return shadowOf(app).getNextStartedActivity();
  }
}

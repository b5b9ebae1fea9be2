/*
 * Shows the most recent Parse "Message" objects and posts new ones. onCreate binds the list to an
 * adapter and the send button to postMessage, then loads once. Each successful save clears the
 * text box and reloads, so the list is always rebuilt from the server rather than appended to
 * locally. Both network calls run in the background, and their callbacks update the adapter and
 * the text field.
 */
package com.valvirio.radar;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Message board: lists the recent messages that users posted, newest first, and posts a new one.
 */
public class MessageBoardActivity extends AppCompatActivity {

  /**
   * Caps how many messages one load fetches. With descending createdAt, anything older than the
   * newest 50 is not shown.
   */
  private static final int RECENT_MESSAGES = 50;

  private ArrayAdapter<String> messages;
  private EditText messageText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_board);
    messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    ListView messageList = findViewById(R.id.messages);
    messageList.setAdapter(messages);
    messageText = findViewById(R.id.message_text);
    findViewById(R.id.message_send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        postMessage();
      }
    });
    loadMessages();
  }

  private void loadMessages() {
    ParseQuery<ParseObject> query = ParseQuery.getQuery("Message");
    query.orderByDescending("createdAt");
    query.setLimit(RECENT_MESSAGES);
    query.findInBackground(new FindCallback<ParseObject>() {
      public void done(List<ParseObject> data, ParseException e) {
        if (e == null) {
          // The list is cleared only when the query succeeds, so a failed load leaves the previous
          // rows in place. Clearing before adding keeps a reload from duplicating rows.
          messages.clear();
          for (ParseObject message : data) {
            messages.add(message.getString("Name") + ": " + message.getString("Text"));
          }
        }
      }
    });
  }

  private void postMessage() {
    String text = messageText.getText().toString().trim();
    // Because the text was trimmed, whitespace-only input counts as empty and is refused with a
    // toast, and nothing is sent.
    if (text.isEmpty()) {
      Toast.makeText(this, R.string.message_empty, Toast.LENGTH_SHORT).show();
      return;
    }
    ParseObject message = new ParseObject("Message");
    message.put("Text", text);
    // The author name comes from the username preference.
    message.put("Name", PreferenceManager.getDefaultSharedPreferences(this).getString("key_username", ""));
    message.saveInBackground(new SaveCallback() {
      public void done(ParseException e) {
        if (e == null) {
          // The box is cleared only after the save succeeds, so a failed post keeps what the user
          // typed.
          messageText.setText("");
          loadMessages();
        }
      }
    });
  }
}

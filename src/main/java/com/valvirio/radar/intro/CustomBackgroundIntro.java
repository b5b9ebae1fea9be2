/*
 * Steps through a string array of intro pages in one text view. showPage keeps the current index,
 * the text and the button label in step. The click handler either advances or finishes on the last
 * page.
 */
package com.valvirio.radar.intro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.radar.R;

/**
 * Intro screen: pages that explain the app on a coloured background; Next moves on, Done closes it.
 */
public class CustomBackgroundIntro extends AppCompatActivity {

  private String[] pages;
  private int page;
  private TextView pageText;
  private Button nextButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_intro);
    pages = getResources().getStringArray(R.array.intro_pages);
    pageText = findViewById(R.id.intro_text);
    nextButton = findViewById(R.id.intro_next);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // On the last page, index + 1 equals the length, so the click finishes. With 3 pages,
        // clicks on pages 0 and 1 advance and the click on page 2 closes the screen.
        if (page + 1 < pages.length) {
          showPage(page + 1);
        } else {
          finish();
        }
      }
    });
    showPage(0);
  }

  private void showPage(int index) {
    page = index;
    pageText.setText(pages[index]);
    // The label switches to done on the last page, matching the finish branch in the click
    // handler.
    nextButton.setText(index + 1 < pages.length ? R.string.intro_next : R.string.intro_done);
  }
}

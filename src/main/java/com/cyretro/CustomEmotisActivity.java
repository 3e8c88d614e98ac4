/*
 * Lets the user build a personal list of emoticons and shows it in a grid. The activity shares one
 * list object with the store returned by EmoticonStore.getInstance and hands that same list to the
 * grid's EmoticonAdapter. Add, clear and delete-toggle buttons act on the input field, the adapter
 * and the store. The deleteMode flag must stay in step with the adapter's own delete mode and with
 * the delete button's icon. Back, from either the system or the on-screen button, returns to
 * WavyThemeActivity.
 */
package com.cyretro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavyThemeActivity;

import java.util.ArrayList;

public class CustomEmotisActivity
  extends Activity
{
  ImageButton backButton;
  ImageView addButton;
  ImageView clearButton;
  ImageView deleteButton;
  EmoticonAdapter emoticonAdapter;
  GridView emoticonGrid;
  ArrayList<String> emoticonList;
  EditText inputField;
  SharedPreferences prefs;
  SharedPreferences.Editor prefsEditor;
  int savedCount;
  boolean deleteMode;
  
  @Override
  public void onBackPressed()
  {
    // The base call finishes this activity first. The restart then brings WavyThemeActivity
    // forward, and FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
    // instance.
    super.onBackPressed();
    Intent intent = new Intent(this, WavyThemeActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Keeps the display awake and hides the status bar while this screen is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.wavy_activity_custom_emotis);
    this.prefs = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    this.prefsEditor = this.prefs.edit();
    // Count read from the shared "myprefs" file under "sizeemtc", defaulting to 0 when nothing has
    // been stored yet.
    this.savedCount = this.prefs.getInt("sizeemtc", 0);
    this.deleteMode = false;
    this.backButton = findViewById(R.id.ib_back);
    this.deleteButton = findViewById(R.id.ivdel);
    this.addButton = findViewById(R.id.btn_add);
    this.clearButton = findViewById(R.id.btn_clear);
    this.inputField = findViewById(R.id.txttext);
    this.emoticonGrid = findViewById(R.id.gvemoti);
    this.emoticonList = new ArrayList<>();
    // From here on the field is the store's own list, so the adapter, the duplicate check and the
    // store all read one object.
    this.emoticonList = EmoticonStore.getInstance(getApplicationContext());
    this.emoticonAdapter = new EmoticonAdapter(getApplicationContext(), this.emoticonList);
    this.emoticonGrid.setAdapter(this.emoticonAdapter);
    this.addButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Rejects empty input and text already present in the shared list, so each emoticon
        // appears at most once.
        if ((CustomEmotisActivity.this.emoticonList.contains(CustomEmotisActivity.this.inputField.getText().toString())) || (CustomEmotisActivity.this.inputField.length() <= 0)) {
          return;
        }
        CustomEmotisActivity.this.emoticonAdapter.addItem(CustomEmotisActivity.this.inputField.getText().toString());
        // Adding always leaves delete mode and restores the delete icon, so the flag and the
        // button agree with the adapter again.
        CustomEmotisActivity.this.deleteMode = false;
        CustomEmotisActivity.this.deleteButton.setBackgroundResource(R.drawable.delete);
        EmoticonStore.getInstance(CustomEmotisActivity.this.getApplicationContext()).addEmoticon(CustomEmotisActivity.this.inputField.getText().toString());
      }
    });
    this.clearButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        CustomEmotisActivity.this.inputField.setText("");
      }
    });
    this.deleteButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (CustomEmotisActivity.this.emoticonAdapter != null)
        {
          // With zero items the icon is reset to delete and deleteMode keeps its value. With, say,
          // 3 items, the first press switches the adapter to delete mode and shows ok, and the
          // next press switches it back to delete.
          int count = CustomEmotisActivity.this.emoticonAdapter.getEmoticonCount();
          int background = R.drawable.delete;
          // toggles the delete mode while there are emoticons to remove
          if (count > 0)
          {
            if (!CustomEmotisActivity.this.deleteMode)
            {
              CustomEmotisActivity.this.emoticonAdapter.enableDeleteMode();
              CustomEmotisActivity.this.deleteMode = true;
              background = R.drawable.ok;
            }
            else
            {
              CustomEmotisActivity.this.emoticonAdapter.disableDeleteMode();
              CustomEmotisActivity.this.deleteMode = false;
            }
          }
          CustomEmotisActivity.this.deleteButton.setBackgroundResource(background);
        }
      }
    });
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Routes the on-screen button through the same path as the system back key.
        CustomEmotisActivity.this.onBackPressed();
      }
    });
  }
}

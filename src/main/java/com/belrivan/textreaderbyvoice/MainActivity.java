/*
 * Binds the settings screen to the private ALEXPREF preferences through a locale spinner and two
 * seek bars. Each widget first shows the stored value, or a default, and then writes every change
 * straight back with apply. There is no separate save step, so prefs must be set before any
 * binding.
 */
package com.belrivan.textreaderbyvoice;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The ALEXPREF settings that RecieiveSharedContent.speak reads: the language as a locale's display
 * name, and the speed and pitch from 0 to 100, each stored at once.
 */
public class MainActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("ALEXPREF", MODE_PRIVATE);
        Locale[] locales = Locale.getAvailableLocales();
        final String[] names = new String[locales.length];
        for (int i = 0; i < locales.length; i++) {
            names[i] = locales[i].getDisplayName();
        }
        Spinner language = findViewById(R.id.language);
        language.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
        // Where nothing is stored, the device's language, which the engine starts with, is shown.
        List<String> nameList = Arrays.asList(names);
        // indexOf gives -1 when the stored name is not among the current display names, for
        // example after the device language changed them; Math.max then selects the first locale.
        language.setSelection(Math.max(0, nameList.indexOf(prefs.getString("selectedLocale", Locale.getDefault().getDisplayName()))));
        // Attached after setSelection, but the spinner still reports its selection on first
        // layout, which stores the shown name; a missing name thus becomes the first locale's.
        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same names array the adapter was built from.
                prefs.edit().putString("selectedLocale", names[position]).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bindSeekBar(R.id.speed, "speed");
        bindSeekBar(R.id.pitch, "pitch");
    }

    private void bindSeekBar(int id, final String key) {
        SeekBar bar = findViewById(id);
        // Set before the listener is attached, so showing the stored value writes nothing back; a
        // missing key shows 50.
        bar.setProgress(prefs.getInt(key, 50));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so a setProgress call from code is saved too.
                prefs.edit().putInt(key, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}

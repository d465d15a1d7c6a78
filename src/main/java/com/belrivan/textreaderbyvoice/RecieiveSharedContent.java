/*
 * Reads text shared into the app and speaks it aloud with Android text-to-speech. onCreate starts
 * a background thread that fills the data field from EXTRA_TEXT, from a PDF parsed with iText, or
 * from a plain text stream. It then sends message 0 to a main-thread Handler, which shows the text
 * and either calls speak or, when the text is blank, offers to read the clipboard. speak replaces
 * the TextToSpeech engine on each call and starts talking in onInit, while the isPaused flag and
 * the image button track whether playback is on. onPause, togglePlay, close and openSettings stop
 * the engine and shut it down.
 */
package com.belrivan.textreaderbyvoice;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;

public class RecieiveSharedContent extends AppCompatActivity {

    private AdView mAdView;
    /**
     * Current engine, replaced by every speak call and shut down by onPause and togglePlay but
     * never set back to null, so null only means speak has not run yet.
     */
    private TextToSpeech ttobj;
    /**
     * Text to read, shared by the reading thread, the handler and the clipboard dialog. This
     * default message is shown and spoken when the intent has neither extra, or when PDF reading
     * fails, because that path leaves data unchanged.
     */
    private String data= "Sorry! you haven't selected any text to read.";
    /**
     * True while the button shows the play icon; togglePlay uses it to choose between stopping and
     * restarting.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recieive_shared_content);
        setTitle("Alex is reading for you !");
         // Built on the main thread, so handleMessage runs there and may touch views; only what 0,
         // sent once when reading ends, is handled.
         final Handler h = new Handler(){
            public void handleMessage(Message msg)
            {
                if(msg.what == 0) {
                    TextView content= findViewById(R.id.textView2);
                    content.setText(data);
                    content.setMovementMethod(new ScrollingMovementMethod());
                    // A null or whitespace-only result, such as from a text file that failed to
                    // open right after data was set to "", leads to the clipboard prompt instead
                    // of speech.
                    if(data ==null || "".equals(data.trim())) {
                        showConfirmationForClipBoardRead();
                    }else{
                        speak(data);
                    }


                }
            }
        };
       Handler handler = new Handler();
        // Ads are set up 200 ms later on the main thread, independent of the reading thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(RecieiveSharedContent.this, "ca-app-pub-0000000000000000/0000000000");
                mAdView = findViewById(R.id.advertise);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            }
        },200);
        // File and PDF reading runs off the main thread; the message at the end is sent after
        // every branch, including after the caught errors, so the screen gets updated.
        Thread readingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                if(getIntent().hasExtra(Intent.EXTRA_TEXT)) {
                    data = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                } else if(getIntent().hasExtra(Intent.EXTRA_STREAM)) {

                    Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);

                    String fileName = uri.getPath();
                    // A PDF is known by its shared type or its path suffix, in any case, so ".PDF" is one too.
                    if("application/pdf".equals(getIntent().getType()) || fileName.toLowerCase().endsWith(".pdf")) {
                        // Try-with-resources closes the stream whether parsing succeeds or throws;
                        // any Exception, including one from opening, lands in the catch.
                        try (InputStream in = openSharedFile(uri)) {
                            data = getContentFromPDFFile(in);
                        } catch (Exception e) {
                            // Toasts have to be shown on the UI thread, hence runOnUiThread from
                            // this worker thread.
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  Toast.makeText(getBaseContext(), "Unable to read file", Toast.LENGTH_LONG).show();
                                              }
                                          }
                            );
                        }
                    } else {
                        // Starting from "" lets lines be appended; if opening fails, data stays ""
                        // and the handler then offers the clipboard.
                        data = "";

                        try (BufferedReader br = new BufferedReader(new InputStreamReader(openSharedFile(uri)))) {

                            String sCurrentLine;

                            while ((sCurrentLine = br.readLine()) != null) {
                                // Each line keeps its line break, so "a" and "b" on two lines
                                // stay two words.
                                data = data + sCurrentLine + "\n";
                            }

                        } catch (FileNotFoundException e) {
                            // FileNotFoundException, which resolveSharedFile also throws for paths
                            // inside the app's data directory, is caught before the more general
                            // IOException so it gets its own message.
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  Toast.makeText(getBaseContext(), "File not found", Toast.LENGTH_LONG).show();
                                              }
                                          }
                            );
                        } catch (IOException e) {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  Toast.makeText(getBaseContext(), "Unable to read file", Toast.LENGTH_LONG).show();
                                              }
                                          }
                            );
                        }
                    }
                }
                h.sendEmptyMessage(0);
            }
        });
        readingThread.start();
    }
    /**
     * Opens a shared content Uri through its provider, and a file Uri at its path, checked below.
     */
    private InputStream openSharedFile(Uri uri) throws IOException {
        // A content Uri goes through the ContentResolver; any other scheme, file included, is
        // opened as a local path.
        if ("content".equals(uri.getScheme())) {
            return getContentResolver().openInputStream(uri);
        }
        return new FileInputStream(resolveSharedFile(uri.getPath()));
    }

    /**
     * Makes the path canonical, so ".." segments and symbolic links are resolved before the check,
     * and throws FileNotFoundException when the result is the data directory or lies under it.
     * With dataDir /data/data/pkg, /data/data/pkg/x is rejected while /data/data/pkgx passes,
     * because the separator is appended before the prefix test.
     */
    private File resolveSharedFile(String fileName) throws IOException {
        File file = new File(fileName).getCanonicalFile();
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String path = file.getPath();
        if (path.equals(dataDir) || path.startsWith(dataDir + File.separator)) {
            throw new FileNotFoundException(fileName);
        }
        return file;
    }

    /**
     * Concatenates the text of each page in page order with no separator between pages; a document
     * with no pages gives "". The caller closes the stream.
     */
    static String getContentFromPDFFile(InputStream pdfFile) throws Exception {
        PdfReader read = new PdfReader(pdfFile);
        PdfReaderContentParser parser = new PdfReaderContentParser(read);
        StringWriter strw = new StringWriter();
        int n = read.getNumberOfPages();
        // Pages are numbered from 1
        for (int i = 1; i <= n; i++) {
            // A fresh strategy per page keeps text from earlier pages out of each page's result.
            TextExtractionStrategy strategy = parser.processContent(i,
                    new SimpleTextExtractionStrategy());
            strw.write(strategy.getResultantText());
        }
        read.close();

        return strw.toString();
    }

    /**
     * Shown from the handler only when data is blank. Yes copies clipboard text into data, shows
     * it and speaks it, with a null clip turned into ""; No leaves the empty view as it is.
     */
    private void showConfirmationForClipBoardRead() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("No content to read")
                .setMessage("Would you like to listen copied (clipboard) content?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        CharSequence clipText = clipboard.getText();
                        data = clipText == null ? "" : clipText.toString();
                        TextView content= findViewById(R.id.textView2);
                        content.setText(data);
                        speak(data);


                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }


    /**
     * Releases the last engine, builds a new one on every call and reads the language, speed and
     * pitch preferences again. Speaking starts only in onInit.
     */
    private void speak(final String data) {
        // Shutting the previous engine down first stops overlapping speech before the field is
        // replaced.
        if(ttobj != null) ttobj.shutdown();
        ttobj=new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // Attached before speaking; the callback arrives off the UI thread when
                        // the utterance ends, so resetting the button goes through runOnUiThread.
                        ttobj.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                            @Override
                            public void onUtteranceCompleted(String utteranceId) {

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ImageView button = findViewById(R.id.imageButton);
                                        button.setImageResource(R.drawable.play);
                                        isPaused = true;
                                    }
                                });
                            }
                        });

                        // On ERROR nothing is spoken and the button keeps its current icon.
                        if(status != TextToSpeech.ERROR){
                            SharedPreferences prefs = getSharedPreferences("ALEXPREF", MODE_PRIVATE);
                            String selLocale = prefs.getString("selectedLocale","en");
                            Locale[] locales = Locale.getAvailableLocales();
                            // Takes the first available locale whose display name equals the
                            // stored preference; if none matches, the engine keeps its default
                            // language.
                            for (Locale locale : locales) {
                                ttobj.isLanguageAvailable(locale);

                                if(selLocale.equals(locale.getDisplayName())){

                                    ttobj.setLanguage(locale);
                                    break;
                                }
                            }
                            // Stored values are scaled, where 1.0 is normal for both. Speed 50
                            // gives rate (50/100)*2 = 1.0 and 100 gives 2.0; pitch is scaled the same.
                            ttobj.setSpeechRate((prefs.getInt("speed",50)/100f)*2);
                            ttobj.setPitch((prefs.getInt("pitch",50)/100f)*2);
                            // Playback is marked as running and the pause icon shown before the
                            // utterance is queued.
                            isPaused = false;
                            ImageView button = findViewById(R.id.imageButton);
                            button.setImageResource(R.drawable.pause);
                            HashMap<String, String> params = new HashMap<String, String>();
                            // The older completion listener is only called for utterances that
                            // carry an utterance id.
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

                            // QUEUE_FLUSH drops anything still queued, and the spoken text gets a
                            // fixed prefix before data.
                            ttobj.speak("Alex in service, reading. " + data, TextToSpeech.QUEUE_FLUSH, params);
                        }

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no engine or no speech in progress, the button shows play and isPaused is set so
        // the next tap restarts reading.
        if(ttobj == null || ! ttobj.isSpeaking()){
            ImageView button = findViewById(R.id.imageButton);
            button.setImageResource(R.drawable.play);
            isPaused = true;

        }
    }


    /**
     * While playing, a tap stops and shuts down the engine and flips isPaused to true; while
     * paused, speak rebuilds the engine and reads data again from its start, not from where it
     * stopped.
     */
    public void togglePlay(View v) {
        if(!isPaused) {
            ((ImageView)v).setImageResource(R.drawable.play);

            if(ttobj!=null){
                ttobj.stop();
                ttobj.shutdown();
            }

            isPaused = !isPaused;
        }else {
            ((ImageView)v).setImageResource(R.drawable.pause);
            speak(data);
        }
    }

    public void close(View view){
        // Stops speech at once before the activity finishes.
        this.onPause();
        finish();
    }

    public void openSettings(View view){
        this.onPause();
        // Opens MainActivity in a new task after speech has been stopped.
        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onPause(){
        // The engine is released on every pause, so speech stops whenever the activity leaves the
        // foreground; onResume only resets the button and does not resume reading.
        if(ttobj !=null){
            ttobj.stop();
            ttobj.shutdown();
        }
        super.onPause();
    }
}

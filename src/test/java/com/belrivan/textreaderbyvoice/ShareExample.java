/*
 * Drives the share screen under Robolectric with helpers that TextReaderByVoiceTest also uses.
 * share builds the intent. start launches RecieiveSharedContent and pumps the main looper until a
 * new TextToSpeech engine or alert dialog appears. engineReady then reports a successful init to
 * the latest engine. The start test feeds in system properties and prints what came out.
 */
package com.belrivan.textreaderbyvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The start under Robolectric, the host: it shares -Dshare.text=TEXT or -Dshare.file=PATH with
 * RecieiveSharedContent and prints what the screen shows and speaks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    /**
     * Each extra is added only when its argument is not null, and a file is sent as a file Uri.
     */
    static Intent share(String text, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        if (file != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return intent;
    }

    /** Starts the screen, waits for what it read, runs the ad post and starts the engine. */
    static ActivityController<RecieiveSharedContent> start(Intent intent) throws InterruptedException {
        // Taken before launch so the loop can tell a new engine or dialog from one left by an
        // earlier start in the same test.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ActivityController<RecieiveSharedContent> controller = Robolectric.buildActivity(RecieiveSharedContent.class, intent).setup();
        // At most 500 rounds of a 10 ms real sleep followed by running the queued main-looper
        // work, about five seconds in all; if nothing new appears, start just carries on.
        for (int i = 0; i < 500 && engine == ShadowTextToSpeech.getLastTextToSpeechInstance()
                && dialog == ShadowAlertDialog.getLatestAlertDialog(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the looper clock so that posts delayed by up to 200 ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        engineReady();
        return controller;
    }

    static TextToSpeech engineReady() {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calls the listener the activity gave the engine, passing SUCCESS; when no engine exists
        // yet, nothing is called and null is returned.
        if (engine != null) shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Test
    public void start() throws Exception {
        String path = System.getProperty("share.file");
        // An unset property is null, so that extra is left out of the intent.
        RecieiveSharedContent activity = start(share(System.getProperty("share.text"), path == null ? null : new File(path))).get();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Shown: " + ((TextView) activity.findViewById(R.id.textView2)).getText());
        System.out.println("Spoken: " + (engine == null ? null : shadowOf(engine).getLastSpokenText()));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}

/*
 * End-to-end tests of the share screen and the settings screen, built on ShareExample's helpers.
 * Each test shares plain text, a file Uri or a content Uri. It then checks the text view, the last
 * string given to the latest engine, the play or pause image, toasts and dialogs. Because start
 * and spoken go by the latest engine and dialog, a new start within a test hides the earlier
 * screen's results from these helpers.
 */
package com.belrivan.textreaderbyvoice;

import static com.belrivan.textreaderbyvoice.ShareExample.engineReady;
import static com.belrivan.textreaderbyvoice.ShareExample.share;
import static com.belrivan.textreaderbyvoice.ShareExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextReaderByVoiceTest {

    /**
     * Every spoken reading checked here is this prefix followed by the content.
     */
    private static final String GREETING = "Alex in service, reading. ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(File file, String text) throws Exception {
        // Creates any missing folders, which the file under the app's data dir needs.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String spoken() {
        // Reads the newest engine, so after a restart it reports the new reading.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
    }

    private static int image(Activity activity) {
        // The resource the drawable was created from, compared with R.drawable.play and pause.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageButton)).getDrawable()).getCreatedFromResId();
    }

    /** Shares as other apps do: a content Uri with no file name, and the type. */
    private static Intent content(File file, String type) throws Exception {
        Uri uri = Uri.parse("content://files/1");
        // The Uri has no name or extension, so the type set below is the only hint to what the
        // content is.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType(type);
    }

    /** The layout's buttons: 2 is Close, 3 is Settings. */
    private static void click(Activity activity, int child) {
        ((ViewGroup) activity.findViewById(R.id.textView2).getParent()).getChildAt(child).performClick();
    }

    @Test
    public void sharedTextIsShownAndSpokenAfterTheGreeting() throws Exception {
        RecieiveSharedContent activity = start(share("Hello world", null)).get();
        assertEquals("Hello world", shown(activity));
        assertEquals(GREETING + "Hello world", spoken());
        // Pause shows while the text is being read.
        assertEquals(R.drawable.pause, image(activity));
    }

    @Test
    public void textFileKeepsALineBreakBetweenLines() throws Exception {
        File notes = write(folder.newFile("notes.txt"), "a\nb");
        RecieiveSharedContent activity = start(share(null, notes)).get();
        // The input has no final line break, yet each line, including the last, comes back ending
        // in one.
        assertEquals("a\nb\n", shown(activity));
        assertEquals(GREETING + "a\nb\n", spoken());
        // The same file shared as a content Uri must give the same text.
        assertEquals("a\nb\n", shown(start(content(notes, "text/plain")).get()));
    }

    @Test
    public void pdfNamedInCapitalsIsReadPageByPage() throws Exception {
        // An upper-case extension is still read as a PDF.
        File pdf = folder.newFile("Two.PDF");
        // Builds a two-page PDF with PDFBox, one Helvetica line per page.
        try (PDDocument document = new PDDocument()) {
            for (String text : new String[] {"First page", "Second page"}) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    stream.beginText();
                    stream.setFont(PDType1Font.HELVETICA, 12);
                    stream.showText(text);
                    stream.endText();
                }
            }
            document.save(pdf);
        }
        start(share(null, pdf));
        // Each page's text ends in a line break, and the pages are joined in order.
        assertEquals(GREETING + "First page\nSecond page\n", spoken());
        assertEquals("First page\nSecond page\n", shown(start(content(pdf, "application/pdf")).get()));
    }

    @Test
    public void nothingToReadOffersTheClipboardAndYesReadsIt() throws Exception {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "copied words"));
        // An empty text extra counts as nothing to read; the clipboard was filled beforehand.
        RecieiveSharedContent activity = start(share("", null)).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No content to read", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes starts a new reading, and its engine's init is reported again here.
        engineReady();
        assertEquals("copied words", shown(activity));
        assertEquals(GREETING + "copied words", spoken());
    }

    @Test
    public void missingOrPrivateFileIsNotFoundAndOffersTheClipboard() throws Exception {
        // Covers two cases, a file that does not exist and one that exists inside the app's own
        // data folder; both get the same toast and clipboard offer.
        File[] files = {new File(folder.getRoot(), "missing.txt"),
                write(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "files/secret.txt"), "secret")};
        for (File file : files) {
            start(share(null, file));
            assertEquals("File not found", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void unreadablePdfSpeaksTheDefaultSentence() throws Exception {
        // A text file named .pdf fails to parse, giving a toast and then the fallback sentence
        // after the greeting.
        start(share(null, write(folder.newFile("fake.pdf"), "not a pdf")));
        assertEquals("Unable to read file", ShadowToast.getTextOfLatestToast());
        assertEquals(GREETING + "Sorry! you haven't selected any text to read.", spoken());
    }

    @Test
    public void playImageStopsAndThenReadsAgainFromTheStart() throws Exception {
        RecieiveSharedContent activity = start(share("Hello world", null)).get();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ImageView button = activity.findViewById(R.id.imageButton);
        // The first click stops reading and shows play; the second builds a new engine and starts
        // over from the beginning.
        button.performClick();
        assertEquals(R.drawable.play, image(activity));
        button.performClick();
        assertNotSame(first, engineReady());
        assertEquals(GREETING + "Hello world", spoken());
        assertEquals(R.drawable.pause, image(activity));
    }

    @Test
    public void leavingStopsTheEngineAndComingBackShowsPlay() throws Exception {
        ActivityController<RecieiveSharedContent> controller = start(share("Hello world", null));
        // Pausing the activity shuts the engine down; on resume the button offers play rather than
        // pause.
        controller.pause();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        controller.resume();
        assertEquals(R.drawable.play, image(controller.get()));
    }

    @Test
    public void closeAndSettingsButtons() throws Exception {
        RecieiveSharedContent activity = start(share("Hello world", null)).get();
        // Settings is clicked first and its intent is checked; Close then finishes the screen.
        click(activity, 3);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choicesReachTheNextReadingAndShowWhenTheScreenOpensAgain() throws Exception {
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity fills its spinner from the same list in the same order, so this index is
        // the French entry there.
        int french = Arrays.asList(Locale.getAvailableLocales()).indexOf(Locale.FRANCE);
        ((Spinner) settings.findViewById(R.id.language)).setSelection(french);
        // Lets the spinner deliver its selection callback, which stores the name.
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) settings.findViewById(R.id.speed)).setProgress(25);
        ((SeekBar) settings.findViewById(R.id.pitch)).setProgress(100);

        start(share("Bonjour", null));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The engine's private parameter Bundle, read by reflection, holds rate and pitch as the
        // set value times 100.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());
        // Worked numbers: speed 25 gives rate 50, that is 0.5, and pitch 100 gives 200, that is
        // 2.0; both fit the progress divided by 50.
        assertEquals(50, params.getInt("rate"));
        assertEquals(200, params.getInt("pitch"));

        // A fresh screen reads the stored values back into its widgets.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(french, ((Spinner) again.findViewById(R.id.language)).getSelectedItemPosition());
        assertEquals(25, ((SeekBar) again.findViewById(R.id.speed)).getProgress());
        assertEquals(100, ((SeekBar) again.findViewById(R.id.pitch)).getProgress());
    }
}

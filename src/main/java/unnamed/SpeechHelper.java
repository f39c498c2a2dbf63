/*
 * Each speech call flushes the queue, so a new text cuts off any text still being spoken. The
 * engine is built on the application context, so it holds no activity.
 */
package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/** Reads the neck-exercise counts aloud with the phone's text-to-speech engine. */
public class SpeechHelper {
    private final TextToSpeech tts;

    public SpeechHelper(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
    }

    public void speech(String text) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "magic");
    }
}

/*
 * Sets up the service's text-to-speech engine once it has initialised, then queues one or two
 * utterances. Their ids drive SpeechListener's volume handling and the engine shutdown.
 */
package app.gps;

import android.speech.tts.TextToSpeech;

import com.cyratia.service.DataService;

import java.util.HashMap;
import java.util.Locale;

public final class SpeechInitListener implements TextToSpeech.OnInitListener
{
	// variables
	public final DataService service;
	public final int volume;
	public final String text1, text2;

	// constructor
	public SpeechInitListener(DataService service, int volume, String text1, String text2)
	{
		this.service = service;
		this.volume = volume;
		this.text1 = text1; this.text2 = text2;
	}
	
	@Override
	public final void onInit(int status)
	{
		if (status != TextToSpeech.SUCCESS)
			{ service.log("TextToSpeech: Initialization failed."); return; }
		Locale locale;
		if (service.language.equals("Deutsch"))
			locale = Locale.GERMAN;
		else {
			locale = Locale.ENGLISH;
			// The slower rate is set only on the English path, which takes every language value
			// other than the exact string "Deutsch".
			service.tts.setSpeechRate(0.6f);
		}
		int result = service.tts.setLanguage(locale);
		if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
			{ service.log("tts: Language not supported"); return; }
		service.tts.setOnUtteranceProgressListener(new SpeechListener(this));
		// Without text1 nothing is queued, so the listener never sees either id and the engine
		// keeps running.
		if (text1 == null)
			return;
		HashMap params = new HashMap();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_text1_id");
		service.tts.speak(text1,TextToSpeech.QUEUE_ADD, params);
		params = new HashMap();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_text2_id");
		// When text2 is absent, 100 ms of silence still carries the second id, so onDone fires for
		// it and the volume is restored.
		if (text2 != null)
			service.tts.speak(text2,TextToSpeech.QUEUE_ADD, params);
		else service.tts.playSilence(100, TextToSpeech.QUEUE_ADD, params);
	}
}

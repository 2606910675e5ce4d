/*
 * Reacts to utterance progress for SpeechInitListener. It raises the stream volume when the first
 * utterance starts, then restores the default volume and releases the engine once the second one
 * finishes.
 */
package app.gps;

import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.cyratia.service.DataService;

public final class SpeechListener extends UtteranceProgressListener
{
	public final SpeechInitListener owner;

	public SpeechListener(SpeechInitListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onStart(String utteranceId)
	{
		if (utteranceId.equals("tts_text1_id"))
		{
			DataService service = owner.service;
			service.audioManager.setStreamVolume(service.audioStream, owner.volume, 0);
		}
	}

	@Override
	public final void onDone(String utteranceId)
	{
		if (utteranceId.equals("tts_text2_id"))
		{
			DataService service = owner.service;
			service.audioManager.setStreamVolume(service.audioStream, owner.service.defaultVolume, 0);
			// Shutting down and clearing the engine leaves the service without one until another
			// is assigned.
			owner.service.tts.shutdown();
			owner.service.tts = null;
		}
	}

	@Override
	public final void onError(String utteranceId)
	{
		owner.service.log("TEXTOSPEECH ERROR: id = " + utteranceId);
	}

	@Override
	public final void onError(String utteranceId, int errorCode)
	{
		// Besides the id and error code, the log gets a timestamped list of the voice names the
		// engine offers.
		DataService service = owner.service;
		service.log("");
		service.log("TEXTOSPEECH ERROR: id = " + utteranceId + " code = " + errorCode);
		service.logTime("Available Voices");
		for (Voice v : service.tts.getVoices())
			service.log(v.getName());
		service.log("");
	}
}

/*
 * Writes a line-based text track file: optional header lines, then one line per sample. The first
 * sample is fully encoded and each later one is written as differences from its predecessor. All
 * output goes through writeLine, which does nothing when the file couldn't be opened.
 */
package app.track2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public final class TrackWriter
{
	// variables
	public final File file;
	public PackedPoint lastSample;
	public int count = 0;
	public BufferedWriter writer = null;

	// constructor
	public TrackWriter(File file)
	{
		this.file = file;
		// With a null file or a failed open the writer stays null, so every write is silently
		// skipped and close returns 0.
		if (file != null)
		{
			try { writer = new BufferedWriter(new FileWriter(file)); }
			catch (IOException e) { e.printStackTrace(); }
		}
	}

	public final void writeSample(PackedPoint sample)
	{
		// write line
		count++;
		String value;
		if (lastSample == null) {
			value = sample.toEncodedString();
		}
		else {
			value = getDeltaString(sample, lastSample);
		}
		writeLine(value);
		// Deltas are always taken against the previously written sample, so samples must arrive in
		// track order.
		lastSample = sample;
	}

	// encodes the sample as differences to the previous one,
	// trailing zero differences are left out
	private static String getDeltaString(PackedPoint sample, PackedPoint last)
	{
		if (last == null)
			return sample.toEncodedString();
		int dTime = sample.timeSeconds - last.timeSeconds;
		int dLon = sample.longitudeE6 - last.longitudeE6;
		int dLat = sample.latitudeE6 - last.latitudeE6;
		int dAlt = sample.altitudeDeci - last.altitudeDeci;
		int dSpeed = sample.speedCenti - last.speedCenti;
		int dDist = sample.extraCenti - last.extraCenti;
		int dAsc = sample.extraDeci - last.extraDeci;
		int dHeartRate = sample.heartRate - last.heartRate;
		int dPower = sample.power - last.power;
		int dCadence = sample.cadence - last.cadence;
		int dTemp = sample.temperature - last.temperature;
		// The prefix is 'D' for version 0 and 'B' otherwise; %+d puts a sign on every difference,
		// so the fields need no separator.
		Object[] args = { sample.version == 0 ? 'D' : 'B', dTime, dLon, dLat, dAlt, dSpeed };
		Locale locale = Locale.US;
		String s = String.format(locale, "%c%d%+d%+d%+d%+d", args);
		// The highest non-zero optional field decides how many are appended, including zeros
		// before it. Example: dTime 5, dLon 120, dLat -30, dAlt 0, dSpeed 15, dAsc 2, rest 0 gives
		// D5+120-30+0+15+0+2.
		if (dTemp != 0)
			s = s.concat(String.format(locale, "%+d%+d%+d%+d%+d%+d", dDist, dAsc, dHeartRate, dPower, dCadence, dTemp));
		else if (dCadence != 0)
			s = s.concat(String.format(locale, "%+d%+d%+d%+d%+d", dDist, dAsc, dHeartRate, dPower, dCadence));
		else if (dPower != 0)
			s = s.concat(String.format(locale, "%+d%+d%+d%+d", dDist, dAsc, dHeartRate, dPower));
		else if (dHeartRate != 0)
			s = s.concat(String.format(locale, "%+d%+d%+d", dDist, dAsc, dHeartRate));
		else if (dAsc != 0)
			s = s.concat(String.format(locale, "%+d%+d", dDist, dAsc));
		else if (dDist != 0)
			s = s.concat(String.format(locale, "%+d", dDist));
		return s;
	}

	public final void writeHeader(String title, String trackId, String style, String elevation, String initialText)
	{
		// write title
		if (trackId != null && trackId.length() > 0)
		{
			// Ids longer than 12 characters are cut to their first 12.
			String id = trackId.length() > 12 ? trackId.substring(0,12) : trackId;
			writeLine("T" + title + "#" + id);
		}
		else writeLine("T" + title);
		// Each optional header line is written only when its value is non-null; call writeHeader
		// before the first sample so these lines open the file.
		if (elevation != null) writeLine("!" + elevation);
		if (style != null) writeLine("@" + style);
		if (initialText != null) writeLine("I" + initialText);
		// write precision and column lines
		writeLine("#prec_loc  prec_dist_high  prec_dist_low");
		writeLine("X1000000 100 10");
		writeLine("#time lon lat alt spd dst asc hrt pwr cad temp");
	}

	public final int close()
	{
		if (writer == null)
			return 0;
		try { writer.close(); } catch (IOException e) { }
		return count;
	}

	public final void writeLine(String s)
	{
		if (writer == null)
			return;
		try {
			writer.write(s);
			writer.newLine();
			// Flushing after every line keeps the file complete up to the last line written, even
			// if close is never called.
			writer.flush();
		}
		catch (IOException e) { }
	}
}

package app.tracks;

import android.location.Location;
import android.os.Build;
import android.widget.ProgressBar;

import com.cyratia.activity.TrackListActivity;

import app.dialog.BackgroundTask;
import app.dialog.DialogBuilder;
import app.handlers.UiActionTask;
import app.track2.FitRecordListener;
import app.track2.TrackFile;
import app.track2.TrackWriter;
import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MesgListener;
import com.garmin.fit.RecordMesgListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * Imports a FIT or GPX file into a temporary trk file on a background thread, then posts a
 * completion action to the activity's handler.
 */
public final class ImportTrackTask extends BackgroundTask {

    public final int mode;

    public final TrackListActivity activity;
    public final File file;
    public final ProgressBar progressBar;
    public final DialogBuilder dialog;
    public final String name;

    public ImportTrackTask(TrackListActivity activity, File file,
                    ProgressBar progressBar, DialogBuilder dialog,
                    String newName, int importMode) {
        super(1);
        this.activity   = activity;
        this.file       = file;
        this.progressBar = progressBar;
        this.dialog     = dialog;
        this.name       = newName;
        mode = importMode;
    }
    
	// asynchronous thread 
    @Override
    public final void run() {
    	
    	// Mode 0 selects FIT import; every other value falls through to GPX import.
    	switch (mode) {
    	
    	// import from fit files
    	
    		case 0:
    			importAndroidFit();
    			break;
    			
    	// import from gpx files
    			
    		default:
    			importGpx();
    	}
    }
    
    // import fit file
	
	private void importAndroidFit() {
		
		// Both import paths write to the same temporary file name, so a second import overwrites
		// the result of the first.
		File file2 = new File(activity.tmpDir, "fit_import.trk");

		activity.logDebug("import_fit");
		activity.logDebug("fit_file = "+file.getPath());
		activity.logDebug("trk_file = "+file2.getPath());
		activity.logDebug("");
		
		// determine the file size

		long size = 0;
		
		// The size is measured by reading the whole file; on an IOException it stays 0, giving a
		// progress maximum of 0.
		try {

			FileInputStream is = new FileInputStream(file);

			byte[] b = new byte[1024];

			long total = 0;
			int count = 0;
			while ((count = is.read(b)) != -1) {
				total += count;
			}

			is.close();

			size = total;
		}
		catch (IOException e) { }

		// get the size in units of 1k (used for progress display)

		size = size / 1024;
		
		// initialize the progress display
	    
	    progressBar.setMax((int)size);
	    // Size is truncated to whole kilobytes, so a file under 1024 bytes yields a maximum of 0;
	    // for example 5000 bytes gives 4.
	    progressBar.setProgress(0);
	    
		// decode fit file and store points to trk file
		
		ExportState state = new ExportState(activity, file.getPath(), file2, progressBar, (int)size);
		
		// create the FIT decoder
		
		Decode decoder = new Decode();
		
		FitRecordListener frecord = new FitRecordListener(state);  // create the FIT record listener

	    MesgBroadcaster registry = new MesgBroadcaster(decoder);
	    registry.addListener((MesgListener) frecord);
	    registry.addListener((RecordMesgListener) frecord);
	    
	    try {
	    	
	        // open an input stream to the file
	    	
	        FileInputStream fis = new FileInputStream(state.label);
	        
	        try {

	            // Decoding continues while buffered bytes remain or the stream still reports
	            // available input.
	            while (decoder.bytesAvailable(fis)) {

                    decoder.read(fis, registry);
                    
                	decoder.nextFile();
	            }
	                
	        } catch (IOException e) { }

	        // An IOException inside the loop ends decoding silently, and the stream is still
	        // closed.
	        fis.close();
	    
	    }
	    catch (Exception e) {
	    	
	        // mark fit file with error
	    	
	    	state.message = e.toString();
	    }
	    
	    // export file error?

  		if (state.message != null) {
  			
  			// Metrics are created only when no error message was recorded; after an error the trk
  			// file is kept without metrics.
  			activity.showMessage("FIT Error", state.message);
  		}
  		else {
  			
            // create the file metrics
  			
            (new TrackFile(file2)).saveSummary();
            
  		}
		
        // exit dialog
	    
	    BackgroundTask.sleep(500);
	    
	    // The dialog is dismissed after a 500 ms pause, then action 7 is posted with the trk file.
	    dialog.dismiss();
	    
	    activity.handler.post( new UiActionTask(ImportTrackTask.this, file2, 7) );  // import fit completed
    }

	// import gpx file
	
	private void importGpx() {
		
		// The GPX path reuses the FIT temporary file name.
		File file2 = new File(activity.tmpDir, "fit_import.trk");
		
		activity.logDebug("import_gpx: file = "+file.getName());
		
		// (I) determine start time and number of points

	    GpxScanHandler gpx1 = new GpxScanHandler(activity, file);
	    
	    // First pass: read() gathers the point count and the GPX file; the SAX parse below only
	    // finds the start time.
	    gpx1.read();
	    
	    // The count is taken before the start time parse below, which restarts it at the track.
	    int count = gpx1.pointCount;
	    
		// determine the start time in the format "2019-01-01-13-20"
		
	    DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	    
	    File gpxFile = gpx1.file;
	    
	    gpx1.log("gpx_start_time: " + gpxFile.toString());
	    
	    gpx1.stopRequested = true;
	    
	    // A parse failure is logged only; the start time then falls back to epoch 0.
	    try {
	    	
	    	FileInputStream is = new FileInputStream(gpxFile);
	    	
	    	SAXParserFactory factory = SAXParserFactory.newInstance();
	    	factory.setNamespaceAware(true);
	    	
	    	// do not resolve external entities
	    	
	    	try {
	    		// Disabling external entities is best effort; parsers that reject these features
	    		// still parse with their defaults.
	    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	}
	    	catch (Exception e) { }
	    	
	    	factory.newSAXParser().parse(is, gpx1);
	    }
	    catch (Exception e) {
	    	
	    	gpx1.log("gpx_start_time: " + e.toString());
	    }
	    
	    Location first = gpx1.firstLocation;
	    
	    long time = first != null ? first.getTime() : 0;
	    
	    // The header start time uses the pattern shown, in the device's default time zone.
	    String startTime = df.format( new Date( time ) );
		
        // initialize the progress display
	    
	    progressBar.setMax(count);
	    progressBar.setProgress(0);
	    
		// (II) scan the points and write the export file

	    TrackWriter writer = new TrackWriter(file2);
	    
	    writer.writeHeader( startTime, Build.MODEL, null, null, null);
	    
	    GpxImportHandler gpx2 = new GpxImportHandler(activity, file, progressBar, writer, count);
	    
	    gpx2.read();
	    
	    // An empty track (0 samples) deletes the output file, yet action 8 is still posted with
	    // that path.
	    int nsamples = writer.close();

  		if (nsamples == 0) {
  			
  			file2.delete();
  		}
  		else {

            // create the file metrics
  			
            (new ActivityLogWriter(activity, file2, 0)).saveSummary();
  		}
		
        // exit dialog
	    
	    BackgroundTask.sleep(500);
	    
	    dialog.dismiss();
	    
	    activity.handler.post( new UiActionTask(ImportTrackTask.this, file2, 8) );  // import gpx completed
	}
}

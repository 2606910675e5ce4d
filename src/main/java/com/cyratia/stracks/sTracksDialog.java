/*
 * Builds the app's dialogs, toasts and timed messages on top of sTracksLanguage, reading texts,
 * labels and track state from inherited fields. Each dialog is put together with DialogBuilder or
 * SimpleDialogFragment, then its buttons and list items are wired to listener objects that take a
 * numeric code saying which action to run. Toasts, warnings and timed messages are not shown on
 * the spot; they are wrapped in task objects and posted to this.handler. setupSensorPanel replaces
 * the shared sensorHandler field and sets it up for one sensor type before showing its list
 * dialog.
 */
package com.cyratia.stracks;

import app.dialog.DelayedTask;
import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;
import app.dialog.ToastBuilder;
import app.handlers.CancelListener;
import app.handlers.CheckChangeHandler;
import app.handlers.DeviceEventHandler;
import app.handlers.DelayedMessageTask;
import app.handlers.DialogActionListener;
import app.handlers.DialogClickListener;
import app.handlers.DialogShowListener;
import app.handlers.OnCancelDispatcher;
import app.handlers.UiActionTask;
import app.handlers.ViewUpdateTask;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.share.activity.DismissDialogListener;

import java.util.Timer;

public abstract class sTracksDialog extends sTracksLanguage
{
    public sTracksDialog() {
    }
    
    /**
     * Any num other than 1 picks trackLabels2. The chosen string is split on "@", so "Front@Rear"
     * gives two rows and a string with no "@" gives one row. The same array goes to the item
     * listener and the show listener, so row positions line up in both.
     */
    public static void showChoicePicker( final sTracksDialog context , final EditText editText , final int num )
    {
        final String[] labels = ( (num == 1) ? context.trackLabels1 : context.trackLabels2 ).split( "@" );
        final DialogBuilder b = new DialogBuilder( context, "Label " + num );
        final ListView listView = b.setItems(labels, new DeleteConfirmListener(editText, labels));
        b.showListener = new DialogShowListener( context , listView , labels , num , b , 0 );
        b.showDialog( false );
    }
    
    /**
     * A timeout of 0 means postTimedMessage gets no auto-dismiss delay.
     */
    public final void showMessage( final String title, final String message )
    {
        this.postTimedMessage( title, message, 0L );
    }
    
    /**
     * The sign of timeout picks the behaviour. At 0 the dialog gets an OK button and no timer. A
     * positive value keeps the OK button and also schedules DelayedTask. A negative value drops
     * the button and schedules the task after the absolute value, so -5000 fires after 5000 ms.
     * Each call creates its own Timer and hands it to the task.
     */
    public final void showDialogMessage( final String message , final String title , final long timeout )
    {
        final DialogBuilder b = new DialogBuilder( this, title );
        b.message = message;
        if ( timeout >= 0L )
        {
            b.setSecondButton( "OK", null );
        }
        b.showDialog( false );
        if ( timeout != 0L )
        {
            final Timer timer = new Timer();
            timer.schedule( new DelayedTask( b, timer ), Math.abs( timeout ) );
        }
    }
    
    public final void showAntUnavailable()
    {
        final SimpleDialogFragment dialogFragment = new DialogBuilder( this, "ANT+ not available" );
        final TextView textView = dialogFragment.createTextView();
        // Html.fromHtml turns the anchor into a link span. The LinkMovementMethod set next is what
        // makes that link respond to taps.
        textView.setText( Html.fromHtml( "ANT+ is not supported by your phone directly. You can try to use an ANT+ USB stick. Visit <a href=\"http://thisisant.com\">thisisant.com</a> for details." ) );
        textView.setMovementMethod( LinkMovementMethod.getInstance() );
        textView.setTextSize( 18.0f );
        textView.setPadding( 25, 15, 25, 15 );
        dialogFragment.setContentView( textView );
        dialogFragment.setSecondButton( okLabel, new DismissDialogListener( 7 ) );
        dialogFragment.showDialog( false );
    }
    
    @Override
    public final void showStatusText( final String message )
    {
        this.showNotice( message, false );
    }
    
    /**
     * Precondition: the runtime object must be an sTracksInit, or this cast throws
     * ClassCastException. Every call replaces sensorHandler with a new DeviceEventHandler. A
     * filter other than the five sensor codes and "all" leaves scanning, title, subtitle and state
     * at the constructor's values.
     */
    public final void setupSensorPanel( final String serviceFilter )
    {
        final sTracksInit init = (sTracksInit)this;
        this.sensorHandler = new DeviceEventHandler( init , init );
        this.sensorHandler.serviceFilter = serviceFilter;
        this.sensorHandler.active = true;
        this.sensorHandler.logFile = sensorLogFile;
        if ( serviceFilter.equals( "hrt" ) )
        {
            this.sensorHandler.scanning = btHrateAutoConnect;
            this.sensorHandler.titleText = btHrateConnectName;
            this.sensorHandler.subtitleText = btHrateConnectAddress;
            this.sensorHandler.state = btHrateState;
        }
        else if ( serviceFilter.equals( "pwr" ) )
        {
            this.sensorHandler.scanning = btPowerAutoConnect;
            this.sensorHandler.subtitleText = btPowerConnectAddress;
            this.sensorHandler.titleText = btPowerConnectName;
            this.sensorHandler.state = btPowerState;
        }
        else if ( serviceFilter.equals( "cad" ) )
        {
            this.sensorHandler.scanning = btCadenceAutoConnect;
            this.sensorHandler.titleText = btCadenceConnectName;
            this.sensorHandler.subtitleText = btCadenceConnectAddress;
            this.sensorHandler.state = btCadenceState;
        }
        else if ( serviceFilter.equals( "tmp" ) )
        {
            this.sensorHandler.scanning = btTempAutoConnect;
            this.sensorHandler.titleText = btTempConnectName;
            this.sensorHandler.subtitleText = btTempConnectAddress;
            this.sensorHandler.state = btTempState;
        }
        else if ( serviceFilter.equals( "fit" ) )
        {
            this.sensorHandler.scanning = btFitnessAutoConnect;
            this.sensorHandler.titleText = btFitnessConnectName;
            this.sensorHandler.subtitleText = btFitnessConnectAddress;
            this.sensorHandler.state = btFitnessState;
        }
        // For "all" the handler starts unpaused, unfiltered and with scanning forced off,
        // overriding any value set above. A single sensor type starts paused and filtered, keeping
        // that sensor's auto-connect flag as scanning.
        if ( serviceFilter.equals( "all" ) )
        {
            this.sensorHandler.filterChecked = false;
            this.sensorHandler.paused = false;
            this.sensorHandler.scanning = false;
            this.sensorHandler.connected = true;
        }
        else
        {
            this.sensorHandler.filterChecked = true;
            this.sensorHandler.paused = true;
            this.sensorHandler.connected = true;
        }
        this.sensorHandler.setupDefaultLabels( this.language );
        // These two fields receive drawable resource ids, and maxDevices receives a pixel size
        // worked out from 6 dp.
        this.sensorHandler.scanCount = R.drawable.ble_scan;
        this.sensorHandler.retryCount = R.drawable.ble_retry;
        this.sensorHandler.maxDevices = this.dpToPx( 6.0f );
        // builds and shows the bluetooth sensor scan dialog
        this.sensorHandler.showListDialog();
    }
    
    public final void showCalibrationDialog()
    {
        // With no calibration data, the calibration title is shown as the message body under a
        // fixed "No Calibration" title, and no dialog is built.
        if ( this.calibrationValues == null )
        {
            this.showMessage( "No Calibration", this.calibrationTitle );
            return;
        }
        final DialogBuilder dialogBuilder = new DialogBuilder( this, this.calibrationDialogTitle );
        dialogBuilder.message = this.calibrationMessage;
        dialogBuilder.animationRes = R.style.PopupAnimation;
        dialogBuilder.cancelable = false;
        // This runs before the layout is inflated, so the help icon and third button are already
        // set when the view is created.
        this.attachHelpPage( dialogBuilder, "calibration.html" );
        final View inflateView = dialogBuilder.inflateView( R.layout.calibration_dialog );
        final double value = this.calibrationValues[0];
        ( (TextView)inflateView.findViewById( R.id.caldistlabel ) ).setText( this.distanceLabel + " (m)" );
        final EditText editText = (EditText)inflateView.findViewById( R.id.caldistfield );
        String text;
        // -9999.0 is treated as "no distance" and shown as "---". Any other value is rounded to
        // whole metres, so 152.6 shows as "153".
        if ( value != -9999.0 )
        {
            text = this.format( "%.0f", value );
        }
        else
        {
            text = "---";
        }
        editText.setText( text );
        // Putting the selection at the text length places the cursor after the prefilled value.
        editText.setSelection( text.length() );
        final LinearLayout linearLayout = (LinearLayout)inflateView.findViewById( R.id.calwpnamelayout );
        // 8 is View.GONE, so the waypoint-name row starts hidden. That row is also passed to the
        // checkbox's CheckChangeHandler.
        linearLayout.setVisibility( 8 );
        final EditText editText2 = (EditText)inflateView.findViewById( R.id.calwpnamefield );
        // The default name numbers the next waypoint: with 4 existing waypoints it reads "Waypoint
        // 5".
        final String waypointName = "Waypoint " + (this.numWaypoints + 1);
        editText2.setText( waypointName );
        editText2.setSelection( waypointName.length() );
        final CheckBox checkBox = dialogBuilder.findCheckBox( R.id.addCheckBox );
        checkBox.setText( "  " + this.addWaypointText );
        checkBox.setChecked( false );
        checkBox.setOnCheckedChangeListener( new CheckChangeHandler( 3 , linearLayout ) );
        // The OK listener gets both text fields and the checkbox, so it reads their values when
        // pressed rather than when the dialog is built.
        dialogBuilder.setSecondButton( this.okLabel, new DialogClickListener( (sTracksLayout)this, editText, editText2, checkBox, 4 ) );
        dialogBuilder.setFirstButton( this.cancelLabel, new DismissDialogListener( 5 ) );
        dialogBuilder.cancelListener = new CancelListener( 12 );
        dialogBuilder.showDialog( false );
    }
    
    public final void showDeveloperMenu()
    {
        final SimpleDialogFragment dialogFragment = new DialogBuilder( this, "Developer" );
        // The listener gets code 8 and the index of the tapped entry. Reordering this array
        // changes which action each index triggers.
        dialogFragment.setItems( new String[] { "Server Settings", "Style Settings", "Expert Settings", "Splash Screen", "Crash", "Crash Report", "Activity Log", "Service Log", "Permissions", "Update" }, new DialogActionListener( this, 8 ) );
        dialogFragment.showDialog( false );
    }
    
    public final void showInfoDialog()
    {
        final SimpleDialogFragment dialogFragment = new DialogBuilder( this, this.infoTitle );
        dialogFragment.message = this.infoMessage;
        final DialogActionListener dialogActionListener = new DialogActionListener( this, 3 );
        dialogFragment.setSecondButton( okLabel, dialogActionListener );
        dialogFragment.setFirstButton( cancelLabel, null );
        dialogFragment.showDialog( false );
    }
    
    /**
     * When showHelpButtons is off this does nothing, and the dialog shows no help icon or third
     * button.
     */
    public final void attachHelpPage( final DialogBuilder dialogBuilder, final String page )
    {
        if ( !this.showHelpButtons )
        {
            return;
        }
        final DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener( this, page , 10 );
        dialogBuilder.titleIconRes = R.drawable.help_icon;
        dialogBuilder.thirdButtonListener = deleteConfirmListener;
    }
    
    public final void showLapSummary( final int lap )
    {
        // The lap time and distance are measured from the lap start fields before updateStatus,
        // updateDisplay and addLap run.
        final long lapTime = this.trackTime - this.lapStartTime;
        final double lapDistance = this.trackDistance - this.lapStartDistance;
        this.updateStatus();
        this.updateDisplay();
        // Distance in metres over time in milliseconds, times 3600, gives km/h: 2000 m in 600000
        // ms gives 12.0. A zero or negative time yields 0 instead of dividing by zero.
        final double speed = ( lapTime > 0L ) ? ( 3600.0 * lapDistance / lapTime ) : 0.0;
        this.addLap( lap );
        // The title uses lapCount read after addLap, not the lap argument. Under 60000 ms the time
        // shows as whole seconds, so 45300 shows "45 sec". Under 3600000 ms it uses
        // formatDurationMs, and beyond that formatDurationHms. The -5000 timeout is passed on with
        // its sign.
        this.postTimedMessage( this.format( "Lap %d", this.lapCount ), new StringBuilder( new StringBuilder( ( lapTime < 60000L ) ? ( "Zeit           " + this.format( "%d sec", lapTime / 1000L ) ) : ( (lapTime < 3600000L) ? ( "Zeit           " + this.formatDurationMs( lapTime ) ) : ( "Zeit           " + this.formatDurationHms( lapTime ) ) ) ).append( "\n" ).toString() ).append( this.format( "Distanz    %.1f km", lapDistance / 1000.0 ) ).append( "\n" ).toString() + this.format( "Speed      %.1f km/h", speed ), -5000L );
    }
    
    public final void showPermissionDisclosure( final boolean forceShow )
    {
        this.log( "Missing Permissions: show disclosure" );
        final SimpleDialogFragment dialog = new DialogBuilder( this );
        dialog.titleTextSize = 24;
        dialog.messageTextSize = 17;
        dialog.buttonTextSize = 18;
        String title;
        String s;
        // Only the exact language string "Deutsch" selects the German text. Every other language
        // gets English.
        if ( this.language.equals( "Deutsch" ) )
        {
            title = "Standortdaten";
            s = "sTracks erfasst Standortdaten zur Aufzeichnung und Aus- wertung von Fahrradtouren. Die wesentliche Funktion der App ist die präzise Aufzeichnung der Touren (GPS Tracking) über lange Zeiträume.\n\nDie Erfassung der Daten erfolgt zu diesem Zweck im Hintergrund, auch wenn die eigentliche App geschlossen ist.\n\nBeim Beenden der laufenden Aufzeichnung und dem endgültigen Schließen der App wird auch die Erfassung der Standortdaten beendet.";
        }
        else
        {
            title = "Location Access";
            s = "sTracks collects location data for the recording and evaluation of bike tours. The core function of the app is the precise capturing of these tours (gps tracking) over long periods of time.\n\nTo this purpose the capturing of location data continues in the background even when the main app has been closed. After the app is finally finished the recording of location data will be stopped as well.\n";
        }
        dialog.title = title;
        final TextView textView = dialog.createTextView();
        final int w = dpToPx( 10.0f );
        textView.setPadding( w, w, w, w );
        textView.setTextSize( 17.0f );
        textView.setText( s );
        dialog.setContentView( textView );
        dialog.setSecondButton( "Continue", new DialogActionListener( this, 11 ) );
        dialog.cancelListener = new OnCancelDispatcher( 1 , this );
        // The dialog is always built, but it is shown only when no disclosure has been counted yet
        // or the caller forces it. Otherwise the missing permissions are requested straight away,
        // without the disclosure.
        if ( this.disclosureCount == 0 || forceShow )
        {
            dialog.showDialog( false );
            return;
        }
        this.permissionManager.requestMissing();
    }
    
    public final void showNotice( final String message, final boolean longDuration )
    {
        // Messages are dropped when notices are disabled or the message is null.
        if ( !this.noticesDisabled && message != null )
        {
            final ToastBuilder toastBuilder = new ToastBuilder( this.appContext, message );
            toastBuilder.textColor = -1;
            toastBuilder.gradientStart = -8355712;
            // The gradient start and end get the same value, so the toast background is one
            // uniform colour.
            toastBuilder.gradientEnd = -8355712;
            toastBuilder.borderColor = -1;
            this.handler.post( new ViewUpdateTask( longDuration, toastBuilder ) );
        }
    }
    
    public final void showConfirmDialog()
    {
        final SimpleDialogFragment dialogFragment = new DialogBuilder( this, this.confirmTitle );
        // The message depends on two flags: active and confirmed, active but unconfirmed, or no
        // active track. The OK button dispatches code 5 in all three cases.
        if ( this.trackActive )
        {
            if ( this.stateConfirmed )
            {
                dialogFragment.message = this.activeConfirmedText;
            }
            else
            {
                dialogFragment.message = this.activeText;
            }
        }
        else
        {
            dialogFragment.message = this.inactiveText;
        }
        final DialogActionListener dialogActionListener = new DialogActionListener( this, 5 );
        dialogFragment.setSecondButton( okLabel, dialogActionListener );
        dialogFragment.setFirstButton( cancelLabel, null );
        dialogFragment.showDialog( false );
    }
    
    @Override
    public final void showWarning( final String message )
    {
        // The warning is wrapped in a UiActionTask with code 2 and posted to the handler, so it
        // runs later from the handler's queue rather than inside this call.
        this.handler.post( new UiActionTask( this, message , 2 ) );
    }
    
    @Override
    public final void postTimedMessage( final String title, final String message, final long timeout )
    {
        // Title, message and timeout are passed on unchanged to DelayedMessageTask through the
        // handler.
        this.handler.post( new DelayedMessageTask( this, title, message, timeout ) );
    }
}

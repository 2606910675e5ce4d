/*
 * Holds the display texts of the app in German and English and puts one language's set into the
 * inherited text fields. setLanguage records the requested language name and then assigns every
 * label, title, message and the field-name table for that language. The constructor calls it once
 * with defaultLanguage, so the texts are filled before the object is used. Later calls swap every
 * text in one step. Both branches assign the same fields in the same order, so no text from the
 * previous language is left behind.
 */
package com.cyratia.stracks;

/**
 * The texts of the main screen, its dialogs and menus in the offered languages: "Deutsch" and
 * English, the latter for every other language name. The language name is also handed to the
 * other activities (extra_language, waypoint_language) and to the service (update_config).
 */
public abstract class sTracksLanguage extends sTracksTrack {

  // names of the data fields by field id, as the field menu lists them
  public static final String[] FIELD_NAMES_EN = {"Empty",
      "Distance", "Track Time", "Pause Time", "Break Time", "Total Time", "Speed", "Average Speed", "Max Speed",
      "Altitude", "Ascent", "Descent", "Gradient", "Min Gradient", "Max Gradient", "Lap Number", "Lap Time", "Track Points",
      "Satellites", "GPS Accuracy", "Battery", "Temperature", "Heart Rate", "Average Heart Rate", "Max Heart Rate",
      "Heart Rate %", "Wheel Speed", "Home Distance", "Air Pressure", "Energy", "Power", "Average Power", "Max Power",
      "Cadence", "Average Cadence", "Max Cadence", "Time of Day", "Lap Distance", "Lap Ascent", "Lap Speed",
      "Lap Heart Rate", "Lap Power", "Lap Cadence", "Special ...", "Heart Rate Zone", "Wheel Distance", "HRR", "RMSSD",
      "ln RMSSD", "HRV Score", "SDNN", "pNN50", "Artefacts", "HRV Threshold", "Course Distance", "Distance Left",
      "Ascent Left", "Off Course", "Course Length", "Course Ascent", "Course Pause",
      "Developer 1", "Developer 2", "Developer 3", "Developer 4", "Developer 5", "Developer 6", "Developer 7",
      "Developer 8", "Developer 9", "Developer 10", "Developer 11", "Developer 12", "Developer 13", "Developer 14"};

  /**
   * The German names sit at the same positions as the English ones, so one field id picks the
   * matching name in either array. Both arrays hold 75 entries: index 0 is the empty field, and 61
   * to 74 are the developer fields. A new field needs an entry at the same index in both arrays,
   * or the ids after it shift to the wrong names in one language.
   */
  public static final String[] FIELD_NAMES_DE = {"Leer",
      "Distanz", "Fahrzeit", "Pausenzeit", "Aktuelle Pause", "Gesamtzeit", "Geschwindigkeit", "Durchschnitt", "Maximum",
      "H\u00f6he", "Anstieg", "Abstieg", "Steigung", "Min. Steigung", "Max. Steigung", "Runde", "Rundenzeit", "Trackpunkte",
      "Satelliten", "GPS-Genauigkeit", "Akku", "Temperatur", "Herzfrequenz", "Durchschn. Herzfrequenz", "Max. Herzfrequenz",
      "Herzfrequenz %", "Radgeschwindigkeit", "Entfernung Home", "Luftdruck", "Energie", "Leistung", "Durchschn. Leistung",
      "Max. Leistung", "Trittfrequenz", "Durchschn. Trittfrequenz", "Max. Trittfrequenz", "Uhrzeit", "Rundendistanz",
      "Rundenanstieg", "Rundengeschwindigkeit", "Runden-Herzfrequenz", "Rundenleistung", "Runden-Trittfrequenz",
      "Spezial ...", "Herzfrequenz-Zone", "Raddistanz", "HRR", "RMSSD", "ln RMSSD", "HRV-Wert", "SDNN", "pNN50",
      "Artefakte", "HRV-Schwelle", "Streckendistanz", "Restdistanz", "Restanstieg", "Abweichung", "Streckenl\u00e4nge",
      "Streckenanstieg", "Streckenpause",
      "Entwickler 1", "Entwickler 2", "Entwickler 3", "Entwickler 4", "Entwickler 5", "Entwickler 6", "Entwickler 7",
      "Entwickler 8", "Entwickler 9", "Entwickler 10", "Entwickler 11", "Entwickler 12", "Entwickler 13", "Entwickler 14"};

  /**
   * The superclass constructor and its field initialisers run before this body, so defaultLanguage
   * is already set here. Because setLanguage is final, no subclass override can run on the object
   * while it is still being built.
   */
  public sTracksLanguage() {
    setLanguage(defaultLanguage);
  }

  /**
   * Any string other than exactly "Deutsch" selects the English texts. The argument must not be
   * null, because equals is called on it.
   */
  @Override
  public final void setLanguage(final String lang) {
    // The name is stored before any text is chosen. An unsupported name such as "Français" is
    // therefore kept as given, even though the texts below come out in English.
    language = lang;
    // "OK" is the same in both languages, so it is set once before the branch instead of in each
    // branch.
    okLabel = "OK";
    // The match is exact and case-sensitive: "deutsch" or "German" both fall through to the
    // English branch. If lang is null, the NullPointerException is thrown here, after language has
    // already been set to null.
    if (lang.equals("Deutsch")) {
      cancelLabel = "Abbrechen";
      yesText = "Ja";
      noText = "Nein";
      allLabel = "Alle Felder";
      defaultLabel = "Standard";
      settingsTitle = "Einstellungen";
      sensorsTitle = "Sensoren";
      infoTitle = "sTracks beenden";
      infoMessage = "Aufzeichnung beenden und sTracks schlie\u00dfen ?";
      confirmTitle = "Best\u00e4tigen";
      confirmMessage = "Aktuellen Track l\u00f6schen ?";
      activeText = "Ein Track wird aufgezeichnet.\nsTracks trotzdem schlie\u00dfen ?";
      activeConfirmedText = "Die Aufzeichnung l\u00e4uft im Hintergrund weiter.\nsTracks schlie\u00dfen ?";
      inactiveText = "sTracks schlie\u00dfen ?";
      calibrationTitle = "Kalibrierung";
      calibrationDialogTitle = "Barometer-Kalibrierung";
      calibrationMessage = "Entfernung zum Kalibrierpunkt";
      mapDialogTitle = "Karte";
      filterDialogTitle = "Filter";
      sensorDialogTitle = "Sensor-Server";
      appearanceTitle = "Darstellung";
      geocodeTitle = "Ort suchen";
      movementTitle = "Bewegung";
      loadTitle = "Track laden";
      resumeTitle = "Track fortsetzen";
      gpsWaitTitle = "GPS";
      gpsWaitText = "Warte auf GPS-Signal ...";
      fieldMenuTitle = "Feld";
      configLabel0 = "Sprache";
      configLabel1 = "Einheiten";
      configLabel2 = "Benutzerprofil";
      configLabel3 = "Anzeige";
      configLabel4 = "Karte";
      configLabel5 = "H\u00f6he";
      configLabel6 = "Filter";
      configLabel7 = "Akustische Signale";
      configLabel9 = "Runden und Grenzwerte";
      configLabel10 = "Sensortasten";
      configLabel11 = "Experten-Einstellungen";
      firstGroupTitle = "Zeit";
      secondGroupTitle = "Distanz";
      thirdGroupTitle = "Geschwindigkeit";
      fourthGroupTitle = "H\u00f6he";
      fifthGroupTitle = "Herzfrequenz";
      sixthGroupTitle = "Leistung";
      seventhGroupTitle = "Trittfrequenz";
      eighthGroupTitle = "Strecke";
      ninthGroupTitle = "Sonstiges";
      // fieldNames refers to the shared static array and does not copy it. For example, field id 7
      // then reads "Durchschnitt", while the English table gives "Average Speed" for the same id.
      fieldNames = FIELD_NAMES_DE;
      heartRateLabel = "Herzfrequenz";
      powerLabel = "Leistung";
      cadenceLabel = "Trittfrequenz";
      temperatureLabel = "Temperatur";
      bluetoothLabel = "Bluetooth";
      distanceLabel = "Distanz";
      brightnessLabel = "Helligkeit";
      heartRateSensorName = "Herzfrequenzsensor";
      powerSensorName = "Leistungsmesser";
      cadenceSensorName = "Trittfrequenzsensor";
      temperatureSensorName = "Temperatursensor";
      noDeviceText = "Kein ANT+ verf\u00fcgbar";
      resetOptionLabel = "Gespeicherte Sensoren vergessen";
      secondResetOptionLabel = "Gespeicherten Zustand l\u00f6schen";
      thirdResetOptionLabel = "Bluetooth neu starten";
      accountLabel = "Konto";
      noAccountLabel = "Kein Konto";
      loginLabel = "Anmelden";
      logoutLabel = "Abmelden";
      loginText = "Anmelden";
      loginButtonText = "Anmelden";
      passwordLabel = "Passwort";
      statusText = "Nicht angemeldet";
      passwordMessage = "Ein neues Passwort wurde gesendet.";
      emptyEmailMessage = "Bitte eine E-Mail-Adresse angeben.";
      fullVersionText = "Nur in der Vollversion verf\u00fcgbar.";
      stravaAccountText = "Strava-Konto";
      stravaNoAccountText = "Kein Strava-Konto verbunden";
      stravaLoginText = "Verbinden";
      stravaLogoutText = "Trennen";
      zoomLabel = "Zoom";
      tileScaleLabel = "Kachelgr\u00f6\u00dfe";
      tileProviderLabel = "Kartenanbieter";
      highDpiLabel = "Karten auf der SD-Karte";
      invertLabel = "Wegpunkte";
      expandLabel = "SRTM3-Punkte";
      placeLabel = "Ort";
      regionLabel = "Region";
      dialogThemeLabel = "Dialog-Design";
      displayThemeLabel = "Anzeige-Design";
      addWaypointText = "Wegpunkt hinzuf\u00fcgen";
      dontShowAgainText = "Nicht mehr anzeigen";
      autoStartText = "Bewegung erkannt: Timer gestartet.";
      newTrackText = "Neuen Track starten";
      resumeTrackText = "Track fortsetzen";
      pauseText = "Pause";
      distanceText = "Distanz";
      eventText = "Ereignis";
      shortDistanceText = "100 Meter";
      longDistanceText = "10 Kilometer";
      recordingMessage = "Die Aufzeichnung l\u00e4uft im Hintergrund weiter.";
      serviceStopMessage = "Der Aufzeichnungsdienst wird beendet.";
    } else {
      // Every language name other than "Deutsch" ends up here. Each field assigned in the German
      // branch is assigned again in the same order, so switching back from German overwrites all
      // of it.
      cancelLabel = "Cancel";
      yesText = "Yes";
      noText = "No";
      allLabel = "All Fields";
      defaultLabel = "Default";
      settingsTitle = "Settings";
      sensorsTitle = "Sensors";
      infoTitle = "Exit sTracks";
      infoMessage = "Finish the recording and close sTracks ?";
      confirmTitle = "Confirm";
      confirmMessage = "Delete the current track ?";
      // The embedded \n puts the close question on a second line beneath the status sentence, as
      // in the German text.
      activeText = "A track is being recorded.\nClose sTracks anyway ?";
      activeConfirmedText = "The recording continues in the background.\nClose sTracks ?";
      inactiveText = "Close sTracks ?";
      calibrationTitle = "Calibration";
      calibrationDialogTitle = "Barometer Calibration";
      calibrationMessage = "Distance to the calibration point";
      mapDialogTitle = "Map";
      filterDialogTitle = "Filter";
      sensorDialogTitle = "Sensor Servers";
      appearanceTitle = "Appearance";
      geocodeTitle = "Find Place";
      movementTitle = "Movement";
      loadTitle = "Load Track";
      resumeTitle = "Resume Track";
      gpsWaitTitle = "GPS";
      gpsWaitText = "Waiting for GPS signal ...";
      fieldMenuTitle = "Field";
      configLabel0 = "Language";
      configLabel1 = "Units";
      configLabel2 = "User Profile";
      configLabel3 = "Display";
      configLabel4 = "Map";
      configLabel5 = "Altitude";
      configLabel6 = "Filter";
      configLabel7 = "Acoustic Signals";
      configLabel9 = "Laps and Limits";
      configLabel10 = "Sensor Buttons";
      configLabel11 = "Expert Settings";
      firstGroupTitle = "Time";
      secondGroupTitle = "Distance";
      thirdGroupTitle = "Speed";
      fourthGroupTitle = "Altitude";
      fifthGroupTitle = "Heart Rate";
      sixthGroupTitle = "Power";
      seventhGroupTitle = "Cadence";
      eighthGroupTitle = "Course";
      ninthGroupTitle = "More";
      // This is the English counterpart of FIELD_NAMES_DE. Code that reads fieldNames by field id
      // gets the same field in either language.
      fieldNames = FIELD_NAMES_EN;
      heartRateLabel = "Heart Rate";
      powerLabel = "Power";
      cadenceLabel = "Cadence";
      temperatureLabel = "Temperature";
      bluetoothLabel = "Bluetooth";
      distanceLabel = "Distance";
      brightnessLabel = "Brightness";
      heartRateSensorName = "Heart rate monitor";
      powerSensorName = "Power meter";
      cadenceSensorName = "Cadence sensor";
      temperatureSensorName = "Temperature sensor";
      noDeviceText = "No ANT+ available";
      resetOptionLabel = "Forget saved sensors";
      secondResetOptionLabel = "Delete saved state";
      thirdResetOptionLabel = "Restart Bluetooth";
      accountLabel = "Account";
      noAccountLabel = "No account";
      loginLabel = "Login";
      logoutLabel = "Logout";
      loginText = "Login";
      loginButtonText = "Login";
      passwordLabel = "Password";
      statusText = "Not logged in";
      passwordMessage = "A new password has been sent.";
      emptyEmailMessage = "Please enter an e-mail address.";
      fullVersionText = "Available in the full version only.";
      stravaAccountText = "Strava account";
      stravaNoAccountText = "No Strava account connected";
      stravaLoginText = "Connect";
      stravaLogoutText = "Disconnect";
      zoomLabel = "Zoom";
      tileScaleLabel = "Tile Scale";
      tileProviderLabel = "Map Provider";
      highDpiLabel = "Maps on the SD Card";
      invertLabel = "Waypoints";
      expandLabel = "SRTM3 Points";
      placeLabel = "Place";
      regionLabel = "Region";
      dialogThemeLabel = "Dialog Theme";
      displayThemeLabel = "Display Theme";
      addWaypointText = "Add Waypoint";
      dontShowAgainText = "Don't show again";
      autoStartText = "Movement detected: timer started.";
      newTrackText = "Start a new track";
      resumeTrackText = "Resume the track";
      pauseText = "Pause";
      distanceText = "Distance";
      eventText = "Event";
      shortDistanceText = "100 meters";
      longDistanceText = "10 kilometers";
      recordingMessage = "The recording continues in the background.";
      // This is the last assignment of the English branch and matches serviceStopMessage at the
      // end of the German branch. A new text field must be added to both branches, or it keeps the
      // previous language's value after a switch.
      serviceStopMessage = "The recording service will be stopped.";
    }
  }
}

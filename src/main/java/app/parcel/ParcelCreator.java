/*
 * Rebuilds one of many parcelable types from a Parcel, and allocates arrays of that type, with the
 * type picked by the kind given at construction. Both methods switch on the same kind values, so a
 * kind must map to the same class in each or the framework gets arrays that cannot hold the
 * objects it reads. Kinds 0 and 19 use the type's own CREATOR, kinds 1 to 18 use the type's Parcel
 * constructor, and every other value reads a device record field by field here.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ResultReceiver;

import androidx.versionedparcelable.ParcelImpl;

import com.dsi.ant.plugins.antplus.common.FitFileCommon$FitFile;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc$CalibrationMessage;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc$CrankParameters;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBloodPressurePcc$BloodPressureMeasurement;
import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc$CalibrationInProgress;
import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc$CalibrationResponse;
import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc$Capabilities;
import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc$CommandStatus;
import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc$UserConfiguration;
import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc$GeocacheDeviceData;
import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc$ProgrammableGeocacheDeviceData;
import com.dsi.ant.plugins.antplus.pcc.AntPlusWatchDownloaderPcc$DeviceInfo;
import com.dsi.ant.plugins.antplus.pcc.AntPlusWeightScalePcc$AdvancedMeasurement;
import com.dsi.ant.plugins.antplus.pcc.AntPlusWeightScalePcc$UserProfile;
import com.dsi.ant.plugins.antplus.pcc.controls.pccbase.AntPlusBaseRemoteControlPcc$ControlDeviceCapabilities;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc$MultiDeviceSearchSpdCadResult;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;
import com.dsi.ant.plugins.internal.pluginsipc.AntPluginDeviceDbProvider$DeviceDbDeviceInfo;

// Parcel creator for several parcelable types, selected by kind
public final class ParcelCreator implements Parcelable.Creator {

    /**
     * Fixed for the life of the creator. Any int outside 0 to 19, negatives included, selects the
     * default branch in both methods, so a mistyped kind yields a device record instead of an
     * error.
     */
    public final int kind;  // 0 = ResultReceiver, 1 = FitFile, 2 = CalibrationMessage, 3 = CrankParameters, 4 = BloodPressureMeasurement, 5 = CalibrationInProgress, 6 = CalibrationResponse, 7 = Capabilities, 8 = CommandStatus, 9 = UserConfiguration, 10 = GeocacheDeviceData, 11 = ProgrammableGeocacheDeviceData, 12 = DeviceInfo, 13 = AdvancedMeasurement, 14 = UserProfile, 15 = ControlDeviceCapabilities, 16 = MultiDeviceSearchSpdCadResult, 17 = AsyncScanResultDeviceInfo, 18 = MultiDeviceSearchResult, 19 = ParcelImpl, else = DeviceDbDeviceInfo

    /**
     * One instance serves one type, so each parcelable class needs its own instance with the
     * matching kind.
     */
    public ParcelCreator(int thisKind) {
        kind = thisKind;
    }

    /**
     * Reads from the parcel's current position, so the parcel must be positioned at the start of
     * an object of the type this kind selects; reading the wrong layout misaligns every later
     * read.
     */
    @Override
    public final Object createFromParcel(Parcel source) {
        switch (kind) {
            default: {
                // Only this branch parses fields itself instead of handing the parcel to the type.
                final AntPluginDeviceDbProvider$DeviceDbDeviceInfo info = new AntPluginDeviceDbProvider$DeviceDbDeviceInfo();

                // Field a is fixed to 1 rather than read from the parcel.
                info.a = 1;
                // The leading int is consumed so the next reads line up, and its value is dropped.
                source.readInt();
                // The five reads must follow the writer's order: Long, Long, Integer, String,
                // Boolean. Each readValue returns a boxed value or null, so a null entry leaves
                // the field null, while an entry of another type makes the cast throw
                // ClassCastException. The null class loader is enough for these standard boxed
                // types.
                info.b = (Long) source.readValue(null);
                info.c = (Long) source.readValue(null);
                info.d = (Integer) source.readValue(null);
                info.e = (String) source.readValue(null);
                info.f = (Boolean) source.readValue(null);
                return info;
            }
            // Delegating to the library creator leaves the ResultReceiver wire format to that
            // class.
            case 0: {
                return ResultReceiver.CREATOR.createFromParcel(source);
            } case 1: {
                // Cases 1 to 18 each pass the whole parcel to that type's Parcel constructor,
                // which reads its own fields; this creator only chooses the class.
                return new FitFileCommon$FitFile(source);
            } case 2: {
                return new AntPlusBikePowerPcc$CalibrationMessage(source);
            } case 3: {
                return new AntPlusBikePowerPcc$CrankParameters(source);
            } case 4: {
                return new AntPlusBloodPressurePcc$BloodPressureMeasurement(source);
            } case 5: {
                return new AntPlusFitnessEquipmentPcc$CalibrationInProgress(source);
            } case 6: {
                return new AntPlusFitnessEquipmentPcc$CalibrationResponse(source);
            } case 7: {
                return new AntPlusFitnessEquipmentPcc$Capabilities(source);
            } case 8: {
                return new AntPlusFitnessEquipmentPcc$CommandStatus(source);
            } case 9: {
                return new AntPlusFitnessEquipmentPcc$UserConfiguration(source);
            } case 10: {
                return new AntPlusGeocachePcc$GeocacheDeviceData(source);
            } case 11: {
                return new AntPlusGeocachePcc$ProgrammableGeocacheDeviceData(source);
            } case 12: {
                return new AntPlusWatchDownloaderPcc$DeviceInfo(source);
            } case 13: {
                return new AntPlusWeightScalePcc$AdvancedMeasurement(source);
            } case 14: {
                return new AntPlusWeightScalePcc$UserProfile(source);
            } case 15: {
                return new AntPlusBaseRemoteControlPcc$ControlDeviceCapabilities(source);
            } case 16: {
                return new AntPlusBikeSpdCadCommonPcc$MultiDeviceSearchSpdCadResult(source);
            } case 17: {
                return new AsyncScanController$AsyncScanResultDeviceInfo(source);
            } case 18: {
                return new MultiDeviceSearch$MultiDeviceSearchResult(source);
            } case 19: {
                // Like case 0, this uses the library's own creator instead of a constructor.
                return ParcelImpl.CREATOR.createFromParcel(source);
            }
        }
    }

    /**
     * Called for typed arrays. A negative size throws NegativeArraySizeException, and a size of 0
     * returns an empty array of the right element type.
     */
    @Override
    public final Object[] newArray(int size) {
        // Must list the same kind values as createFromParcel. For example, kind 7 yields
        // Capabilities objects there and a Capabilities array here; if the two disagreed, storing
        // a created object would throw ArrayStoreException.
        switch (kind) {
            default: {
                // Any unmatched kind gets DeviceDbDeviceInfo arrays, matching the default branch
                // that builds those records.
                return new AntPluginDeviceDbProvider$DeviceDbDeviceInfo[size];
            }
            case 0: {
                return new ResultReceiver[size];
            }
            case 1: {
                return new FitFileCommon$FitFile[size];
            }
            case 2: {
                return new AntPlusBikePowerPcc$CalibrationMessage[size];
            }
            case 3: {
                return new AntPlusBikePowerPcc$CrankParameters[size];
            }
            case 4: {
                return new AntPlusBloodPressurePcc$BloodPressureMeasurement[size];
            }
            case 5: {
                return new AntPlusFitnessEquipmentPcc$CalibrationInProgress[size];
            }
            case 6: {
                return new AntPlusFitnessEquipmentPcc$CalibrationResponse[size];
            }
            case 7: {
                return new AntPlusFitnessEquipmentPcc$Capabilities[size];
            }
            case 8: {
                return new AntPlusFitnessEquipmentPcc$CommandStatus[size];
            }
            case 9: {
                return new AntPlusFitnessEquipmentPcc$UserConfiguration[size];
            }
            case 10: {
                return new AntPlusGeocachePcc$GeocacheDeviceData[size];
            }
            case 11: {
                return new AntPlusGeocachePcc$ProgrammableGeocacheDeviceData[size];
            }
            case 12: {
                return new AntPlusWatchDownloaderPcc$DeviceInfo[size];
            }
            case 13: {
                return new AntPlusWeightScalePcc$AdvancedMeasurement[size];
            }
            case 14: {
                return new AntPlusWeightScalePcc$UserProfile[size];
            }
            case 15: {
                return new AntPlusBaseRemoteControlPcc$ControlDeviceCapabilities[size];
            }
            case 16: {
                return new AntPlusBikeSpdCadCommonPcc$MultiDeviceSearchSpdCadResult[size];
            }
            case 17: {
                return new AsyncScanController$AsyncScanResultDeviceInfo[size];
            }
            case 18: {
                return new MultiDeviceSearch$MultiDeviceSearchResult[size];
            }
            case 19: {
                // Kind 19 pairs with the ParcelImpl creator used in createFromParcel.
                return new ParcelImpl[size];
            }
        }
    }
}

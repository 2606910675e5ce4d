package app.parcel;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ResultReceiver;
import android.util.SparseIntArray;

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

import app.handlers.TextUtil;

import app.collection.LookupMap;

import app.versionedparcel.VersionedParcelReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Parcel creator for several parcelable types, selected by kind
public final class ParcelCreator implements Parcelable.Creator {

    public final int kind;  // 0 = ResultReceiver, 1 = FitFile, 2 = CalibrationMessage, 3 = CrankParameters, 4 = BloodPressureMeasurement, 5 = CalibrationInProgress, 6 = CalibrationResponse, 7 = Capabilities, 8 = CommandStatus, 9 = UserConfiguration, 10 = GeocacheDeviceData, 11 = ProgrammableGeocacheDeviceData, 12 = DeviceInfo, 13 = AdvancedMeasurement, 14 = UserProfile, 15 = ControlDeviceCapabilities, 16 = MultiDeviceSearchSpdCadResult, 17 = AsyncScanResultDeviceInfo, 18 = MultiDeviceSearchResult, 19 = ParcelImpl, else = DeviceDbDeviceInfo

    /**
     * The kind is fixed at construction and picks the parcelable type for both methods.
     */
    public ParcelCreator(int thisKind) {
        kind = thisKind;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (kind) {
            // Any kind outside 0 to 19 falls through to this branch. An unknown kind therefore
            // reads a DeviceDbDeviceInfo instead of failing.
            default: {
                final AntPluginDeviceDbProvider$DeviceDbDeviceInfo info = new AntPluginDeviceDbProvider$DeviceDbDeviceInfo();

                // The first field is always set to 1 and the leading int in the parcel is read and
                // discarded. This skip keeps the following values aligned with the write order.
                info.a = 1;
                source.readInt();
                // Each field is read with readValue in the order written: two Longs, an Integer, a
                // String and a Boolean. Any change to this order breaks reading of existing
                // parcels. The null class loader is enough for these boxed and String types.
                info.b = (Long) source.readValue(null);
                info.c = (Long) source.readValue(null);
                info.d = (Integer) source.readValue(null);
                info.e = (String) source.readValue(null);
                info.f = (Boolean) source.readValue(null);
                return info;
            }
            case 0: {
                final ResultReceiver receiver = new ResultReceiver();
                final IBinder binder;
                ResultReceiverInterface iface;

                // A null binder leaves the receiver with a null mReceiver.
                binder = source.readStrongBinder();
                // The stub code is read but not used. Reading it still touches ResultReceiverStub
                // before the binder is wrapped.
                int stubCode = ResultReceiverStub.initCode;
                iface = null;
                if (binder != null) {
                    final IInterface anInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");

                    // A binder from the same process returns its local interface directly. Any
                    // other binder, remote or of a different interface type, is wrapped in a proxy
                    // holding that binder.
                    if (anInterface != null && anInterface instanceof ResultReceiverInterface) {
                        iface = (ResultReceiverInterface) anInterface;
                    } else {
                        final ResultReceiverProxy stub = new ResultReceiverProxy();

                        stub.binder = binder;
                        iface = stub;
                    }
                }
                receiver.mReceiver = iface;
                return receiver;
            } case 1: {
                // Kinds 1 to 18 delegate to each type's Parcel constructor, which defines its own
                // field order.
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
                final ParcelImpl impl = new ParcelImpl();
                final int position, length;
                final VersionedParcelReader reader;
                final LookupMap readMethods, writeMethods;
                final LookupMap classes;
                final SparseIntArray readBuffer;
                final String typeName;
                final Method method;
                final Throwable cause;

                position = source.dataPosition();
                length = source.dataSize();
                readMethods = new LookupMap();
                writeMethods = new LookupMap();
                classes = new LookupMap();
                readBuffer = new SparseIntArray();
                // Parcels written for kind 19 begin with the class name of the versioned
                // parcelable, or null when nothing was written. On null the read stops here and an
                // empty ParcelImpl is returned.
                typeName = source.readString();
                if (typeName != null) {
                    // The reader starts at the position just after the class name and is bounded
                    // by the total data size, so the read method consumes the rest of the parcel.
                    reader = new VersionedParcelReader(source, source.dataPosition(), length, "  ", readMethods, writeMethods, classes);
                    try {
                        // The static read(VersionedParcelReader) method is looked up by class name and cached
                        method = (Method) readMethods.get(typeName);
                        // A cache miss resolves the class by name through the reader's class
                        // loader and initializes it, then stores the read method so later parcels
                        // of the same type skip reflection. The cache is local to this call, so it
                        // is empty on every entry.
                        if (method == null) {
                            System.currentTimeMillis();
                            final Class<?> parcelClass = Class.forName(typeName, true, VersionedParcelReader.class.getClassLoader());
                            final Method readMethod = parcelClass.getDeclaredMethod("read", VersionedParcelReader.class);

                            readMethods.put(typeName, readMethod);
                            // The invoked method is static, so the target is null. Its result must
                            // be null, as checked by requireNull.
                            TextUtil.requireNull(readMethod.invoke(null, reader));
                        } else {
                            TextUtil.requireNull(method.invoke(null, reader));
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("VersionedParcel encountered IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        // A RuntimeException thrown inside the read method is rethrown unwrapped,
                        // so callers see the original exception type. Checked causes are wrapped.
                        cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new RuntimeException("VersionedParcel encountered InvocationTargetException", e);
                    } catch (NoSuchMethodException e) {
                        throw new RuntimeException("VersionedParcel encountered NoSuchMethodException", e);
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException("VersionedParcel encountered ClassNotFoundException", e);
                    }
                }
                return impl;
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Each kind must return an array of the same type that createFromParcel builds. Otherwise
        // typed array reads fail with ArrayStoreException. Unknown kinds map to
        // DeviceDbDeviceInfo, the same as in createFromParcel.
        switch (kind) {
            default: {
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
                return new ParcelImpl[size];
            }
        }
    }
}

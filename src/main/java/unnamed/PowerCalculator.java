/*
 * Estimates the current power draw by adding one term per component and turns an available
 * capacity into an hours-and-minutes estimate. Each calculate method reads a component state from
 * the shared UsageState, sometimes with a live reading from DeviceUtils or the Bluetooth adapter,
 * and looks its values up in powerMap or PowerProfile. getTotalWalt adds the terms and
 * getAvaiableTimeInHH divides the capacity by that sum. powerMap must hold each key a method
 * reads, since a missing entry is unboxed as null and throws.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.android.internal.os.PowerProfile;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

import java.util.HashMap;

public final class PowerCalculator {
    /**
     * Static, so shared by all instances and overwritten by each constructor with the negated
     * battery.capacity entry.
     */
    public static double batteryCapacity;
    /**
     * Sole element of the array returned when no time estimate can be given; also reset by each
     * constructor.
     */
    public static String unavailableText;
    public Context context;
    public HashMap<String, Double> powerMap;
    public UsageState usageState;
    private PowerProfile powerProfile;

    public PowerCalculator(Context context, HashMap<String, Double> powerMap, PowerProfile powerProfile, UsageState usageState) {
        this.context = context;
        this.usageState = usageState;
        this.powerMap = powerMap;
        this.powerProfile = powerProfile;
        batteryCapacity = powerMap.get("battery.capacity").doubleValue() * -1.0D;
        unavailableText = context.getString(R.string.unvailable);
    }

    /**
     * Returns a cluster-0 active CPU power chosen by one of two strategies, starting from the
     * step-0 value.
     */
    private double getCpuActivePower(boolean isRunningAlgorithm) {
        PowerProfile powerProfile = this.powerProfile;
        int i = 0;
        double d = powerProfile.getAveragePower("cpu.active", 0);
        // Any Throwable, such as a missing cpu.speedsN entry, is swallowed and the value found so
        // far is returned.
        try {
            if (isRunningAlgorithm) {
                // lowest positive active power over all speed steps
                for (; i < this.powerProfile.getNumSpeedStepsInCpuCluster(0); i++) {
                    double d2 = this.powerProfile.getAveragePower("cpu.active", i);
                    // Zero or negative entries are skipped, so a non-positive step-0 value is kept
                    // as the result.
                    if (d2 <= d && d2 > 0.0d) {
                        d = d2;
                    }
                }
            } else {
                // active power of the speed step closest to the current CPU frequency
                double d2 = DeviceUtils.getCurrentCPUFreq();
                double abs = Math.abs(d2 - ((Double) this.powerMap.get("cpu.speeds0")).doubleValue());
                for (; i < this.powerProfile.getNumSpeedStepsInCpuCluster(0); i++) {
                    double abs2 = Math.abs(d2 - ((Double) this.powerMap.get(new StringBuilder("cpu.speeds").append(String.valueOf(i)).toString())).doubleValue());
                    // Ties go to the later step because of <=; e.g. frequency 1.2e6 with speeds
                    // 1.0e6 and 1.4e6 is 2e5 from each, so step 1's power wins.
                    if (abs2 <= abs) {
                        abs = abs2;
                        d = this.powerProfile.getAveragePower("cpu.active", i);
                    }
                }
            }
        } catch (Throwable th) {
        }
        return d;
    }

    public final double calculateDSP() {
        double d;
        // Mode 4 charges the audio power and mode 5 the video power; every other mode adds
        // nothing.
        switch (this.usageState.mode) {
            case 4:
                d = ((Double) this.powerMap.get(PowerProfile.POWER_AUDIO)).doubleValue();
                break;
            case 5:
                d = ((Double) this.powerMap.get(PowerProfile.POWER_VIDEO)).doubleValue();
                break;
            default:
                d = 0.0d;
                break;
        }
        return d;
    }

    public final double calculateGPS() {
        // gps.on is charged when gpsState is 0, or when it is 2 and either the device reports GPS
        // on or the mode is 3; otherwise nothing.
        if (this.usageState.gpsState == 0) {
            return ((Double) this.powerMap.get("gps.on")).doubleValue();
        } else if (this.usageState.gpsState != 2 || (!DeviceUtils.getGpsState(this.context) && this.usageState.mode != 3)) {
            return 0.0D;
        } else {
            return ((Double) this.powerMap.get("gps.on")).doubleValue();
        }
    }

    public final double calculateRadio(int strength) {
        double averagePower;
        switch (this.usageState.radioState) {
            case 0:
            case 2:
            case 3:
                // Level defaults to 2. A positive strength under 50 gives 0, 50-59 gives 1, 60-69
                // keeps 2, 70-79 gives 3, 80-89 gives 4 and 90 or more gives 0; e.g. 75 yields
                // radio.on level 3 plus radio.active.
                int i = 2;
                if (strength > 0) {
                    if (Math.abs(strength) < 50) {
                        i = 0;
                    } else if (Math.abs(strength) < 60) {
                        i = 1;
                    } else if (Math.abs(strength) >= 70) {
                        if (Math.abs(strength) < 80) {
                            i = 3;
                        } else if (Math.abs(strength) >= 90) {
                            i = 0;
                        } else {
                            i = 4;
                        }
                    }
                    averagePower = this.powerProfile.getAveragePower("radio.on", i) + ((Double) this.powerMap.get("radio.active")).doubleValue();
                    break;
                }
                // A strength of zero or below charges radio.on level 2 without radio.active.
                averagePower = this.powerProfile.getAveragePower("radio.on", 2);
                break;
            // radioState 1 charges the scanning power; states outside 0 to 3 give 0.
            case 1:
                averagePower = ((Double) this.powerMap.get("radio.scanning")).doubleValue();
                break;
            default:
                averagePower = 0.0d;
                break;
        }
        return averagePower;
    }

    public final double calculateWIFI() {
        // Only wifiState 0 or 2 can draw power: device state 3 charges wifi.active for both, state
        // 1 charges wifi.on only for wifiState 0, and other device states give 0.
        if (this.usageState.wifiState == 0 || this.usageState.wifiState == 2) {
            switch (DeviceUtils.getWIFIState(this.context)) {
                case 1:
                    if (this.usageState.wifiState == 0) {
                        return ((Double) this.powerMap.get("wifi.on")).doubleValue();
                    }
                    return 0.0d;
                case 3:
                    return ((Double) this.powerMap.get("wifi.active")).doubleValue();
            }
        }
        return 0.0d;
    }

    public final double calculateWaltBluetooth(int state) {
        double d = 0.0d;
        if (this.usageState.bluetoothState == 0 || this.usageState.bluetoothState == 2) {
            // A positive state is used as given; otherwise the default adapter's state is read, or
            // BluetoothAdapter.ERROR when there is no adapter.
            if (state > 0) {
                // State 2 charges bluetooth.active; 12 charges bluetooth.on, as does 10 when
                // bluetoothState is 0; any other state gives 0.
                if (state == 2) {
                    return ((Double) this.powerMap.get("bluetooth.active")).doubleValue();
                }
                if (state == 12 || (state == 10 && this.usageState.bluetoothState == 0)) {
                    d = ((Double) this.powerMap.get("bluetooth.on")).doubleValue();
                }
            } else {
                BluetoothAdapter instance = BluetoothAdapter.getDefaultAdapter();
                int adapterState = instance != null ? instance.getState() : BluetoothAdapter.ERROR;
                if (adapterState == 12 || (adapterState == 10 && this.usageState.bluetoothState == 0)) {
                    d = ((Double) this.powerMap.get("bluetooth.on")).doubleValue();
                }
            }
        }
        return d;
    }

    public final double calculateWaltCPU(boolean isRunningAlgorithm) {
        // cpuState 0 charges cpu.idle, 2 and 3 the active power, and any other state 0.
        switch (this.usageState.cpuState) {
            case 0:
                return ((Double) this.powerMap.get("cpu.idle")).doubleValue();
            case 1:
                double doubleValue = ((Double) this.powerMap.get("cpu.awake")).doubleValue();
                if (doubleValue != 0.0d) {
                    return doubleValue;
                }
                // no awake value: fall through to the active power
            case 2:
            case 3:
                return getCpuActivePower(isRunningAlgorithm);
            default:
                return 0.0d;
        }
    }

    public final double calculateWaltScreen() {
        if (this.usageState.screenState == 0 || this.usageState.screenState == 2) {
            int lightness = DeviceUtils.GetLightness(this.context);
            // Interpolates from screen.on to screen.full by lightness over 255; e.g. on 100, full
            // 300 and lightness 128 give 100 + 200 * 128 / 255 ≈ 200.4.
            return ((Double) this.powerMap.get("screen.on")).doubleValue() + (((((Double) this.powerMap.get("screen.full")).doubleValue() - ((Double) this.powerMap.get("screen.on")).doubleValue()) * ((double) lightness))) / 255.0d;
        }
        return 0.0d;
    }

    /**
     * Returns {hours, minutes} as strings, or a one-element array holding unavailableText when the
     * capacity is not positive or the total is negative. Example: capacity 1500 over a total of
     * 400 gives 3.75, so {"3", "45"}.
     */
    public final String[] getAvaiableTimeInHH(double availableCapacity, int strength, int state) {
        String[] strArr;
        String[] strArr2;
        if (availableCapacity > 0.0d) {
            double totalWalt = getTotalWalt(strength, state);
            if (totalWalt >= 0.0d) {
                int i;
                double d = availableCapacity / totalWalt;
                int i2 = (int) d;
                int i3 = (int) ((d - ((double) i2)) * 60.0d);
                // At 99 hours or more, hours become 36 times the ratio of available to full
                // battery capacity, truncated. A total of 0 gives an infinite quotient that casts
                // to Integer.MAX_VALUE and so lands here.
                if (i2 >= 99 || i2 < 0) {
                    i = (int) (36.0d * (availableCapacity / DeviceUtils.getBatteryCapacity((PBApplication) this.context.getApplicationContext())));
                } else {
                    i = i2;
                }
                // The infinite quotient also casts the minutes to Integer.MAX_VALUE, which this
                // check resets to 0.
                if (i3 > 60 || i < 0) {
                    i3 = 0;
                }
                strArr = new String[2];
                strArr2 = strArr;
                strArr[0] = String.valueOf(i);
                strArr2[1] = String.valueOf(i3);
                return strArr2;
            }
            strArr = new String[1];
            strArr2 = strArr;
            strArr[0] = unavailableText;
            return strArr2;
        }
        strArr = new String[1];
        strArr2 = strArr;
        strArr[0] = unavailableText;
        return strArr2;
    }

    public final double getTotalWalt(int strength, int state) {
        // The CPU term uses the lowest-positive-step strategy only when mode is 1, else the
        // nearest-frequency step; strength feeds the radio term and state the Bluetooth term.
        return calculateWaltCPU(this.usageState.mode == 1) + calculateWaltScreen() + calculateRadio(strength) + calculateDSP() + calculateWaltBluetooth(state) + calculateGPS() + calculateWIFI();
    }
}

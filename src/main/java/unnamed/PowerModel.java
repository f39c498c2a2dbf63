/*
 * Lazily builds one shared Constants from the system power profile and one shared PowerModel over
 * it, both under the class lock, so the profile is read once per process. CPU power is usage times
 * current times voltage: usage 0.25 at 200 mA gives 0.25 × 200 × 3.8 = 190 mW.
 */
package unnamed;

import android.content.Context;

import com.android.internal.os.PowerProfile;
import com.fentedex.battery.util.stat.CPU;

/**
 * The phone's power figures and the power they give: a CPU at full use draws the profile's
 * "cpu.active" current (100 mA when the profile has none) at the battery's 3.8 V.
 */
public final class PowerModel {

    public static final class Constants {
        public double cpuActiveCurrent;
        public double voltage = 3.8;
    }

    private static Constants constants;
    private static PowerModel calculator;

    public static synchronized Constants getConstants(Context context) {
        if (constants == null) {
            constants = new Constants();
            double current = 0;
            try {
                current = new PowerProfile(context).getAveragePower("cpu.active", 0);
            } catch (Throwable e) {
            }
            constants.cpuActiveCurrent = current > 0 ? current : 100.0;
        }
        return constants;
    }

    public static synchronized PowerModel getCalculator(Context context) {
        if (calculator == null) {
            calculator = new PowerModel(getConstants(context));
        }
        return calculator;
    }

    private final Constants phone;

    private PowerModel(Constants phone) {
        this.phone = phone;
    }

    /** mW for the share of the CPU the uid used. */
    public final double getCpuPower(CPU.CpuPowerData data) {
        return data.usage * phone.cpuActiveCurrent * phone.voltage;
    }
}

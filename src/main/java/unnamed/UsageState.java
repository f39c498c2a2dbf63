/*
 * Plain record of one profile's part states; the constructor sets every field, and the fields stay
 * public and mutable afterwards.
 */
package unnamed;

/**
 * How a usage profile uses each part of the phone, for PowerCalculator: mode is the profile
 * (1 standby, 3 navigation, 4 music, 5 video, ...), the others the part's state (0 on, 1 off,
 * 2 on only while active; for the CPU 0 idle, 1 awake, 2-3 active).
 */
public final class UsageState {
    public int mode;
    public int gpsState;
    public int radioState;
    public int wifiState;
    public int bluetoothState;
    public int cpuState;
    public int screenState;

    /**
     * The seven ints come in field order, mode first and screenState last; because all of them are
     * int, swapped arguments still compile.
     */
    public UsageState(int mode, int gpsState, int radioState, int wifiState, int bluetoothState,
                      int cpuState, int screenState) {
        this.mode = mode;
        this.gpsState = gpsState;
        this.radioState = radioState;
        this.wifiState = wifiState;
        this.bluetoothState = bluetoothState;
        this.cpuState = cpuState;
        this.screenState = screenState;
    }
}

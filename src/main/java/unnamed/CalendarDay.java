/*
 * Holds one calendar cell. Fields left out by a constructor keep Java defaults, so the no-argument
 * form gives a null date, dayType 0 (weekday header) and chargeState 0 (none).
 */
package unnamed;

/**
 * One cell of the charge calendar. dayType 0: weekday header, 1: day outside the month, 2: day
 * of the month. chargeState 0: none, 1: charged, 2: not charged, 3: maintain charge finished.
 */
public class CalendarDay {
    public String date;
    public int dayType;
    public int chargeState;

    public CalendarDay() {
    }

    /**
     * chargeState stays 0 here, which means none.
     */
    public CalendarDay(String date, int dayType) {
        this.date = date;
        this.dayType = dayType;
    }

    public CalendarDay(String date, int dayType, int chargeState) {
        this.date = date;
        this.dayType = dayType;
        this.chargeState = chargeState;
    }
}

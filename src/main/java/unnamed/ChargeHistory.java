/*
 * Holds a name and a list of charge records, with the list created empty so callers can add to it
 * at once.
 */
package unnamed;

import com.fentedex.battery.model.database.ChargeRecordBean;

import java.util.ArrayList;
import java.util.List;

public final class ChargeHistory {
    public List<ChargeRecordBean> records;
    public String name;

    public ChargeHistory() {
        this.records = new ArrayList<>();
    }
}

/*
 * Turns a pattern stored as a string of digit characters into a list of grid cells, one cell per
 * character in string order; an empty string gives an empty list.
 */
package unnamed;

import com.fentedex.battery.util.locker.view.PatternView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Конвертор графического паттерна.
 *
 */
public final class PatternConverter {

    public static List<PatternView.Cell> stringToPatternOld(String string) {
        List<PatternView.Cell> result = new ArrayList<PatternView.Cell>();
        try {
            byte[] bytes = string.getBytes("UTF-8");
            for (byte b : bytes) {
                // Each byte minus '0' gives a cell index read row by row over three columns, so
                // '5' gives row 1, column 2.
                int i = b - '0';
                result.add(PatternView.Cell.of(i / 3, i % 3));
            }
        } catch (UnsupportedEncodingException ex) {
        }
        return result;
    }
}

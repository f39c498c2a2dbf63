/*
 * A plain data holder with public fields and no logic. Its fields are strings and a boolean, all
 * Serializable, so the whole object can travel as an Intent extra.
 */
package unnamed;

import java.io.Serializable;

/**
 * One skin of the portal's skin_list, passed to the download screen as the "battery_skin" extra:
 * its two icon files (name and URL) and the values stored as "charging_skin" and "home_skin"
 * (the charging_skin/charging_bg and main_skin/main_bg/main_bottom file names, with their URLs).
 */
public class SkinPack implements Serializable {
    public String listIcon;
    public String listIconUrl;
    public String detailIcon;
    public String detailIconUrl;
    public String chargingSkinPrimary;
    public String chargingSkinSecondary;
    public String homeSkinPrimary;
    public String homeSkinSecondary;
    public String homeSkinTertiary;
    public String chargingSkinUrl;
    public String chargingBgUrl;
    public String mainSkinUrl;
    public String mainBgUrl;
    public String mainBottomUrl;
    public String descEn;
    public String descCn;
    public boolean needLoginFb;
}

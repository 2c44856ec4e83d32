/*
 * App-wide settings: lineup start hour (default 6), ads flag, read-only flag (default false) and
 * menu entries.
 */
package london.secondscreen.entities;

import java.util.List;

public class AppSettings {

    /*
     Lineup start hour, 0 = 0, 6 = 6
      */
    public int lineupStartHour = 6;

    public boolean adsActive;

    public boolean readOnly = false;

    public List<AppMenu> menuConfig;

}
